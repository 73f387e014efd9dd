/*
 * Logs debug and info lines under one fixed tag, printing a null message as "null".
 */
package com.mibelix.frame.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "lordalix";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
