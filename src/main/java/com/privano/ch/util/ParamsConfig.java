/*
 * Holds two kinds of app-wide settings: mutable static fields that screens share in memory during
 * one run, and string or boolean options saved in the private SharedPreferences file named by
 * PREFERENCES. Each saved option has its own getter and setter, and each setter writes with
 * commit(), which saves synchronously on the calling thread. When a key was never written, the
 * getter returns a fixed default, such as "" for the host or true for the first-pedometer and
 * can-step flags.
 */
package com.privano.ch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * 运行时参数 (静态) 与配置项 (SharedPreferences "params.config")
 */
public class ParamsConfig {

	private static final String PREFERENCES = "params.config";

	/**
	 * All paths are built from the external storage root once, when the class loads, and point
	 * into a dot-named .tnb folder there; no folder is created here.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tnb";

	/** 图片缓存目录 (FinalBitmap) */
	public static final String IMG_CACHE_PATH = ROOT + "/cache";
	/** 拍照目录 (回复) */
	public static String strImgPath = ROOT + "/img";
	/** 拍照目录 (提问) */
	public static String strImgPath1 = ROOT + "/img1";

	/** 游客体验数据 */
	public static boolean IS_TEST_DATA = false;
	/** 已登录 */
	public static boolean IS_LOGIN = false;

	/** 定位得到的城市 */
	public static String strLocCity;
	/** 手动选择的城市 */
	public static String strChoiceCity;
	/** 1: 已定位 */
	public static int nHasLocation = 0;

	/** 分享用的本地图标 */
	public static String strWeiboLocalIcon;
	/** 分享文字 */
	public static String strWebioMsg;
	/** 1: 新浪微博, 2: 腾讯微博 */
	public static int nWebioType = 1;

	/** 团队竞赛倒计时, 起止时间 (TeamMatchFragment 填, TeamDetailFragment 显示) */
	public static String walk_countdown;
	public static String walk_start_stop;

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as "", so callers cannot tell an unset key from one stored as an empty
	 * string.
	 */
	public static String getConfig(Context ctx, String key) {
		return getPrefs(ctx).getString(key, "");
	}

	public static void putConfig(Context ctx, String key, String value) {
		getPrefs(ctx).edit().putString(key, value).commit();
	}

	/**
	 * 保存的服务器地址, 未设置为""
	 */
	public static String getHostAdrr(Context ctx) {
		return getPrefs(ctx).getString("host_addr", "");
	}

	public static void setHostAddr(Context ctx, String host) {
		getPrefs(ctx).edit().putString("host_addr", host).commit();
	}

	/**
	 * 第一次使用计步器
	 */
	public static boolean getFirstPedometer(Context ctx) {
		return getPrefs(ctx).getBoolean("first_pedometer", true);
	}

	public static void setFirstPedometer(Context ctx, boolean first) {
		getPrefs(ctx).edit().putBoolean("first_pedometer", first).commit();
	}

	/**
	 * 锁屏后能否计步
	 */
	public static boolean isCanStep(Context ctx) {
		return getPrefs(ctx).getBoolean("can_step", true);
	}

	public static void setCanStep(Context ctx, boolean can) {
		getPrefs(ctx).edit().putBoolean("can_step", can).commit();
	}

	/**
	 * 计步器定位开关: "open" / "off"
	 */
	public static String getSwitchPedo(Context ctx) {
		// The default "off" holds until setSwitchPedo stores a value; the stored string is
		// returned as it is, without checking it against "open" or "off".
		return getPrefs(ctx).getString("switch_pedo", "off");
	}

	public static void setSwitchPedo(Context ctx, String value) {
		getPrefs(ctx).edit().putString("switch_pedo", value).commit();
	}

	/**
	 * true: "退出登录"按钮执行退出; false: 去登录
	 */
	public static boolean isUnLogin(Context ctx) {
		// A fresh install reads true, so the button acts as log-out until setUnLogin(false) is
		// stored.
		return getPrefs(ctx).getBoolean("un_login", true);
	}

	public static void setUnLogin(Context ctx, boolean unLogin) {
		getPrefs(ctx).edit().putBoolean("un_login", unLogin).commit();
	}
}
