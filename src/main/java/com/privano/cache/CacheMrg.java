/*
 * Keeps strings in the private SharedPreferences file "cache", each with a deadline stored under
 * the key plus "#deadline". getStringCache ignores the deadline, so callers ask checkLately first.
 */
package com.privano.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * c:带有效期的字符串缓存(保存在SharedPreferences中)
 */
public class CacheMrg {
	private static final String TN_NAME = "cache";
	private static final String SUFFIX_TIME = "#deadline";
	private static CacheMrg instance;
	private SharedPreferences mPrefs;

	private CacheMrg(Context cxt) {
		mPrefs = cxt.getApplicationContext().getSharedPreferences(TN_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized CacheMrg getInstance(Context cxt) {
		if (instance == null) {
			instance = new CacheMrg(cxt);
		}
		return instance;
	}

	/**
	 * c:保存缓存
	 * 
	 * @param liveTime
	 *            c:有效时长(毫秒)
	 */
	public void putStringCache(String key, String value, long liveTime) {
		// Value and deadline go in one commit; liveTime 60000 at time T keeps the entry valid
		// until T + 60000 ms.
		mPrefs.edit().putString(key, value).putLong(key + SUFFIX_TIME, System.currentTimeMillis() + liveTime).commit();
	}

	/**
	 * c:取缓存，没有时返回null
	 */
	public String getStringCache(String key) {
		return mPrefs.getString(key, null);
	}

	/**
	 * c:缓存是否存在且未过期
	 */
	public boolean checkLately(String key) {
		if (key == null || !mPrefs.contains(key)) {
			return false;
		}
		// A missing deadline reads as 0, so such a key counts as expired.
		return System.currentTimeMillis() < mPrefs.getLong(key + SUFFIX_TIME, 0);
	}

	public void deleteCache(String key) {
		mPrefs.edit().remove(key).remove(key + SUFFIX_TIME).commit();
	}

	/**
	 * c:清除所有缓存
	 */
	public void clear() {
		// Empties the whole "cache" file, every key and deadline alike.
		mPrefs.edit().clear().commit();
	}
}
