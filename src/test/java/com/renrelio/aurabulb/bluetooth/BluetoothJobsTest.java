/*
 * Exercises finding bulbs, connecting and disconnecting, retries after failure, reading the bulb's
 * answers, and Bluetooth system broadcasts. Searches start from DeviceConnectActivity or
 * ConnectActivity and are answered by the bulb; connection state is read from the SPPService
 * singleton, which AppTest resets before each test. The bulb's answers reach the app as
 * broadcasts, which lastBroadcast picks out of the shadow application's list.
 */
package com.renrelio.aurabulb.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelio.aurabulb.AppTest;
import com.renrelio.aurabulb.Constant;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.activity.ConnectActivity;
import com.renrelio.aurabulb.activity.DeviceConnectActivity;
import com.renrelio.aurabulb.activity.StartActivity;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding bulbs, connecting one, managing the connection, reading its answers, and system events. */
public class BluetoothJobsTest extends AppTest {

	private static String rowText(ListView list, int position, int id) {
		// Builds a new row from the adapter instead of reading the list's children, so rows can be
		// read without a layout pass.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private DeviceConnectActivity searchFromDeviceScreen() {
		DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
		activity.findViewById(R.id.bluetooth_discover).performClick();
		// Fails the test if the bulb did not answer the search the click started.
		assertTrue(bulb.answerDiscovery());
		return activity;
	}

	@Test
	public void searchListsTheBulbAsUnconnected() {
		DeviceConnectActivity activity = searchFromDeviceScreen();

		ListView list = (ListView) activity.findViewById(R.id.device_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("AuraBulb", rowText(list, 0, R.id.item_device_list_name));
		assertEquals("Unconnected", rowText(list, 0, R.id.item_device_list_state));
		Dialog search = ShadowDialog.getLatestDialog();
		// Finding an unpaired bulb doesn't connect it: the state stays STATE_NONE.
		assertFalse("the search dialog closes when discovery ends", search.isShowing());
		assertEquals(SPPService.STATE_NONE, SPPService.getInstance().getState());

		DeviceConnectActivity reopened = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
		// A screen opened later lists bulbs found earlier without a new search.
		assertEquals("found bulbs show at once", "AuraBulb", rowText((ListView) reopened.findViewById(R.id.device_list), 0, R.id.item_device_list_name));
	}

	@Test
	public void aBulbFoundTwiceIsListedOnceAndBluetoothOffIsSwitchedOnFirst() {
		DeviceConnectActivity activity = searchFromDeviceScreen();
		// The second search runs with Bluetooth off, so the screen asks to turn it on with
		// REQUEST_ENABLE_BT.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		activity.findViewById(R.id.bluetooth_discover).performClick();
		assertTrue(bulb.answerDiscovery());

		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(Constant.REQUEST_ENABLE_BT, request.requestCode);
		// Although the bulb answered twice, it is listed once.
		assertEquals(1, ((ListView) activity.findViewById(R.id.device_list)).getAdapter().getCount());
	}

	@Test
	public void aFoundBulbThatIsPairedIsConnectedAtOnce() {
		// Pairing before the search makes the found bulb connect without a tap.
		bulb.pair();
		DeviceConnectActivity activity = searchFromDeviceScreen();

		await(() -> SPPService.getInstance().getState() == SPPService.STATE_CONNECTED);
		assertEquals("Connected", rowText((ListView) activity.findViewById(R.id.device_list), 0, R.id.item_device_list_state));
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingTheBulbConnectsGoesHomeAndSetsTheClock() throws Exception {
		DeviceConnectActivity activity = searchFromDeviceScreen();
		ListView list = (ListView) activity.findViewById(R.id.device_list);

		shadowOf(list).performItemClick(0);

		// The connecting dialog shows while the link comes up, and the screen finishes once it is
		// up.
		assertTrue("connecting dialog", ShadowDialog.getLatestDialog().isShowing());
		await(() -> activity.isFinishing());
		assertEquals(bulb.device.getAddress(), DeviceManager.getInstance().getCurrentDevice().getAddress());
		assertEquals("已连接到 AuraBulb", ShadowToast.getTextOfLatestToast());
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		List<byte[]> clock = bulb.awaitPayloads(SppProc.CMD_TYPE.SPP_SET_SYSTEM_TIME.value(), 1);
		assertEquals(1, clock.size());
		Calendar now = Calendar.getInstance();
		// The clock payload holds the year's last two digits at byte 0, the month at byte 2
		// (Calendar.MONTH counts from 0, hence + 1) and the day at byte 3.
		assertEquals(now.get(Calendar.YEAR) % 100, clock.get(0)[0]);
		assertEquals(now.get(Calendar.MONTH) + 1, clock.get(0)[2]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), clock.get(0)[3]);
	}

	@Test
	public void homeWithoutABulbOpensTheHomeScreen() {
		DeviceConnectActivity activity = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();

		activity.findViewById(R.id.enter_home).performClick();

		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedConnectToastsAndRetriesFiveTimes() throws IOException {
		bulb.device.createRfcommSocketToServiceRecord(standin.Bulb.SPP_UUID).close();
		// Every connect on this socket throws, so each attempt fails.
		shadowOf(bulb.device.createRfcommSocketToServiceRecord(standin.Bulb.SPP_UUID)).setConnectException(new IOException("out of range"));

		SPPService.getInstance().connect(bulb.device);

		// Six toasts are the first try plus five retries; the extra wait and idle make sure a
		// seventh never comes.
		await(() -> ShadowToast.shownToastCount() == 6);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
		assertEquals("first try and five retries", 6, ShadowToast.shownToastCount());
		assertEquals("Connect failed", ShadowToast.getTextOfLatestToast());
		assertEquals(SPPService.STATE_NONE, SPPService.getInstance().getState());
	}

	@Test
	public void aStopWhileConnectingEndsTheAttemptWithoutRetries() throws Exception {
		// blockConnect makes the connect hang, so stop arrives while the attempt is still running.
		shadowOf(bulb.device.createRfcommSocketToServiceRecord(standin.Bulb.SPP_UUID)).blockConnect();
		SPPService.getInstance().connect(bulb.device);

		SPPService.getInstance().stop();

		Thread.sleep(300);
		idle();
		assertEquals(SPPService.STATE_NONE, SPPService.getInstance().getState());
		// No toast at all means the stopped attempt was neither reported as failed nor retried.
		assertEquals("no \"Connect failed\", no retry", 0, ShadowToast.shownToastCount());
	}

	@Test
	public void connectScreenListsTapsAndDisconnects() {
		ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		activity.findViewById(R.id.refresh).performClick();
		assertTrue(bulb.answerDiscovery());
		ListView list = (ListView) activity.findViewById(R.id.device_list);
		assertEquals("Unconnected", rowText(list, 0, R.id.device_state));
		// The current-device panel stays hidden until a bulb is connected.
		assertEquals(View.GONE, activity.findViewById(R.id.current).getVisibility());

		shadowOf(list).performItemClick(0);
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		await(() -> SPPService.getInstance().getState() == SPPService.STATE_CONNECTED);
		idle();
		// The dialog closes only after idle delivers the connected state to the screen.
		assertFalse("the connecting dialog closes", connecting.isShowing());
		assertEquals("AuraBulb", rowText(list, 0, R.id.device));
		assertEquals("Connected", rowText(list, 0, R.id.device_state));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.current).getVisibility());

		shadowOf(list).performItemClick(0);
		// Tapping the bulb that is already connected only shows a toast.
		assertEquals("Device already connected!!!", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.disconnect).performClick();
		// Disconnect clears the SPP state and the current device, and hides the panel.
		assertEquals(SPPService.STATE_NONE, SPPService.getInstance().getState());
		assertNull(DeviceManager.getInstance().getCurrentDevice());
		assertEquals(View.GONE, activity.findViewById(R.id.current).getVisibility());
		assertEquals("Unconnected", rowText(list, 0, R.id.device_state));
	}

