/*
 * Forwards each info message unchanged to android.util.Log.i under the caller's tag.
 */
package com.renrelio.aurabulb.util;

import android.util.Log;

/**
 * Description : 日志输出
 */
public class DLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
