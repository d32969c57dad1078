/*
 * Small working replacement for org.chenai.util.NetStatusManager (an outside utility jar that no registry
 * serves): whether the device has a connected network, from ConnectivityManager. Only the member the app calls.
 */
package org.chenai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusManager {

	public static boolean isNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
