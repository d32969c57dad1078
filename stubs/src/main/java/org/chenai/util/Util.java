/*
 * Small working replacement for org.chenai.util.Util (an outside utility jar that no registry serves):
 * SD card state, dp to px, first-run flags, app version and manifest meta-data, network settings.
 * Only the members the app calls.
 */
package org.chenai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

public class Util {

	private static final String PREFS_FIRST = "org.chenai.util.first";

	/** True when external storage is mounted read-write. */
	public static boolean SDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dipToPx(Context context, int dip) {
		return dip2px(context, dip);
	}

	/** True only the first time it is asked for this key; the key is recorded then. */
	public static boolean checkFirst(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FIRST, Context.MODE_PRIVATE);
		if (sp.getBoolean(key, false)) {
			return false;
		}
		sp.edit().putBoolean(key, true).commit();
		return true;
	}

	/** versionCode of the installed package, 0 when it is not installed. */
	public static int getAppVersionCode(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? 0 : info.versionCode;
	}

	/** versionName of the installed package, "" when it is not installed or has none. */
	public static String getAppVersionName(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Application meta-data from the manifest as text. Numeric values (an Integer such as a
	 * numeric UMENG_CHANNEL) are turned into their text; a missing key gives defValue.
	 */
	public static String getMetaData(Context context, String key, String defValue) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta == null) {
				return defValue;
			}
			Object value = meta.get(key);
			return value == null ? defValue : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return defValue;
		}
	}

	/** Opens the system's wireless and network settings. */
	public static void goToSetNetwork(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(intent);
	}
}
