/*
 * Stand-in for the Umeng analytics agent: nothing is sent anywhere, each call is written to the log
 * (tag "MobclickAgent") so that a run shows which events the app reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.d(TAG, "error reporting on");
	}

	public static void openActivityDurationTrack(boolean open) {
		Log.d(TAG, "activity duration track " + open);
	}
}
