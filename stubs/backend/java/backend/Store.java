/*
 * Stand-in for the app's server: its data: the seed (stubs/backend/seed.json) and what the run
 * changes (users, sessions, SMS codes, uploads, push bindings, first runs).
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	/**
	 * What a user record holds besides password, assessments and login (the number it logs in with, its key
	 * in users; a bound mobile changes only userMobilePhone): the fields login answers.
	 */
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
	/** visitors' assessments by instance id (a visitor has no user row). */
	final Map<String, JSONObject> visitorAssessments = new HashMap<String, JSONObject>();
	/** dev -> {channelId, pushTokenKey, userId}. */
	final Map<String, JSONObject> pushBindings = new HashMap<String, JSONObject>();
	/** packageName -> first runs. */
	final Map<String, Integer> firstRuns = new HashMap<String, Integer>();
	int assessedCount;
	/** The folder of the seed, where the areas' own data files lie too. */
	private final File dir;
	private final SecureRandom random = new SecureRandom();

	Store(File seedFile, Map<String, String> smsCodes) throws IOException, JSONException {
		this.smsCodes = smsCodes;
		dir = seedFile.getAbsoluteFile().getParentFile();
		seed = read(seedFile.getName());
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			users.put(u.getString("userMobilePhone"), u.put("login", u.getString("userMobilePhone")));
		}
		assessedCount = seed.getInt("assessedCount");
	}

	/** A data file beside the seed (an area's own: bluetooth.json, pedometer.json, settings.json). */
	JSONObject read(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	JSONObject userOfSession(String sessionID) {
		String[] s = sessions.get(sessionID);
		return s == null ? null : users.get(s[0]);
	}

	/** True when the user has a live session on a device other than dev. */
	boolean loggedInElsewhere(JSONObject user, String dev) throws JSONException {
		for (String[] s : sessions.values()) {
			if (s[0].equals(user.getString("login")) && !s[1].equals(dev)) {
				return true;
			}
		}
		return false;
	}

	/** A new session for the user on dev; the user's other sessions end. */
	String openSession(JSONObject user, String dev) throws JSONException {
		String mobile = user.getString("login");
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
				.put("userMobilePhone", mobile).put("login", mobile).put("startDate", today()).put("password", password)
				.put("assessments", new JSONArray());
		users.put(mobile, u);
		return u;
	}

	JSONObject userById(String id) throws JSONException {
		for (JSONObject u : users.values()) {
			if (u.getString("userID").equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** A new SMS code for the phone, of a type ("1" register, "2" find password, "3" bind a mobile). */
	void sendCode(String mobile, String type) {
		smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
		smsTypes.put(mobile, type);
	}

	/** The code is the last one sent to the phone (of that type, if given). */
	boolean codeMatches(String mobile, String code, String type) {
		return code.equals(smsCodes.get(mobile)) && (type == null || type.equals(smsTypes.get(mobile)));
	}

	/**
	 * Keeps an uploaded file under a name never used before (clients cache by url, across resets too);
	 * the key is the url it is served at (FileApi).
	 */
	String upload(String prefix, String suffix, byte[] data) {
		String name = prefix + UUID.randomUUID().toString().substring(0, 8) + suffix;
		uploads.put(name, data);
		return "http://img.uploader.example:" + Backend.PORT + FileApi.FILES + name;
	}

	/** A key that upload gave, for a file kept. */
	boolean uploaded(String key) {
		int at = key.indexOf(FileApi.FILES);
		return at >= 0 && uploads.containsKey(key.substring(at + FileApi.FILES.length()));
	}

	/** The questions of the user (null: everyone's), newest first. */
	List<JSONObject> questions(String userID) throws JSONException {
		JSONArray all = seed.getJSONArray("questions");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (userID == null || all.getJSONObject(i).getString("userID").equals(userID)) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	/** The user's list in a seed map by userID (newsFav, favDoctors), created empty. */
	JSONArray listOf(String key, JSONObject user) throws JSONException {
		JSONObject byUser = seed.getJSONObject(key);
		if (!byUser.has(user.getString("userID"))) {
			byUser.put(user.getString("userID"), new JSONArray());
		}
		return byUser.getJSONArray(user.getString("userID"));
	}

	/** The object of the list whose key holds id, or null. */
	static JSONObject find(JSONArray list, String key, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	static void prepend(JSONArray a, Object v) throws JSONException {
		for (int i = a.length(); i > 0; i--) {
			a.put(i, a.get(i - 1));
		}
		a.put(0, v);
	}

	/** The service packages the user has: [{packageCode, insertDt}]. */
	JSONArray packagesOf(JSONObject user) throws JSONException {
		JSONArray owned = seed.getJSONObject("userPackages").optJSONArray(user.getString("login"));
		return owned == null ? new JSONArray() : owned;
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
