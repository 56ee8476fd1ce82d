/*
 * Robolectric tests of app start, using the app field and connect helper from AppTest. The first
 * two tests launch through PhoneLauncher and check which screen appears. With nothing connected it
 * is the device screen with its Search and Home buttons. With a bulb connected the launcher hands
 * off to StartActivity and finishes. The third test checks that CrashHandler writes an uncaught
 * exception to the crash log on external storage and then passes it on, and it restores the global
 * handler afterwards.
 */
package com.renrelio.aurabulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Button;

import com.renrelio.aurabulb.activity.DeviceConnectActivity;
import com.renrelio.aurabulb.activity.StartActivity;
import com.renrelio.aurabulb.util.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import standin.PhoneLauncher;

/** Opening the app, and the crash log. */
public class AppStartTest extends AppTest {

	@Test
	public void launcherOpensTheDeviceScreen() throws Exception {
		Activity activity = PhoneLauncher.launch();

		assertTrue(activity instanceof DeviceConnectActivity);
		assertEquals("Search", ((Button) activity.findViewById(R.id.bluetooth_discover)).getText().toString());
		assertEquals("Home", ((Button) activity.findViewById(R.id.enter_home)).getText().toString());
		// The device screen stays open, unlike in the connected case below.
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void launcherGoesStraightHomeWhenABulbIsConnected() throws Exception {
		connect();

		Activity activity = PhoneLauncher.launch();

		// getNextStartedActivity reads the intent that the launched activity recorded, so this
		// checks which screen was requested without running it.
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The app's own start must already have installed the singleton; otherwise the test fails
		// here, before anything is changed.
		assertSame("installed by the app's start", CrashHandler.getInstance(), before);
		AtomicReference<Throwable> handedOn = new AtomicReference<>();
		try {
			// The handler that was in place before CrashHandler: CrashHandler must hand on to it.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
			// init now saves the lambda as the handler to pass on to, and installs CrashHandler as
			// the default again.
			CrashHandler.getInstance().init(app);

			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("bulb gone");
			});
			crashing.start();
			// join waits for the thread to die. The handler has already run on that thread by
			// then, so the log and handedOn are ready to check.
			crashing.join();

			// The expected file is AuraBulb/crash.txt under external storage.
			File log = new File(Environment.getExternalStorageDirectory(), "AuraBulb/" + CrashHandler.LOG_FILE_NAME + ".txt");
			String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			assertTrue(text, text.contains("IllegalStateException: bulb gone"));
			assertNotNull(handedOn.get());
			assertEquals("bulb gone", handedOn.get().getMessage());
		} finally {
			// Restoring the handler keeps the test's lambda from swallowing crashes in later
			// tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
