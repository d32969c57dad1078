/*
 * Stand-in for Baidu push constants: the login type of startWork, and a restart of the push
 * service, which here has nothing to restart (logged only).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	public static void restartPushService(Context context) {
		Log.d("PushManager", "restart push service");
	}
}
