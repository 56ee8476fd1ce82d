/*
 * Drives the main control screens with Robolectric against the connected bulb, and checks both the
 * command payloads the bulb receives and what the screens show. Each test builds an activity, acts
 * on its views through clicks, synthetic touches and sensor events, then reads back the n-th
 * payload of a command code with received. Payloads of one code add up over the whole test, and
 * commands the test writes itself through SPPService count too, so the index passed to received
 * grows with every earlier command of that code. shakeThrice and pickScene repeat a shake gesture
 * and the scene picker's round trip for the tests that need them.
 */
package com.renrelio.aurabulb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelio.aurabulb.AppTest;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.CmdManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.bluetooth.SppProc.CMD_TYPE;
import com.renrelio.aurabulb.widget.CircularSeekBar;
import com.renrelio.aurabulb.widget.ColorPickerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Home and menu, light modes, colour and brightness, alarm and sleep, notification sources. */
public class ControlScreensTest extends AppTest {

	/** The payload of the n-th command with this code that the bulb received, waiting for it. */
	private byte[] received(CMD_TYPE type, int n) throws InterruptedException {
		// Passing n makes the bulb wait for at least n payloads of this code. The assertion turns
		// a short list into a named failure instead of an index error at get.
		List<byte[]> payloads = bulb.awaitPayloads(type.value(), n);
		assertTrue(type + " #" + n + " not received", payloads.size() >= n);
		// n counts from one: n = 2 returns the second payload, at index 1.
		return payloads.get(n - 1);
	}

