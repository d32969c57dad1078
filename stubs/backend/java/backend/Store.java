/*
 * Stand-in for the app's server: its data: the seed (stubs/backend/seed.json) and what the run
 * changes (users, sessions, SMS codes, uploads, push bindings, first runs).
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	/** What a user record holds besides password and assessments: the fields login answers. */
	static final String[] USER_FIELDS = { "userID", "userName", "userNichen", "userSimpleIntro", "userSex",
			"userPhotoUrl", "userMobilePhone", "startDate" };

	final JSONObject seed;
	/** mobile -> user. */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** sessionID -> {mobile, dev}. */
	final Map<String, String[]> sessions = new HashMap<String, String[]>();
	/** phone -> last code sent (shared JVM-wide for Backend.lastSmsCode). */
	final Map<String, String> smsCodes;
	/** phone -> type of the last code ("1" register, "2" find password). */
	final Map<String, String> smsTypes = new HashMap<String, String>();
	/** stored name -> uploaded bytes. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** numbers the uploads for the whole JVM, so that a name is never reused after a reset (clients cache by url). */
	static final AtomicInteger UPLOADS = new AtomicInteger();
	/** visitors' assessments by instance id (a visitor has no user row). */
	final Map<String, JSONObject> visitorAssessments = new HashMap<String, JSONObject>();
	/** dev -> {channelId, pushTokenKey, userId}. */
	final Map<String, JSONObject> pushBindings = new HashMap<String, JSONObject>();
	/** packageName -> first runs. */
	final Map<String, Integer> firstRuns = new HashMap<String, Integer>();
	int assessedCount;

	Store(File seedFile, Map<String, String> smsCodes) throws IOException, JSONException {
		this.smsCodes = smsCodes;
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			users.put(u.getString("userMobilePhone"), u);
		}
		assessedCount = seed.getInt("assessedCount");
	}

	JSONObject userOfSession(String sessionID) {
		String[] s = sessions.get(sessionID);
		return s == null ? null : users.get(s[0]);
	}

	/** True when the user has a live session on a device other than dev. */
	boolean loggedInElsewhere(JSONObject user, String dev) throws JSONException {
		for (String[] s : sessions.values()) {
			if (s[0].equals(user.getString("userMobilePhone")) && !s[1].equals(dev)) {
				return true;
			}
		}
		return false;
	}

	/** A new session for the user on dev; the user's other sessions end. */
	String openSession(JSONObject user, String dev) throws JSONException {
		String mobile = user.getString("userMobilePhone");
		for (Iterator<String[]> it = sessions.values().iterator(); it.hasNext();) {
			if (it.next()[0].equals(mobile)) {
				it.remove();
			}
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, new String[] { mobile, dev });
		return id;
	}

	JSONObject addUser(String mobile, String password) throws JSONException {
		int id = 0;
		for (JSONObject u : users.values()) {
			id = Math.max(id, Integer.parseInt(u.getString("userID")));
		}
		JSONObject u = new JSONObject().put("userID", String.valueOf(id + 1)).put("userName", mobile)
				.put("userNichen", mobile).put("userSimpleIntro", "").put("userSex", "").put("userPhotoUrl", "")
				.put("userMobilePhone", mobile).put("startDate", today()).put("password", password)
				.put("assessments", new JSONArray());
		users.put(mobile, u);
		return u;
	}

	/** The user's latest assessment, or null. */
	JSONObject lastAssessment(JSONObject user) throws JSONException {
		JSONArray list = user.getJSONArray("assessments");
		return list.length() == 0 ? null : list.getJSONObject(list.length() - 1);
	}

	static String today() {
		return LocalDate.now().toString();
	}

	/** Whole days from a yyyy-MM-dd date to today. */
	static long daysSince(String date) {
		return ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now());
	}
}
