/*
 * Stand-in for the Umeng feedback agent: no feedback server. The user info it is given is kept in
 * the app's preferences (file "umeng_fb") and handed back; the default conversation is a local list
 * of the replies the user sends, shared by every agent of the process.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
	private static final String KEY_CONTACT = "contact";
	private static final String KEY_UPDATE_AT = "user_info_update_at";
	private static Conversation defaultConversation;
	private final SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	/** null until setUserInfo has been called once. */
	public UserInfo getUserInfo() {
		if (getUserInfoLastUpdateAt() == 0) {
			return null;
		}
		UserInfo info = new UserInfo();
		String contact = prefs.getString(KEY_CONTACT, null);
		if (contact != null) {
			try {
				JSONObject json = new JSONObject(contact);
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, json.getString(key));
				}
				info.setContact(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		prefs.edit()
				.putString(KEY_CONTACT, contact == null ? null : new JSONObject(contact).toString())
				.putLong(KEY_UPDATE_AT, System.currentTimeMillis())
				.commit();
	}

	/** Time (ms) of the last setUserInfo, 0 if never. */
	public long getUserInfoLastUpdateAt() {
		return prefs.getLong(KEY_UPDATE_AT, 0);
	}

	public Conversation getDefaultConversation() {
		synchronized (FeedbackAgent.class) {
			if (defaultConversation == null) {
				defaultConversation = new Conversation();
			}
			return defaultConversation;
		}
	}
}