	/**
	 * Delivers pending main-looper work and waits 100 ms, so a command queued by the last action
	 * has had time to arrive, then takes the payloads of this code seen so far. Tests use it to
	 * show that something was not sent, where received would only time out.
	 */
	private int count(CMD_TYPE type) throws InterruptedException {
		idle();
		Thread.sleep(100);
		return bulb.awaitPayloads(type.value(), 0).size();
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, with no meta state. Each call is a single event,
		// so a gesture is built from separate DOWN, MOVE and UP calls in order; recycle hands the
		// event back once the view has handled it.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Turns the screen's shake switch on and shakes the phone three times, half a second apart. */
	private void shakeThrice(Activity activity, int switchId) {
		// The accelerometer is added to the shadow SensorManager before the switch is turned on,
		// so the listener that the switch registers has a sensor to receive events from.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		((CompoundButton) activity.findViewById(switchId)).setChecked(true);
		// Timestamps are in nanoseconds: i * 600_000_000 gives 0, 600 and 1200 ms for the three
		// events.
		for (int i = 0; i < 3; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 25f, 3f, 9.8f }).setTimestamp(i * 600_000_000L).build());
		}
	}

	/**
	 * Opens the menu once for each entry and checks the entry count every time. Item i must start
	 * screens[i], so the array's order is the menu's order.
	 */
	@Test
	public void homeMenuOpensEveryScreen() {
		StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		Class<?>[] screens = { ConnectActivity.class, LightActivity.class, ColorActivity.class, AlarmActivity.class,
				MusicActivity.class, DesignActivity.class, AnimationActivity.class, GalleryActivity.class,
				NotificationActivity.class };

		for (int i = 0; i < screens.length; i++) {
			home.findViewById(R.id.image_list).performClick();
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screens.length, menu.getListView().getAdapter().getCount());
			shadowOf(menu).clickOnItem(i);
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// activity started by its own click.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void lightPagesSendTheirModesColoursAndShakeLevels() throws InterruptedException {
		// Connects first, so the commands the screen sends reach the bulb.
		connect();
		LightActivity light = Robolectric.buildActivity(LightActivity.class).setup().get();
		ViewPager pager = (ViewPager) light.findViewById(R.id.pager);

		// Switching pages sends the page index as the mode: page 4 sends 0x04 as the first
		// SPP_SET_BOX_MODE, then page 2 sends 0x02 as the second.
		pager.setCurrentItem(4);
		assertArrayEquals(bytes(0x04), received(CMD_TYPE.SPP_SET_BOX_MODE, 1));
		pager.setCurrentItem(2);
		assertArrayEquals(bytes(0x02), received(CMD_TYPE.SPP_SET_BOX_MODE, 2));
		light.findViewById(R.id.color3).performClick();
		assertArrayEquals(bytes(0x04), received(CMD_TYPE.SPP_SET_BOX_RGB, 1));

		// The three shakes send the first three SPP_LIGHT_ADJUST_LEVEL payloads, read here in
		// order.
		shakeThrice(light, R.id.checkShake);
		assertArrayEquals(bytes(0x00), received(CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, 1));
		assertArrayEquals(bytes(0x3f), received(CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, 2));
		assertArrayEquals(bytes(0xd2), received(CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, 3));
	}

	@Test
	public void colourScreenSendsRingSwitchPresetsEffectsAndBrightness() throws InterruptedException {
		connect();
		ColorActivity color = Robolectric.buildActivity(ColorActivity.class).setup().get();
		CircularSeekBar brightness = (CircularSeekBar) color.findViewById(R.id.circular_seekbar);
		// Only the first level answer after a resume moves the ring. Waiting for progress 0x3f
		// makes sure that answer is handled before the ring is touched, so it can't later
		// overwrite the level set by touch.
		await(() -> (int) ReflectionHelpers.getField(brightness, "progress") == 0x3f);
		assertInWindow(brightness);
		assertInWindow(color.findViewById(R.id.checkBox1));
		ColorPickerView picker = (ColorPickerView) color.findViewById(R.id.colorPickerView);
		// Half the width serves as the centre on both axes, so the point 100 pixels below it lies
		// on the colour ring.
		float centre = picker.getWidth() / 2f;

		// straight below the centre, on the ring: halfway from magenta to blue
		touch(picker, MotionEvent.ACTION_DOWN, centre, centre + 100);
		// DOWN, MOVE and UP at the same point make a tap that sends the first SPP_COLOR_ADJUST.
		touch(picker, MotionEvent.ACTION_MOVE, centre, centre + 100);
		touch(picker, MotionEvent.ACTION_UP, centre, centre + 100);
		assertArrayEquals(bytes(0x80, 0x00, 0xff), received(CMD_TYPE.SPP_COLOR_ADJUST, 1));

		// A tap at the centre sends SPP_LIGHT_TURN_ON_OFF with 0x00 instead of a colour.
		touch(picker, MotionEvent.ACTION_DOWN, centre, centre);
		touch(picker, MotionEvent.ACTION_UP, centre, centre);
		assertArrayEquals(bytes(0x00), received(CMD_TYPE.SPP_LIGHT_TURN_ON_OFF, 1));

		// The clone keeps the marker's old values even if the view writes into the same array; the
		// check after the preset click compares it with the live field.
		float[] marker = ((float[]) ReflectionHelpers.getField(picker, "nowPosition")).clone();
		color.findViewById(R.id.color1).performClick();
		// The preset is the second colour payload, because the ring tap sent the first.
		assertArrayEquals("violet", bytes(0xee, 0x82, 0xee), received(CMD_TYPE.SPP_COLOR_ADJUST, 2));
		assertFalse(marker[0] == ((float[]) ReflectionHelpers.getField(picker, "nowPosition"))[0]);
		color.findViewById(R.id.rainbow).performClick();
		// The rainbow button sends mode 0x05 as the first SPP_LIGHT_SET_MODE.
		assertArrayEquals(bytes(0x05), received(CMD_TYPE.SPP_LIGHT_SET_MODE, 1));

		// a quarter turn clockwise from the top of the ring
		float middle = brightness.getWidth() / 2f;
		// Presses at the right edge, half the width down, which is the ring's rightmost point. No
		// ACTION_UP follows, so the level 53 must be sent before the finger lifts.
		touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth(), middle);
		touch(brightness, MotionEvent.ACTION_MOVE, brightness.getWidth(), middle);
		assertArrayEquals(bytes(53), received(CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, 1));

		// Only the first level answer after a resume moves the ring.
		SPPService.getInstance().write(CmdManager.getSetLightLevelCmd(bytes(0x10)));
		SPPService.getInstance().write(CmdManager.getLightCurrentLevelCmd());
		// The second current-level request is the test's own; the screen sent the first when it
		// opened.
		received(CMD_TYPE.SPP_LIGHT_CURRENT_LEVEL, 2);
		// The sleep lets the bulb's answer come back, and idle delivers it, before the check that
		// progress is still 53.
		Thread.sleep(200);
		idle();
		assertEquals(53, (int) ReflectionHelpers.getField(brightness, "progress"));

		// Level payloads 1 and 2 are the ring's 53 and the test's 0x10, so the three shakes send
		// payloads 3 to 5; the first and last are checked.
		shakeThrice(color, R.id.checkBox1);
		assertArrayEquals(bytes(0x00), received(CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, 3));
		assertArrayEquals(bytes(0xd2), received(CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, 5));
	}

	/** Picks a scene in SceneActivity as AlarmActivity opens it, and hands the result back. */
	private void pickScene(Activity activity, View sceneView, int requestCode, int scene) {
		// The click starts SceneActivity for a result. The test builds it from the same intent,
		// clicks a row of its list (the first child of the content view), and hands the result
		// back as the framework would.
		sceneView.performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		SceneActivity scenes = Robolectric.buildActivity(SceneActivity.class, started.intent).setup().get();
		ListView list = (ListView) ((ViewGroup) scenes.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).performItemClick(scene);
		// The row click must finish SceneActivity, or there is no result to pass back.
		assertTrue(scenes.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(scenes).getResultCode(), shadowOf(scenes).getResultIntent());
	}

	@Test
	public void alarmShowsTheBulbsAlarmAndSendsChanges() throws InterruptedException {
		connect();
		// Sets the bulb's alarm to hour 6, minute 45, scene 2, last byte 0x00, and waits until it
		// arrives, so the screen reads that alarm when it opens.
		SPPService.getInstance().write(CmdManager.getSetAlarmTimeSceneCmd(bytes(6, 45, 2, 0x00)));
		received(CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, 1);
		ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
		AlarmActivity alarm = controller.get();
		TextView hour = (TextView) alarm.findViewById(R.id.tvHour);
		// The hour shows only once the bulb's answer has come back, so the test waits for it.
		await(() -> "6".equals(hour.getText().toString()));
		assertEquals("45", ((TextView) alarm.findViewById(R.id.tvMin)).getText().toString());
		CompoundButton alarmSwitch = (CompoundButton) alarm.findViewById(R.id.checkTiming);
		assertFalse(alarmSwitch.isChecked());

		// Scene slot two uses request code 2; picking row 3 resends the alarm with scene byte 3
		// and the same time.
		pickScene(alarm, alarm.findViewById(R.id.tvSceneTwo), 2, 3);
		assertArrayEquals("the bulb's time is kept", bytes(6, 45, 3, 0x00), received(CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, 2));
		alarmSwitch.setChecked(true);
		// Turning the switch on changes only the last byte, to 0xff.
		assertArrayEquals("the first toggle is sent", bytes(6, 45, 3, 0xff), received(CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, 3));
		hour.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog's positive button sends the new time 8:15 with the scene and switch state
		// unchanged.
		picker.updateTime(8, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertArrayEquals(bytes(8, 15, 3, 0xff), received(CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, 4));

		// Set elsewhere: on a resume the screen follows the bulb's alarm and sends nothing back.
		SPPService.getInstance().write(CmdManager.getSetAlarmTimeSceneCmd(bytes(21, 5, 2, 0x00)));
		// The resume reads the alarm again: the switch follows the bulb back to off. Payload 5 is
		// the test's own write, so the toggle is payload 6.
		controller.pause().resume();
		await(() -> "21".equals(hour.getText().toString()));
		assertFalse(alarmSwitch.isChecked());
		alarmSwitch.setChecked(true);
		assertArrayEquals(bytes(21, 5, 2, 0xff), received(CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, 6));

		alarm.findViewById(R.id.textViewSleep).performClick();
		// Row 5 of the sleep list is Cancel, and count checks that no sleep time went out.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("Cancel sends nothing", 0, count(CMD_TYPE.SPP_SET_SLEEP_TIME));
		alarm.findViewById(R.id.textViewSleep).performClick();
		// Row 2 sends 30, 0 with 0x00; switching sleep on then resends the same time with 0xff.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertArrayEquals(bytes(30, 0, 0x00), received(CMD_TYPE.SPP_SET_SLEEP_TIME, 1));
		((CompoundButton) alarm.findViewById(R.id.checkSleep)).setChecked(true);
		assertArrayEquals(bytes(30, 0, 0xff), received(CMD_TYPE.SPP_SET_SLEEP_TIME, 2));
		// Scene slot one uses request code 1; row 4 is sent with 0xff because the sleep switch is
		// on.
		pickScene(alarm, alarm.findViewById(R.id.tvSceneOne), 1, 4);
		assertArrayEquals(bytes(4, 0xff), received(CMD_TYPE.SPP_SET_SLEEP_SCENE, 1));

		// The menu is left open on purpose: destroying the activity must dismiss it.
		alarm.findViewById(R.id.image_list).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(9, menu.getListView().getAdapter().getCount());
		controller.pause().stop().destroy();
		assertFalse(menu.isShowing());
		// At least one 8-byte SPP_SET_SYSTEM_TIME has reached the bulb by the end of the test.
		assertEquals(8, received(CMD_TYPE.SPP_SET_SYSTEM_TIME, 1).length);
	}

	@Test
	public void notificationScreenListsTheTenSources() {
		// Needs no connection: the list is built from local data.
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.musiclist);

		assertEquals(10, list.getAdapter().getCount());
		// Rows are built straight from the adapter with no convert view, so they can be read
		// without a layout pass.
		TextView first = (TextView) list.getAdapter().getView(0, null, list);
		TextView last = (TextView) list.getAdapter().getView(9, null, list);
		assertEquals("Facebook", first.getText().toString());
		assertEquals("Call", last.getText().toString());
		assertNotNull(first.getCompoundDrawables()[0]);
		// The left compound drawable (index 0) of the last row has to come from
		// R.drawable.notification10.
		assertEquals(R.drawable.notification10, shadowOf(last.getCompoundDrawables()[0]).getCreatedFromResId());
	}
}
