package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Testin crash-report service, which no registry serves. It reports nothing:
 * the app's own CrashHandler keeps crashes in the log file on the phone.
 */
public class TestinAgent {

	public static void init(Context context, String appKey, String channel) {
		Log.i("TestinAgent", "stand-in: crash reports stay on this phone (channel " + channel + ")");
	}
}
