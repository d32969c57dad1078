/*
 * Stand-in for the app's server: start-up information: page addresses, assessed count, app
 * version, first run, home summary and push binding, computed from the seed and the run's state.
 */
package backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class InfoApi {

	/** Days between two assessments (the app counts "7 - countdown" the same way). */
	static final int ASSESS_DAYS = 7;

	private final Store store;

	InfoApi(Backend b) {
		store = b.store;
		b.api("/member/getHtmlUrl", this::htmlUrl);
		b.api("/assessment/isAssessment", this::assessNum);
		b.api("/info/clientVersion", this::clientVersion);
		b.api("/userCenter/firstUsing", this::firstUsing);
		b.userApi("/info/loadHpageInfo", this::home);
		b.api("/info/setPushKey", this::setPushKey);
	}

	/** The seed's htmlUrl, each address starting with "/" made absolute on this server. */
	Reply htmlUrl(Request r) throws Exception {
		return Reply.ok("", absolute(new JSONObject(store.seed.getJSONObject("htmlUrl").toString()), r.base));
	}

	/** type "1" (a user's: needs the session) or "2": number assessed, days until the next one. */
	Reply assessNum(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null && r.get("type").equals("1")) {
			return Reply.relogin();
		}
		return Reply.ok("", new JSONObject().put("number", String.valueOf(store.assessedCount))
				.put("countdown", String.valueOf(user == null ? 0 : countdown(user))));
	}

	/** The newest version; its package is served at /download/. */
	Reply clientVersion(Request r) throws Exception {
		JSONObject app = store.seed.getJSONObject("app");
		return Reply.ok("", new JSONObject().put("versionNum", app.getInt("versionNum"))
				.put("versionName", app.getString("versionName")).put("message", app.getString("message"))
				.put("isChange", app.getInt("isChange")).put("download", r.base + "/download/" + app.getString("file")));
	}

	/** packageName ("myly-a-v<version>-W<channel>"): counts first runs per package. */
	Reply firstUsing(Request r) throws Exception {
		String name = r.get("packageName");
		if (name.isEmpty()) {
			return Reply.fail(Backend.FAIL, "缺少packageName");
		}
		Integer n = store.firstRuns.get(name);
		store.firstRuns.put(name, n == null ? 1 : n + 1);
		return Reply.ok("", null);
	}

	/** The user's home summary: contentInfo (counts) and assessmentInfo (latest assessment). */
	Reply home(Request r, JSONObject user) throws Exception {
		String id = user.getString("userID");
		int answers = 0;
		for (JSONObject q : store.questions(id)) {
			answers += q.getJSONArray("answers").length();
		}
		long orderDay = -1;
		JSONArray bookings = store.seed.optJSONArray("bookings");
		for (int i = 0; bookings != null && i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			long days = -Store.daysSince(b.getString("preDate"));
			if (b.getString("userID").equals(id) && days >= 0 && (orderDay < 0 || days < orderDay)) {
				orderDay = days;
			}
		}
		JSONArray news = store.seed.optJSONArray("news");
		JSONObject content = new JSONObject().put("isAss", countdown(user) == 0 ? 1 : 0)
				.put("orderDay", Math.max(orderDay, 0)).put("ansNum", answers)
				.put("newCount", news == null ? 0 : news.length());
		JSONObject last = store.lastAssessment(user);
		JSONObject assessment = new JSONObject();
		if (last == null) {
			assessment.put("userInfo", store.seed.getString("noAssessmentInfo")).put("instanceId", "")
					.put("indicators", 0).put("jumpType", 1);
		} else {
			assessment.put("userInfo", last.getString("userInfo")).put("instanceId", last.getString("instanceId"))
					.put("indicators", last.getInt("indicators")).put("jumpType", 0);
		}
		return Reply.ok("", new JSONObject().put("contentInfo", content).put("assessmentInfo", assessment));
	}

	/** channelId, pushTokenKey (the push service's ids), userId ("" for visitors): kept per device. */
	Reply setPushKey(Request r) throws Exception {
		if (r.get("channelId").isEmpty() || r.get("pushTokenKey").isEmpty()) {
			return Reply.fail(Backend.FAIL, "缺少推送参数");
		}
		store.pushBindings.put(r.get("dev"), new JSONObject().put("channelId", r.get("channelId"))
				.put("pushTokenKey", r.get("pushTokenKey")).put("userId", r.get("userId")));
		return Reply.ok("绑定成功", null);
	}

	/** Days until the user may assess again; 0 = now. */
	private int countdown(JSONObject user) throws Exception {
		JSONObject last = store.lastAssessment(user);
		return last == null ? 0 : (int) Math.max(0, ASSESS_DAYS - Store.daysSince(last.getString("date")));
	}

	private static Object absolute(Object v, String base) throws Exception {
		if (v instanceof String && ((String) v).startsWith("/")) {
			return base + v;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, absolute(a.get(i), base));
			}
		}
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, absolute(o.get(k), base));
			}
		}
		return v;
	}
}
