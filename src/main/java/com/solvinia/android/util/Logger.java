/*
 * Gate in front of android.util.Log: d, i, w and e each check the static enabled flag, and debug,
 * info, warn, error and log only forward to them.
 */
package com.solvinia.android.util;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log while enabled (the logEnabled bool resource).
 */
public class Logger {

	/**
	 * Starts true, so messages logged before setEnabled is called are written.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into "null".
		if (enabled) Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) Log.i(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (enabled) Log.w(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (enabled) Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}
}
