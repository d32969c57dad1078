/*
 * Stand-in for the app's server: the pedometer: day totals uploaded and read back, the device
 * report, the walking matches (mine and all), the individual, team and team-member rankings and the
 * daily share summary, all computed from the stored day totals; and the two share pages. Seed:
 * stubs/backend/pedometer.json (walkers who are not app users, day totals, matches).
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class Pedometer {

	private final Store store;
	/** person (userID or walker id) -> yyyy-MM-dd -> steps. */
	private final Map<String, TreeMap<String, Integer>> steps = new HashMap<String, TreeMap<String, Integer>>();
	/** walker id -> {nickname, user_url}. */
	private final Map<String, JSONObject> walkers = new HashMap<String, JSONObject>();
	/** The seed's matches, start_time and end_time resolved to dates. */
	private final List<JSONObject> matches = new ArrayList<JSONObject>();

	Pedometer(Backend b) throws Exception {
		store = b.store;
		JSONObject seed = store.read("pedometer.json");
		LocalDate today = LocalDate.now();
		JSONArray list = seed.getJSONArray("walkers");
		for (int i = 0; i < list.length(); i++) {
			walkers.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
		JSONObject days = seed.getJSONObject("steps");
		for (Iterator<String> it = days.keys(); it.hasNext();) {
			String id = it.next();
			JSONArray a = days.getJSONArray(id);
			for (int i = 0; i < a.length(); i++) {
				day(id).put(today.minusDays(i).toString(), a.getInt(i));
			}
		}
		list = seed.getJSONArray("matches");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			m.put("start_time", today.plusDays(m.getInt("start")).toString());
			m.put("end_time", today.plusDays(m.getInt("end")).toString());
			matches.add(m);
		}
		b.userApi("/pedometer/getHistoryDayInfo", this::history);
		b.userApi("/pedometer/subPedometerInfo", this::upload);
		b.userApi("/pedometer/storage", this::device);
		b.userApi("/pedometer/getParList", (r, user) -> matchList(r, user, true));
		b.userApi("/pedometer/getMatchList", (r, user) -> matchList(r, user, false));
		b.userApi("/pedometer/loadEventCon", this::ranking);
		b.userApi("/pedometer/loadGroupCon", this::groupRanking);
		b.userApi("/pedometer/loalShareInfo", this::shareInfo);
		b.route("/pages/walkShare.html", this::sharePage, false);
		b.route("/pages/walkShareTc.html", this::sharePage, false);
	}

	/** The user's day totals up to today, oldest first: [{theyTotal, date}]. */
	Reply history(Request r, JSONObject user) throws Exception {
		JSONArray body = new JSONArray();
		for (Map.Entry<String, Integer> e : day(user.getString("userID")).headMap(Store.today(), true).entrySet()) {
			body.put(new JSONObject().put("theyTotal", e.getValue()).put("date", e.getKey()));
		}
		return Reply.ok("", body);
	}

	/**
	 * paramStr = [{date, theyCount}] (paramCoord carries no values). A day's total only grows: the
	 * larger of the stored and the sent count is kept.
	 */
	Reply upload(Request r, JSONObject user) throws Exception {
		JSONArray days = r.array("paramStr");
		TreeMap<String, Integer> mine = day(user.getString("userID"));
		for (int i = 0; i < days.length(); i++) {
			JSONObject d = days.getJSONObject(i);
			String date = LocalDate.parse(d.getString("date")).toString();
			int count = d.getInt("theyCount");
			if (count < 0 || date.compareTo(Store.today()) > 0) {
				return Reply.fail(Backend.FAIL, "计步数据有误：" + date);
			}
			Integer had = mine.get(date);
			if (had != null || count > 0) {
				mine.put(date, had == null ? count : Math.max(had, count));
			}
		}
		return Reply.ok("保存成功", null);
	}

	/** param = {version, dev, stepalive ("0" no, "1" yes, "2" unknown), dev_vesion}: a complete report is taken. */
	Reply device(Request r, JSONObject user) throws Exception {
		JSONObject p = new JSONObject(r.get("param").isEmpty() ? "{}" : r.get("param"));
		if (!p.optString("stepalive").matches("[012]") || p.optString("dev").isEmpty()) {
			return Reply.fail(Backend.FAIL, "设备信息不完整");
		}
		return Reply.ok("", null);
	}

	/** Matches the user takes part in (mine) or all matches, rows per page: {list, total}. */
	Reply matchList(Request r, JSONObject user, boolean mine) throws Exception {
		String me = user.getString("userID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : matches) {
			List<String[]> rank = rank(members(m), m.getString("start_time"), end(m));
			String[] my = find(rank, me);
			if (mine && my == null) {
				continue;
			}
			rows.add(new JSONObject().put("comp_id", m.getString("comp_id")).put("comp_name", m.getString("comp_name"))
					.put("slogan", m.getString("slogan")).put("comp_pic", m.getString("comp_pic"))
					.put("comp_type", m.getString("comp_type")).put("start_time", m.getString("start_time"))
					.put("end_time", m.getString("end_time"))
					.put("is_end", m.getString("end_time").compareTo(Store.today()) < 0 ? "1" : "0")
					.put("number", String.valueOf(rank.size())).put("total_number", String.valueOf(rank.size()))
					.put("theyTotal", my == null ? "" : my[1]).put("show_seq", my == null ? "" : my[2]));
		}
		return Reply.ok("", page(r, rows));
	}

	/**
	 * comp_id, comp_type: an individual match ranks its members by their steps in the match, a team
	 * match ranks its groups by the average steps per member: {t_rank or group, list, total}.
	 */
	Reply ranking(Request r, JSONObject user) throws Exception {
		JSONObject m = match(r.get("comp_id"));
		if (m == null || !m.getString("comp_type").equals(r.get("comp_type"))) {
			return Reply.fail(Backend.FAIL, "没有这个赛事");
		}
		String me = user.getString("userID");
		if (m.getString("comp_type").equals("0")) {
			return personRows(r, m, members(m), "", me);
		}
		List<String[]> groups = new ArrayList<String[]>();
		JSONArray list = m.getJSONArray("groups");
		for (int i = 0; i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			int total = 0;
			for (String[] row : rank(ids(g.getJSONArray("members")), m.getString("start_time"), end(m))) {
				total += Integer.parseInt(row[1]);
			}
			int n = g.getJSONArray("members").length();
			groups.add(new String[] { String.valueOf(i), String.valueOf(n == 0 ? 0 : total / n), "", String.valueOf(total) });
		}
		sort(groups);
		JSONObject mine = new JSONObject();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String[] row : groups) {
			JSONObject g = list.getJSONObject(Integer.parseInt(row[0]));
			boolean isMine = ids(g.getJSONArray("members")).contains(me);
			JSONObject team = new JSONObject().put("average_score", row[1]).put("comp_id", m.getString("comp_id"))
					.put("group_id", g.getString("group_id")).put("group_name", g.getString("group_name"))
					.put("group_pic", g.getString("group_pic")).put("number", String.valueOf(g.getJSONArray("members").length()))
					.put("show_seq", row[2]).put("slogan", g.getString("slogan")).put("total_number", row[3])
					.put("is_team", isMine ? "1" : "0");
			rows.add(team);
			if (isMine) {
				mine = new JSONObject(team.toString());
			}
		}
		return Reply.ok("", page(r, rows).put("group", mine));
	}

	/** comp_id, group_id: the group's members ranked by their steps in the match. */
	Reply groupRanking(Request r, JSONObject user) throws Exception {
		JSONObject m = match(r.get("comp_id"));
		JSONArray groups = m == null ? new JSONArray() : m.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if (g.getString("group_id").equals(r.get("group_id"))) {
				return personRows(r, m, ids(g.getJSONArray("members")), g.getString("group_id"), user.getString("userID"));
			}
		}
		return Reply.fail(Backend.FAIL, "没有这个团队");
	}

	/**
	 * Yesterday in the user's team match under way: the user's steps, rank among all members and
	 * the group's rank by average steps. An empty list when the user walked nothing or has no such
	 * match.
	 */
	Reply shareInfo(Request r, JSONObject user) throws Exception {
		String me = user.getString("userID");
		String yesterday = LocalDate.now().minusDays(1).toString();
		Integer walked = day(me).get(yesterday);
		JSONObject body = new JSONObject().put("list", new JSONArray());
		for (JSONObject m : matches) {
			if (walked == null || walked == 0 || !m.getString("comp_type").equals("1")
					|| m.getString("start_time").compareTo(yesterday) > 0 || m.getString("end_time").compareTo(yesterday) < 0) {
				continue;
			}
			String[] mine = find(rank(members(m), yesterday, yesterday), me);
			JSONArray groups = m.getJSONArray("groups");
			List<String[]> averages = new ArrayList<String[]>();
			String myGroup = null;
			for (int i = 0; i < groups.length(); i++) {
				List<String> ids = ids(groups.getJSONObject(i).getJSONArray("members"));
				int total = 0;
				for (String id : ids) {
					Integer s = day(id).get(yesterday);
					total += s == null ? 0 : s;
				}
				averages.add(new String[] { String.valueOf(i), String.valueOf(ids.isEmpty() ? 0 : total / ids.size()), "" });
				myGroup = ids.contains(me) ? String.valueOf(i) : myGroup;
			}
			if (mine == null || myGroup == null) {
				continue;
			}
			sort(averages);
			String[] group = find(averages, myGroup);
			int people = members(m).size();
			body.put("theyTotal", String.valueOf(walked)).put("cInfo", m.getString("comp_name"));
			body.put("list", new JSONArray()
					.put(new JSONObject().put("nickname", nickname(me)).put("show_seq", mine[2]).put("user_url", userUrl(me))
							.put("info", "昨日走了" + walked + "步，在" + people + "人中排第" + mine[2] + "名"))
					.put(new JSONObject().put("nickname", groups.getJSONObject(Integer.parseInt(myGroup)).getString("group_name"))
							.put("show_seq", group[2])
							.put("info", "昨日人均" + group[1] + "步，在" + groups.length() + "个团队中排第" + group[2] + "名")));
			break;
		}
		return Reply.ok("", body);
	}

	/** The share pages: the day and steps the app sends (theyTotal, data) and, for the dialog, the ranks. */
	Reply sharePage(Request r) throws Exception {
		JSONObject user = r.user();
		String who = user == null ? "我" : user.getString("userNichen");
		int step = r.get("theyTotal").matches("\\d+") ? Integer.parseInt(r.get("theyTotal")) : 0;
		StringBuilder body = new StringBuilder("<p>" + esc(who) + " 在 " + esc(r.get("data")) + " 走了 " + step + " 步，约 "
				+ String.format("%.2f", step * 0.00077) + " 公里，消耗 " + (int) (step * 0.04) + " 卡路里</p>");
		if (!r.get("show_seq").isEmpty()) {
			body.append("<p>个人排名：第" + esc(r.get("show_seq")) + "名</p><p>" + esc(r.get("group_compname")) + "：第"
					+ esc(r.get("group_show_seq")) + "名</p>");
		}
		return Reply.html("我的计步", body.toString());
	}

	/** One page of a ranking of people: {t_rank, list, total}. */
	private Reply personRows(Request r, JSONObject m, List<String> ids, String groupId, String me) throws Exception {
		List<String[]> rank = rank(ids, m.getString("start_time"), end(m));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject mine = new JSONObject();
		for (String[] row : rank) {
			JSONObject p = new JSONObject().put("group_id", groupId).put("member_id", row[0]).put("nickname", nickname(row[0]))
					.put("record_date", lastWalked(row[0], m)).put("show_seq", row[2]).put("theyTotal", row[1])
					.put("user_url", userUrl(row[0]));
			rows.add(p);
			if (row[0].equals(me)) {
				mine.put("show_seq", row[2]).put("theyTotal", row[1]).put("user_url", userUrl(me));
			}
		}
		return Reply.ok("", page(r, rows).put("t_rank", mine));
	}

	/** People ranked by their steps from one day to another: {id, steps, seq}. */
	private List<String[]> rank(List<String> ids, String from, String to) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (String id : ids) {
			int total = 0;
			for (Map.Entry<String, Integer> e : day(id).entrySet()) {
				total += e.getKey().compareTo(from) >= 0 && e.getKey().compareTo(to) <= 0 ? e.getValue() : 0;
			}
			rows.add(new String[] { id, String.valueOf(total), "" });
		}
		sort(rows);
		return rows;
	}

	/** Most steps first (equal: the smaller id first); seq 1, 2, ... */
	private static void sort(List<String[]> rows) {
		rows.sort((a, b) -> a[1].equals(b[1]) ? a[0].compareTo(b[0]) : Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i)[2] = String.valueOf(i + 1);
		}
	}

	private static String[] find(List<String[]> rows, String id) {
		for (String[] row : rows) {
			if (row[0].equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** page (from 1) of rows (15 if not sent): {list, total}. */
	private static JSONObject page(Request r, List<JSONObject> all) throws Exception {
		return new JSONObject().put("list", new JSONArray(r.page(all, 15))).put("total", all.size());
	}

	private JSONObject match(String id) throws Exception {
		for (JSONObject m : matches) {
			if (m.getString("comp_id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** Everyone in the match: its members, or the members of all its groups. */
	private static List<String> members(JSONObject m) throws Exception {
		if (m.has("members")) {
			return ids(m.getJSONArray("members"));
		}
		List<String> all = new ArrayList<String>();
		JSONArray groups = m.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			all.addAll(ids(groups.getJSONObject(i).getJSONArray("members")));
		}
		return all;
	}

	private static List<String> ids(JSONArray a) throws Exception {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	private TreeMap<String, Integer> day(String id) {
		TreeMap<String, Integer> d = steps.get(id);
		if (d == null) {
			d = new TreeMap<String, Integer>();
			steps.put(id, d);
		}
		return d;
	}

	/** The last day in the match with steps, or "". */
	private String lastWalked(String id, JSONObject m) throws Exception {
		String last = "";
		for (Map.Entry<String, Integer> e : day(id).entrySet()) {
			boolean in = e.getKey().compareTo(m.getString("start_time")) >= 0 && e.getKey().compareTo(end(m)) <= 0;
			last = in && e.getValue() > 0 ? e.getKey() : last;
		}
		return last;
	}

	private String nickname(String id) throws Exception {
		JSONObject u = store.userById(id);
		return u != null ? u.getString("userNichen") : walkers.containsKey(id) ? walkers.get(id).getString("nickname") : id;
	}

	private String userUrl(String id) throws Exception {
		JSONObject u = store.userById(id);
		return u != null ? u.getString("userPhotoUrl") : walkers.containsKey(id) ? walkers.get(id).getString("user_url") : "";
	}

	/** The last day counted in a match: its end, or today while it runs. */
	private static String end(JSONObject m) throws Exception {
		String end = m.getString("end_time");
		return end.compareTo(Store.today()) < 0 ? end : Store.today();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
