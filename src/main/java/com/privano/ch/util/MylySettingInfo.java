/*
 * Keeps the app's login, profile, child, assessment, step and display settings as key-value pairs
 * in a single private SharedPreferences file named by MYLYSETTING_PREFERENCES. Each setter opens
 * that file, puts one value and commits it synchronously. Each getter opens it and reads one key,
 * returning a literal default when the key is absent. The class holds no state besides the file
 * name, so methods share data only through the file: whatever a setter stores is what its paired
 * getter, or a generic string accessor given the same key, reads back. htmlUrl adds a JSON lookup
 * on top of the text stored under html_url.
 */
package com.privano.ch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * All members are static and none keeps an object or cache, so every call needs a Context to
 * obtain the preferences. Any Context of the app reaches the same file, because the file is
 * selected only by name.
 */
public class MylySettingInfo 
{
	/**
	 * Every method reads and writes this one file, so all keys below live in a single namespace.
	 * Changing this name leaves previously stored values behind in the old file, and every getter
	 * falls back to its default. MODE_PRIVATE keeps the file readable only by this app's own user
	 * id.
	 */
	private static final String MYLYSETTING_PREFERENCES = "zkjk.info";

	/**
	 * Looks up one entry of a JSON object kept as text under html_url. For example, if {"a":"x"}
	 * is stored, data "a" returns "x", while data "b" returns an empty string because the lookup
	 * throws and the catch swallows it. The same empty result comes back for unparsable stored
	 * text, a missing stored value or a null Context, since all of these fail inside the try.
	 */
	public static String htmlUrl(String data,Context act)
	{
		// Starting value that is returned unchanged whenever any step below throws, so callers get
		// a string and never an exception.
		String htmlurl = "";
		try {
			// getHtmlUrl returns the raw stored text, so it may not be a JSON object, for example
			// when setHtmlUrl has never run. In that case the JSONObject constructor throws
			// JSONException and the method returns its starting value.
			JSONObject mJsonObject = new JSONObject(getHtmlUrl(act));
			// Writes the whole parsed object to standard output on each lookup. Android routes
			// standard output to the system log.
			System.out.println(mJsonObject.toString());
			// JSONObject.getString throws when the object has no mapping for data. That exception
			// also lands in the empty catch below.
			htmlurl = mJsonObject.getString(data);
		} catch (Exception e) {
		}
		return htmlurl;
	}
	/**
	 * Stores a string under a key the caller chooses, in the same file as every fixed key in this
	 * class. A keyFlag equal to one of those keys, such as "userName", replaces that entry.
	 * Passing null as strLastTime removes the key, per the Editor contract, and getLastRefreshTime
	 * then returns its placeholder text.
	 */
	public static void setLastRefreshTime(Context ctx, String keyFlag,
			String strLastTime) {
		// Fetched again on each call instead of held in a field; the platform caches the instance
		// per file name, so repeated calls use the same in-memory map.
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString(keyFlag, strLastTime);
		// commit writes to disk on the calling thread before returning and reports success as a
		// boolean. Here, as in every setter in this class, that boolean is dropped, so a failed
		// write is not reported to the caller.
		myeditor.commit();
	}

