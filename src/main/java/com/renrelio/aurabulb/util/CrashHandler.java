/*
 * A single instance, built eagerly, becomes the process-wide default handler once init runs. On a
 * crash it turns the stack trace into text, puts the thread name in front of it and writes it
 * through FileUtils under LOG_FILE_NAME. It then passes the same thread and exception to the
 * handler it saved during init.
 */
package com.renrelio.aurabulb.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes every uncaught exception to the crash log file, then hands it to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "octopus.CrashHandler";
	public static final String LOG_FILE_NAME = "crash";

	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The earlier handler is saved before it is replaced, so it still gets every crash. The
		// context passed to init is not used.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		FileUtils.writeLogToFile(LOG_FILE_NAME, "thread " + thread.getName() + " : " + writer);
		// With no earlier handler, the exception goes no further than the log.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