	@Test
	public void theBulbsAnswersReachTheScreensAsBroadcasts() {
		connect();
		// Sets the bulb's alarm and level first, so the queries that follow get known answers
		// back.
		SPPService.getInstance().write(CmdManager.getSetAlarmTimeSceneCmd(bytes(6, 45, 2, 0xff)));
		SPPService.getInstance().write(CmdManager.getSetLightLevelCmd(bytes(0x20)));

		SPPService.getInstance().write(CmdManager.getAlarmInfoCmd());
		SPPService.getInstance().write(CmdManager.getLightCurrentLevelCmd());

		// Waits until both answers have been broadcast, in whatever order they came.
		await(() -> lastBroadcast(Constant.ACTION_LIGHT_ACTIVITY_LEVEL) != null && lastBroadcast(Constant.ACTION_ALARMACTIVITY_DATA_COME) != null);
		assertArrayEquals(bytes(6, 45, 2, 0xff),
				lastBroadcast(Constant.ACTION_ALARMACTIVITY_DATA_COME).getByteArrayExtra(Constant.EXTRA_ALARMACTIVITY_DATA_COME));
		assertEquals(0x20, lastBroadcast(Constant.ACTION_LIGHT_ACTIVITY_LEVEL).getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, -1));
	}

	private Intent lastBroadcast(String action) {
		// Keeps the last intent with this action among all broadcasts sent so far, or null when
		// there is none.
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	@Test
	public void a2dpConnectOfTheBulbConnectsSpp() {
		// An A2DP connected-state broadcast for the bulb must start an SPP connection to the same
		// device object.
		Intent intent = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, bulb.device)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_CONNECTED);

		app.sendBroadcast(intent);

		await(() -> SPPService.getInstance().getState() == SPPService.STATE_CONNECTED);
		assertSame(bulb.device, SPPService.getInstance().getDevice());
	}

	@Test
	public void pairingRequestsAreConfirmedForBulbsOnly() {
		// A second device with another name and address, which must not be confirmed.
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(headset).setName("Headset");

		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, bulb.device));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
		idle();

		assertEquals(Boolean.TRUE, shadowOf(bulb.device).getPairingConfirmation());
		// Null means no pairing confirmation was ever set for the headset.
		assertNull(shadowOf(headset).getPairingConfirmation());
	}
}
