/*
 * Writes error messages and their throwables to the Android log under one fixed tag.
 */
package com.privano.common;

import android.util.Log;

/**
 * c:日志输出
 */
public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
