/*
 * Stand-in for the Baidu push service: there is no push server. startWork answers the app as the
 * service would, by broadcasting the bind result (action ...pushservice.action.RECEIVE, method
 * "method_bind", errcode 0, content {"response_params":{appid, channel_id, user_id}}) to the app's
 * own package. The ids are derived from the package name and the key, so they stay the same
 * between runs.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushManager {
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static void startWork(Context context, int loginType, String key) {
		String pkg = context.getPackageName();
		long app = UUID.nameUUIDFromBytes(String.valueOf(key).getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
		long channel = UUID.nameUUIDFromBytes(pkg.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
		long user = UUID.nameUUIDFromBytes((pkg + "/" + key).getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
		JSONObject content = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			params.put("appid", String.valueOf(app % 10000000));
			params.put("channel_id", String.valueOf(channel));
			params.put("user_id", String.valueOf(user));
			content.put("response_params", params);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Log.d("PushManager", "bind (login type " + loginType + "): " + content);
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(pkg);
		intent.putExtra("method", "method_bind");
		intent.putExtra("errcode", 0);
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}

	public static void activityStarted(Activity activity) {
		Log.d("PushManager", "started " + activity.getClass().getSimpleName());
	}

	public static void activityStoped(Activity activity) {
		Log.d("PushManager", "stopped " + activity.getClass().getSimpleName());
	}
}