	/**
	 * Unlike getTmpPersonValue and getAssessDefault, this never passes back an empty value. An
	 * absent key, a removed key and a stored empty string all become the fixed placeholder text,
	 * so callers cannot tell these cases apart.
	 */
	public static String getLastRefreshTime(Context ctx, String keyFlag) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// getString throws ClassCastException if keyFlag currently holds a non-string value. For
		// example, "level" holds an int once setLevel has run.
		String strLastTime = sharedPreferences.getString(keyFlag, "");
		// TextUtils.isEmpty treats both null and a zero-length string as empty, so the
		// substitution covers both cases.
		if (TextUtils.isEmpty(strLastTime))
			strLastTime = "暂未更新";
		return strLastTime;
	}

	/**
	 * The flag goes under the key spelled "fristRunning". getFirstRunning reads the same spelling,
	 * so renaming the key in only one place makes reads fall back to the default, and renaming it
	 * in both leaves values from earlier installs unread.
	 */
	public static void setFirstRuuning(Context ctx, int bRuuningFlag) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putInt("fristRunning", bRuuningFlag);
		myeditor.commit();
	}

	public static int getFirstRunning(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// When nothing has been stored the result is 1. A fresh install therefore reads 1 until
		// setFirstRuuning writes another value.
		return sharedPreferences.getInt("fristRunning", 1);
	}

	/**
	 * Uses its own key, "fristRead", with the same spelling its getter expects. It is unrelated to
	 * "fristRunning" even though both setters take a parameter named bRuuningFlag.
	 */
	public static void setFirstRead(Context ctx, int bRuuningFlag) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putInt("fristRead", bRuuningFlag);
		myeditor.commit();
	}

	public static int getFirstRead(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// The default here is 0, unlike getFirstRunning's 1, so the two flags start with opposite
		// values on a fresh install.
		return sharedPreferences.getInt("fristRead", 0);
	}

	public static int getLoginStatus(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// The default is 0 until setLoginStatus stores a value. The key is separate from the
		// string key "status" used by setStatus.
		return sharedPreferences.getInt("loginStatus", 0);
	}

	/**
	 * Stored with putInt, so this key must be read as an int. Reading "loginStatus" through
	 * getTmpPersonValue would throw ClassCastException.
	 */
	public static void setLoginStatus(Context ctx, int nLoingStatus) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putInt("loginStatus", nLoingStatus);
		myeditor.commit();
	}

	public static int getPushStatus(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// The default is 1, so this returns 1 until setPushStatus stores something else.
		return sharedPreferences.getInt("pushStatus", 1);
	}

	public static void setPushStatus(Context ctx, int pushStatus) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putInt("pushStatus", pushStatus);
		myeditor.commit();
	}

	/**
	 * The profile string getters from here on all return an empty string when their key has never
	 * been written or has been removed by storing null.
	 */
	public static String getUserEmailName(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("UserEmailName", "");
	}

	/**
	 * As with every string setter here, a null argument removes the key instead of storing null,
	 * so the paired getter returns its default again.
	 */
	public static void setUserEmailName(Context ctx, String strUserEmailName) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("UserEmailName", strUserEmailName);
		myeditor.commit();
	}

	public static String getTips(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("Tips", "");
	}

	public static void setTips(Context ctx, String tips) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("Tips", tips);
		myeditor.commit();
	}

	/**
	 * Reads "InterviewUrl" as plain text. It is independent of html_url, which htmlUrl parses as
	 * JSON.
	 */
	public static String getInterviewUrl(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("InterviewUrl", "");
	}

	public static void setInterviewUrl(Context ctx, String strUrl) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("InterviewUrl", strUrl);
		myeditor.commit();
	}

	public static String getUserMobile(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("UserMobile", "");
	}

	public static void setUserMobile(Context ctx, String strMobile) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("UserMobile", strMobile);
		myeditor.commit();
	}

	public static String getUserID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("UserID", "");
	}

	public static void setUserID(Context ctx, String strUserID) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("UserID", strUserID);
		myeditor.commit();
	}

	/**
	 * The key is "userNichen" with a lowercase first letter. Keys are case-sensitive, so
	 * "UserNichen" would be a different entry.
	 */
	public static String getUserNichen(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("userNichen", "");
	}

	public static void setUserNichen(Context ctx, String strUserNichen) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("userNichen", strUserNichen);
		myeditor.commit();
	}

	public static String getUserSimpleIntro(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("userSimpleIntro", "");
	}

	public static void setUserSimpleIntro(Context ctx, String strUserSimpleIntro) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("userSimpleIntro", strUserSimpleIntro);
		myeditor.commit();
	}

	public static String getUserSex(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("userSex", "");
	}

	public static void setUserSex(Context ctx, String strUserSex) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("userSex", strUserSex);
		myeditor.commit();
	}

	public static String getUserPhotoUrl(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("userPhotoUrl", "");
	}

	public static void setUserPhotoUrl(Context ctx, String strUserPhotoUrl) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("userPhotoUrl", strUserPhotoUrl);
		myeditor.commit();
	}

	public static String getUserBornTime(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("userBornTime", "");
	}

	public static void setUserBornTime(Context ctx, String strUserBornTime) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("userBornTime", strUserBornTime);
		myeditor.commit();
	}

	/**
	 * The key "sinaid" is unrelated to "expires_in" and "access_token", even though the setters
	 * for all three share a name prefix.
	 */
	public static String getUserSinaID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("sinaid", "");
	}

	public static void setUserSinaID(Context ctx, String strSinaID) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("sinaid", strSinaID);
		myeditor.commit();
	}

	/**
	 * Stored as a long under "expires_in". Reading that key with getInt or getString, for example
	 * through getTmpPersonValue(ctx, "expires_in"), throws ClassCastException.
	 */
	public static void setSinaExpiresID(Context ctx, long lnExpires) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putLong("expires_in", lnExpires);
		myeditor.commit();
	}

	public static long getSinaExpiresID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// Returns 0 when the key is absent. A stored value of 0 and a missing one look the same to
		// callers.
		return sharedPreferences.getLong("expires_in", 0);
	}

	/**
	 * Uses the key "access_token". setTxAccessToken writes the separate key "tx_access_token", so
	 * the two tokens never overwrite each other.
	 */
	public static void setSinaAccessToken(Context ctx, String strAccessToken) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("access_token", strAccessToken);
		myeditor.commit();
	}

	public static String getSinaAccessToken(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("access_token", "");
	}

	/**
	 * Reads "txSid", which is separate from "tx_open_id" and "tx_access_token".
	 */
	public static String getUserTxSID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("txSid", "");
	}

	public static void setUserTxSID(Context ctx, String strTxSid) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("txSid", strTxSid);
		myeditor.commit();
	}

	/**
	 * Stored as a long under "tx_expires_in", apart from "expires_in". getTxExpiresID returns 0
	 * when the key is absent.
	 */
	public static void setTxExpiresID(Context ctx, long lnExpires) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putLong("tx_expires_in", lnExpires);
		myeditor.commit();
	}

	public static long getTxExpiresID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getLong("tx_expires_in", 0);
	}

	/**
	 * Pairs with getTxAccessToken on the key "tx_access_token". Storing null removes it, and reads
	 * then return an empty string.
	 */
	public static void setTxAccessToken(Context ctx, String strAccessToken) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("tx_access_token", strAccessToken);
		myeditor.commit();
	}

	public static String getTxAccessToken(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("tx_access_token", "");
	}

	public static void setTxOpenID(Context ctx, String strOpenID) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("tx_open_id", strOpenID);
		myeditor.commit();
	}

	public static String getTxOpenID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("tx_open_id", "");
	}

	/**
	 * "userName" is a separate key from "UserEmailName" and "userNichen". Each has its own getter
	 * and setter, and none falls back to another.
	 */
	public static String getUserName(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("userName", "");
	}

	public static void setUserName(Context ctx, String strUserName) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("userName", strUserName);
		myeditor.commit();
	}

	public static String getUserPassword(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("userPassword", "");
	}

	/**
	 * Kept as the given string under "userPassword" in the same file as all other values.
	 */
	public static void setUserPassword(Context ctx, String strUserPassword) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("userPassword", strUserPassword);
		myeditor.commit();
	}

	public static String getBabyID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyID", "");
	}

	public static void setBabyID(Context ctx, String strBabyID) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyID", strBabyID);
		myeditor.commit();
	}

	/**
	 * Reads "deviceID" as a string. The int flag under "uploadDeviceID" is a separate entry.
	 */
	public static String getDeviceID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("deviceID", "");
	}

	public static void setDeviceID(Context ctx, String strDeviceID) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("deviceID", strDeviceID);
		myeditor.commit();
	}

	/**
	 * Despite the method name, the key is "isOlderUser" and the value is a string, not a boolean.
	 * Callers compare the returned text themselves, and get an empty string when it was never set.
	 */
	public static String getOlderUser(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("isOlderUser", "");
	}

	public static void setOlderUser(Context ctx, String isOlderUser) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("isOlderUser", isOlderUser);
		myeditor.commit();
	}

	public static String getSIMNo(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("SIMNo", "");
	}

	public static void setSIMNo(Context ctx, String strSIMNo) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("SIMNo", strSIMNo);
		myeditor.commit();
	}

	/**
	 * Reads "LineNo", which is separate from "SIMNo".
	 */
	public static String getLineNo(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("LineNo", "");
	}

	/**
	 * The parameter is named strSIMNo, but the value goes under "LineNo". setSIMNo and setLineNo
	 * therefore never touch each other's entry.
	 */
	public static void setLineNo(Context ctx, String strSIMNo) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("LineNo", strSIMNo);
		myeditor.commit();
	}

	/**
	 * Stored as an int under "uploadDeviceID". It reads 0 until set.
	 */
	public static void setUploadDeviceID(Context ctx, int bUploadDeviceID) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putInt("uploadDeviceID", bUploadDeviceID);
		myeditor.commit();
	}

	public static int getUploadDeviceID(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt("uploadDeviceID", 0);
	}

	public static void setNoticeRunBackStatus(Context ctx,
			int bNoticeRunBackStatus) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putInt("noticeRunBackStatus", bNoticeRunBackStatus);
		myeditor.commit();
	}

	public static int getNoticeRunBackStatus(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// The default is 1, like pushStatus and unlike uploadDeviceID's 0.
		return sharedPreferences.getInt("noticeRunBackStatus", 1);
	}

	public static void setLocalCity(Context ctx, String city) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("city", city);
		myeditor.commit();
	}

	public static String getLocalCity(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("city", "");
	}

	/**
	 * Kept as a string even though the accessor names suggest a length. Callers that need a number
	 * must parse it, and must handle the empty-string default.
	 */
	public static void setProcessLength(Context ctx, String process) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("process", process);
		myeditor.commit();
	}

	public static String getProcessLength(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("process", "");
	}

	/**
	 * "registerWeek" and "registerTime" are two independent string keys. Setting one leaves the
	 * other unchanged.
	 */
	public static void setRegisterWeek(Context ctx, String registerWeek) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("registerWeek", registerWeek);
		myeditor.commit();
	}

	public static String getRegisterWeek(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("registerWeek", "");
	}

	public static void setRegisterTime(Context ctx, String registerTime) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("registerTime", registerTime);
		myeditor.commit();
	}

	public static String getRegisterTime(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("registerTime", "");
	}

	/**
	 * The key is all lowercase, "regendtime". The getter uses the identical spelling.
	 */
	public static void setRegEndTime(Context ctx, String regendtime) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("regendtime", regendtime);
		myeditor.commit();
	}

	public static String getRegEndTime(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("regendtime", "");
	}

	/**
	 * The generic key "status" is a string. It is unrelated to the int keys "loginStatus" and
	 * "pushStatus".
	 */
	public static void setStatus(Context ctx, String status) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("status", status);
		myeditor.commit();
	}

	public static String getStatus(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("status", "");
	}

	public static void setBabyBirthday(Context ctx, String strBabyBirthday) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyBirthday", strBabyBirthday);
		myeditor.commit();
	}

	public static String getBabyBirthday(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyBirthday", "");
	}

	/**
	 * "babyName", "babyNamehy" and "babyNameyou" are three separate keys. Each setter writes only
	 * its own key.
	 */
	public static void setBabyName(Context ctx, String strBabyName) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyName", strBabyName);
		myeditor.commit();
	}

	public static String getBabyName(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyName", "");
	}

	/**
	 * The key ends in lowercase "hy" while the method ends in "Hy". Keys are case-sensitive, so
	 * only the exact spelling "babyNamehy" reads this value back.
	 */
	public static void setBabyNameHy(Context ctx, String strBabyNamehy) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyNamehy", strBabyNamehy);
		myeditor.commit();
	}

	public static String getBabyNameHy(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyNamehy", "");
	}

	public static void setBabyNameYou(Context ctx, String strBabyNameYou) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyNameyou", strBabyNameYou);
		myeditor.commit();
	}

	public static String getBabyNameYou(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyNameyou", "");
	}

	/**
	 * Writes "babyChangeTime". setBabyTimeYc writes the different key "babyTimeYc", even though
	 * its parameter reuses the name strBabyChangeTime.
	 */
	public static void setBabyChangeTime(Context ctx, String strBabyChangeTime) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyChangeTime", strBabyChangeTime);
		myeditor.commit();
	}

	public static String getBabyChangeTime(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyChangeTime", "");
	}

	public static void setBabySex(Context ctx, String strBabySex) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babySex", strBabySex);
		myeditor.commit();
	}

	public static String getBabySex(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babySex", "");
	}

	public static void setBabyHead(Context ctx, String babyHead) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyHead", babyHead);
		myeditor.commit();
	}

	public static String getBabyHead(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyHead", "");
	}

	/**
	 * Weight and height are kept as strings, so any unit or number format is up to the caller.
	 * Both return an empty string until set.
	 */
	public static void setBabyWeight(Context ctx, String babyWeight) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyWeight", babyWeight);
		myeditor.commit();
	}

	public static String getBabyWeight(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyWeight", "");
	}

	public static void setBabyHeight(Context ctx, String babyHeight) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyHeight", babyHeight);
		myeditor.commit();
	}

	public static String getBabyHeight(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyHeight", "");
	}

	/**
	 * The value goes to "babyTimeYc", not to "babyChangeTime", despite the parameter name.
	 */
	public static void setBabyTimeYc(Context ctx, String strBabyChangeTime) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyTimeYc", strBabyChangeTime);
		myeditor.commit();
	}

	public static String getBabyTimeYc(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyTimeYc", "");
	}

	/**
	 * "babyBirthday", "babyBirthdayYc" and "babyBirthdayYou" are three independent string keys,
	 * each with its own getter.
	 */
	public static void setBabyBirthdayYc(Context ctx, String strBabyBirthdayYc) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyBirthdayYc", strBabyBirthdayYc);
		myeditor.commit();
	}

	public static String getBabyBirthdayYc(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyBirthdayYc", "");
	}

	public static void setBabyBirthdayYou(Context ctx, String strBabyBirthdayYou) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("babyBirthdayYou", strBabyBirthdayYou);
		myeditor.commit();
	}

	public static String getBabyBirthdayYou(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString("babyBirthdayYou", "");
	}

	public static void setMenuInfoName(Context ctx, String strMenuInfo) {
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mySharedPreferences.edit();
		myeditor.putString("menuinfo", strMenuInfo);
		myeditor.commit();
	}

	public static String getMenuInfoName(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
		// When nothing is stored, this returns the comma-terminated list of the digits 0 through
		// 9. Splitting it with String.split(",") gives ten items, because Java drops the trailing
		// empty piece.
		return sharedPreferences.getString("menuinfo", "0,1,2,3,4,5,6,7,8,9,");
	}

    public static void setAssessNum(Context ctx, String strMenuInfo){
        //运动评估完成方式
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_num",strMenuInfo);
        myeditor.commit();
    }
    /**
     * The default is the string "0" rather than an empty string, so Integer.parseInt on the result
     * succeeds even before any value is stored.
     */
    public static String getAssessNum(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_num","0");
    }
    public static void setAssessDay(Context ctx, String strMenuInfo){
        //运动评估间隔天数
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_day",strMenuInfo);
        myeditor.commit();
    }
    /**
     * Like getAssessNum, this falls back to "0" when the key is absent.
     */
    public static String getAssessDay(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_day","0");
    }
    public static void setIsAssess(Context ctx, String strMenuInfo){
        //展示评估页面标记
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_is",strMenuInfo);
        myeditor.commit();
    }
    /**
     * Unlike the other assessment getters, this defaults to an empty string, so a caller that
     * parses the result needs to handle that case.
     */
    public static String getIsAssess(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_is","");
    }
    public static void setAssessGender(Context ctx, String strMenuInfo){
        //运动评估性别
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_gender",strMenuInfo);
        myeditor.commit();
    }
    /**
     * Falls back to "1" when the key has never been written.
     */
    public static String getAssessGender(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_gender","1");
    }
    /**
     * This is the only assessment value stored as an int. It must be read with getInt, which
     * getAssessAge does.
     */
    public static void setAssessAge(Context ctx, int age){
        //运动评估年龄
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putInt("ass_age",age);
        myeditor.commit();
    }
    public static int getAssessAge(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 65 when no age has been stored.
        return sharedPreferences.getInt("ass_age",65);
    }
    /**
     * Behaves the same as setLastRefreshTime and setAssessDefault: it writes a string under any
     * key in the shared file, so a key equal to a fixed one replaces that entry.
     */
    public static void setTmpPersonValue(Context ctx, String keyFlag,
                                            String strLastTime) {
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(
                MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString(keyFlag, strLastTime);
        myeditor.commit();
    }

    /**
     * Returns an empty string for a missing key, with no placeholder substitution. This matches
     * getAssessDefault and differs from getLastRefreshTime.
     */
    public static String getTmpPersonValue(Context ctx, String keyFlag) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        String strLastTime = sharedPreferences.getString(keyFlag, "");

        return strLastTime;
    }
    /**
     * "ass_id" is a string key with an empty default.
     */
    public static void setAssessId(Context ctx, String strMenuInfo){
        //题组id
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_id",strMenuInfo);
        myeditor.commit();
    }
    public static String getAssessId(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_id","");
    }

    /**
     * Stored as an int under "level", separate from the string "ass_level". The two are never
     * synchronized by this class.
     */
    public static void setLevel(Context ctx, int level){

        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putInt("level",level);
        myeditor.commit();
    }
    public static int getLevel(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 when unset.
        return sharedPreferences.getInt("level",0);
    }
    public static void setAssessLevel(Context ctx, String strMenuInfo){
        //评估结果等级
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_level",strMenuInfo);
        myeditor.commit();
    }
    /**
     * Returns the string "0" when unset, while getLevel returns the int 0. Callers see different
     * types for similar data.
     */
    public static String getAssessLevel(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_level","0");
    }
    public static void setAssessDesc(Context ctx, String strMenuInfo){
        //评估描述
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_desc",strMenuInfo);
        myeditor.commit();
    }
    public static String getAssessDesc(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_desc","");
    }
    /**
     * Stores the whole value as one string under "ass_q". Any structure inside it is encoded and
     * decoded by the caller.
     */
    public static void saveAssess(Context ctx, String strMenuInfo){
        //评估题目
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_q",strMenuInfo);
        myeditor.commit();
    }
    public static String getAssess(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_q","");
    }
    /**
     * Kept as a string with an empty default, so callers parse it themselves.
     */
    public static void setAssessScore(Context ctx, String strMenuInfo){
        //评估分数
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("ass_score",strMenuInfo);
        myeditor.commit();
    }
    public static String getAssessScore(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("ass_score","");
    }
    /**
     * The text stored here is what htmlUrl parses as a JSON object. Storing anything that is not a
     * JSON object makes every htmlUrl lookup return an empty string.
     */
    public static void setHtmlUrl(Context ctx, String htmlUrl)
    {
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("html_url", htmlUrl);
        myeditor.commit();
    }
    public static String getHtmlUrl(Context ctx)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Returns the raw text without parsing. htmlUrl is the accessor that looks up individual
        // entries.
        return sharedPreferences.getString("html_url", "");
    }
    public static void setSaveDate(Context ctx, String strSaveDate){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("save_date", strSaveDate);
        myeditor.commit();
    }
    public static String getSaveDate(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to "0" rather than an empty string when no date has been saved.
        return sharedPreferences.getString("save_date", "0");
    }

    public static void setNewsNum(Context ctx, int numNews){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        // The key is spelled "news_nun", and getNewsNum reads the same spelling. Changing it in
        // only one place would make the count always read 0.
        myeditor.putInt("news_nun", numNews);
        myeditor.commit();
    }
    public static int getNewsNum(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("news_nun", 0);
    }

    /**
     * Stored as an int under "ans_num", which is a different key from the string "ass_num".
     */
    public static void setAnsNum(Context ctx, int numAns){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putInt("ans_num", numAns);
        myeditor.commit();
    }
    public static int getAnsNum(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("ans_num", 0);
    }

    /**
     * "local_data" holds one string of whatever the caller encodes. It defaults to an empty
     * string.
     */
    public static void setLocalData(Context ctx, String localData)
    {
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("local_data", localData);
        myeditor.commit();
    }
    public static String getLocalData(Context ctx)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString("local_data", "");
    }
    /**
     * Stored as an int under "jump_type". It reads 0 until set.
     */
    public static void setJumpType(Context ctx, int type){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putInt("jump_type", type);
        myeditor.commit();
    }
    public static int getJumpType(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("jump_type", 0);
    }
    public static void setToday(Context ctx, String today){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("today", today);
        myeditor.commit();
    }
    public static String getToday(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Returns a fixed literal string when setToday has never been called.
        return sharedPreferences.getString("today", "2014/04/14");
    }
    /**
     * Stored as a boolean under "test", so only getBoolean can read it. getTest returns false
     * until it is set.
     */
    public static void setTest(Context ctx, boolean test){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putBoolean("test", test);
        myeditor.commit();
    }
    public static boolean getTest(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("test", false);
    }
    /**
     * Has the same effect as setTmpPersonValue. Both write a string under a caller-chosen key in
     * the same file, so either getter can read what either setter wrote.
     */
    public static void setAssessDefault(Context ctx, String keyFlag, String defaultValue){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString(keyFlag, defaultValue);
        myeditor.commit();
    }
    /**
     * Returns an empty string for a missing key. Like getTmpPersonValue, it throws
     * ClassCastException if the key holds an int, long or boolean.
     */
    public static String getAssessDefault(Context ctx, String keyFlag) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        String strLastTime = sharedPreferences.getString(keyFlag, "");

        return strLastTime;
    }
    /**
     * The boolean "vf" defaults to true, so getVisitorFirst reports true until
     * setVisitorFirst(ctx, false) is called.
     */
    public static void setVisitorFirst(Context ctx, boolean vf){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putBoolean("vf", vf);
        myeditor.commit();
    }
    public static boolean getVisitorFirst(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("vf", true);
    }
    /**
     * "bt_guide" also defaults to true when it has never been written.
     */
    public static void setBtGuide(Context ctx, boolean to){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putBoolean("bt_guide", to);
        myeditor.commit();
    }
    public static boolean getBtGuide(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("bt_guide", true);
    }
    /**
     * The boolean key "bf" reads true until something is stored.
     */
    public static void setBodyFat(Context ctx, boolean to){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putBoolean("bf", to);
        myeditor.commit();
    }
    public static boolean getBodyFat(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("bf", true);
    }

    /**
     * "update_walk" defaults to true. Its getter is isUpdateWalk rather than getUpdateWalk.
     */
    public static void setUpdateWalk(Context ctx, boolean to){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putBoolean("update_walk", to);
        myeditor.commit();
    }
    public static boolean isUpdateWalk(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("update_walk", true);
    }
    /**
     * "walk_today" is a separate key from "today", so setToday and setWalkToday never overwrite
     * each other.
     */
    public static void setWalkToday(Context ctx, String wakeToday){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putString("walk_today", wakeToday);
        myeditor.commit();
    }
    public static String getWalkToday(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Uses the same literal fallback as getToday when nothing has been stored.
        return sharedPreferences.getString("walk_today", "2014/04/14");
    }
    /**
     * Stored as an int under "today_step". getTodayStep returns 0 when unset.
     */
    public static void saveTodayStep(Context ctx, int todayStep){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putInt("today_step", todayStep);
        myeditor.commit();
    }
    public static int getTodayStep(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("today_step", 0);
    }
    public static void setStepLive(Context ctx, int setpLive){
        SharedPreferences mySharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor myeditor = mySharedPreferences.edit();
        myeditor.putInt("step_live", setpLive);
        myeditor.commit();
    }
    public static int getStepLive(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(MYLYSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // The default is -1 rather than 0, so a caller can tell "never stored" from a stored 0.
        return sharedPreferences.getInt("step_live", -1);
    }
}
