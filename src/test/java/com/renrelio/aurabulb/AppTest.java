package com.renrelio.aurabulb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.renrelio.aurabulb.bluetooth.A2dpService;
import com.renrelio.aurabulb.bluetooth.DeviceManager;
import com.renrelio.aurabulb.bluetooth.SPPService;
import com.renrelio.aurabulb.sqlite.ABSQLiteOpenHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import standin.Bulb;
import standin.Phone;

/**
 * Installs and starts the app as a phone does, with the bulb stand-in switched on and in range.
 * The app's singletons hold the application they were made with, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
	protected Application app;
	protected Bulb bulb;

	@Before
	public void startApp() throws Exception {
		for (Class<?> singleton : new Class<?>[] { SPPService.class, DeviceManager.class, A2dpService.class, ABSQLiteOpenHelper.class }) {
			ReflectionHelpers.setStaticField(singleton, "INSTANCE", null);
		}
		Phone.install();
		app = RuntimeEnvironment.getApplication();
		bulb = new Bulb("00:11:22:33:44:55");
		bulb.switchOn();
	}

	@After
	public void switchOffBulb() {
		bulb.switchOff();
	}

	/** Connects SPPService to the bulb and waits until the link is up. */
	protected void connect() {
		SPPService.getInstance().connect(bulb.device);
		await(() -> SPPService.getInstance().getState() == SPPService.STATE_CONNECTED);
	}

	protected static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	/** Fails unless the view lies whole inside its window, at least at its minimum height, where a user can reach it. */
	protected static void assertInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		View window = view.getRootView();
		assertTrue(view + " lies outside its window", view.getHeight() > 0 && view.getHeight() >= view.getMinimumHeight() && location[1] + view.getHeight() <= window.getHeight()
				&& location[0] + view.getWidth() <= window.getWidth());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ten seconds for the condition, delivering the main looper's work meanwhile. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
