/*
 * Stand-in for the ShareSDK entry point: there is no sharing service to set up; the call is logged.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	public static void initSDK(Context context) {
		Log.d("ShareSDK", "init for " + context.getPackageName());
	}
}
