/*
 * Feeds accelerometer readings through the shadow SensorManager to ShakeListener and counts the
 * shakes it reports. Timing between strong readings decides whether a reading is a new shake, and
 * stop must unregister the listener.
 */
package com.renrelio.aurabulb.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.renrelio.aurabulb.AppTest;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The shake rule behind the shake switches of the light and colour screens. */
public class ShakeListenerTest extends AppTest {

	@Test
	public void onlyStrongMovesFarEnoughApartCountUntilStopped() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShakeListener listener = new ShakeListener(app);
		AtomicInteger shakes = new AtomicInteger();
		listener.setOnShakeListener(shakes::incrementAndGet);
		float[] resting = { 0f, 0f, 9.8f };
		float[] shaken = { 18f, 8f, 9.8f };
		// Times are in milliseconds and become nanosecond timestamps below. Only the readings at
		// 100 and 1400 ms start a shake; the strong readings at 400 and 1600 ms follow a counted
		// one 300 and 200 ms earlier.
		long[] times = { 0, 100, 400, 1_000, 1_400, 1_600 };
		float[][] values = { resting, shaken, shaken, resting, shaken, shaken };

		for (int i = 0; i < times.length; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(values[i]).setTimestamp(times[i] * 1_000_000L).build());
		}
		assertEquals("shakes at 100 and 1400 ms; 400 and 1600 ms are the same shakes", 2, shakes.get());

		// After stop, the shadow manager must hold no listeners.
		listener.stop();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}
}
