/*
 * Stores the signed-in user's session, login details and body profile in the private
 * SharedPreferences file named by PREFERENCES, with one getter and one setter per key. Each setter
 * saves synchronously with commit(). A key that was never written reads as a fixed default: "" for
 * strings, 0 for profile numbers, true for visitor and false for auto login, so a fresh install
 * reads as a visitor without auto login.
 */
package com.privano.ch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户 (SharedPreferences "user.info"): 会话, 游客状态, 自动登录, 登录名密码, 体测资料
 */
public class UserMrg {

	private static final String PREFERENCES = "user.info";

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getSessionId(Context ctx) {
		return getPrefs(ctx).getString("session_id", "");
	}

	public static void setSessionId(Context ctx, String sessionId) {
		getPrefs(ctx).edit().putString("session_id", sessionId).commit();
	}

	/**
	 * 游客; 新安装默认是游客
	 */
	public static boolean isVisitor(Context ctx) {
		return getPrefs(ctx).getBoolean("visitor", true);
	}

	public static void setVisitor(Context ctx, boolean visitor) {
		getPrefs(ctx).edit().putBoolean("visitor", visitor).commit();
	}

	public static boolean isAutoLogin(Context ctx) {
		return getPrefs(ctx).getBoolean("auto_login", false);
	}

	public static void setAoutoLogin(Context ctx, boolean auto) {
		getPrefs(ctx).edit().putBoolean("auto_login", auto).commit();
	}

	/**
	 * 登录名 (手机号)
	 */
	public static String getLoginName(Context ctx) {
		return getPrefs(ctx).getString("login_name", "");
	}

	public static void setLoginName(Context ctx, String name) {
		getPrefs(ctx).edit().putString("login_name", name).commit();
	}

	/**
	 * 登录密码 (明文, 发送时再MD5)
	 */
	public static String getLoginPwd(Context ctx) {
		return getPrefs(ctx).getString("login_pwd", "");
	}

	public static void setLoginPwd(Context ctx, String pwd) {
		getPrefs(ctx).edit().putString("login_pwd", pwd).commit();
	}

	/**
	 * 游客体验数据
	 */
	public static void setTestData(Context ctx, boolean test) {
		// Only the in-memory flag in ParamsConfig is set and nothing is written to the preferences
		// file, so the value is gone when the process ends.
		ParamsConfig.IS_TEST_DATA = test;
	}

	public static int getInfoAge(Context ctx) {
		return getPrefs(ctx).getInt("info_age", 0);
	}

	public static void setInfoAge(Context ctx, int age) {
		getPrefs(ctx).edit().putInt("info_age", age).commit();
	}

	/**
	 * 身高 cm
	 */
	public static int getInfoHeight(Context ctx) {
		return getPrefs(ctx).getInt("info_height", 0);
	}

	public static void setInfoHeight(Context ctx, int height) {
		getPrefs(ctx).edit().putInt("info_height", height).commit();
	}

	/**
	 * 性别 1: 男, 0: 女
	 */
	public static int getInfoSex(Context ctx) {
		// A profile that was never saved reads as 0, which the codes above treat as female.
		return getPrefs(ctx).getInt("info_sex", 0);
	}

	public static void setInfoSex(Context ctx, int sex) {
		getPrefs(ctx).edit().putInt("info_sex", sex).commit();
	}

	/**
	 * 接口数据的缓存key
	 */
	public static String getCacheKey(String url) {
		// The URL is returned unchanged, so each distinct URL string is its own cache key.
		return url;
	}
}
