/*
 * Stand-in for the app's server: hospital booking: cities, hospitals, departments, doctors and their
 * slots from the seed's "order"; booking a slot (kept in the seed's "bookings" with the slot's regId,
 * so that it is taken until PersonApi's cancelBook removes the booking), past patients
 * ("order.patients") and saving a doctor (the seed's "favDoctors", by userID, newest first, which
 * PersonApi lists).
 */
package backend;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class OrderApi {

	/** The A-Z groups the city list shows, each sent even when empty. */
	static final String LETTERS = "ABCDEFGHJKLMNPQRSTWXYZ";
	/** Days of slots, from tomorrow. */
	static final int DAYS = 7;

	private final Store store;

	OrderApi(Backend b) {
		store = b.store;
		b.api("/yygh/loadAreaCity", this::cities);
		b.api("/yygh/getAreaHospList", this::hospitals);
		b.api("/yygh/getAreaHospInfo", this::hospital);
		b.api("/yygh/getAreaSpecList", this::specs);
		b.api("/yygh/getAreaSpecInfo", this::spec);
		b.api("/yygh/getAreaDocList", this::doctors);
		b.api("/yygh/getAreaDocInfo", this::doctor);
		b.api("/yygh/getDocSource", this::source);
		b.userApi("/yygh/addRegDoc", this::saveDoctor);
		b.userApi("/yygh/getUsersInfoByComveeui", this::patients);
		b.userApi("/yygh/bookReg", this::book);
	}

	/** pointCity (the hot cities) and one list per letter: {areaid, areaname}. */
	Reply cities(Request r) throws Exception {
		JSONObject body = new JSONObject();
		JSONArray cities = order().getJSONArray("cities");
		JSONArray hot = order().getJSONArray("hot");
		JSONArray point = new JSONArray();
		for (int i = 0; i < hot.length(); i++) {
			for (int j = 0; j < cities.length(); j++) {
				if (cities.getJSONObject(j).getString("areaid").equals(hot.getString(i))) {
					point.put(city(cities.getJSONObject(j)));
				}
			}
		}
		body.put("pointCity", point);
		for (char letter : LETTERS.toCharArray()) {
			JSONArray group = new JSONArray();
			for (int j = 0; j < cities.length(); j++) {
				if (cities.getJSONObject(j).getString("letter").equals(String.valueOf(letter))) {
					group.put(city(cities.getJSONObject(j)));
				}
			}
			body.put(String.valueOf(letter), group);
		}
		return Reply.ok("", body);
	}

	/** areaName: the city's hospitals {hId, hName, hPhoto, hRank, addr}; "" and a message when none. */
	Reply hospitals(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject h : all("hospitals")) {
			if (h.getString("areaName").equals(r.get("areaName"))) {
				list.put(new JSONObject(h, new String[] { "hId", "hName", "hPhoto", "hRank", "addr" }));
			}
		}
		if (list.length() == 0) {
			return Reply.ok("该地区暂无可预约的医院", new JSONObject().put("hosp", ""));
		}
		return Reply.ok("", new JSONObject().put("hosp", list));
	}

	/** hospId: {name, rank, tele, addr, traffic, desc, photo}. */
	Reply hospital(Request r) throws Exception {
		JSONObject h = find("hospitals", "hId", r.get("hospId"));
		if (h == null) {
			return Reply.fail(Backend.FAIL, "没有找到该医院");
		}
		return Reply.ok("", new JSONObject().put("name", h.getString("hName")).put("rank", h.getString("hRank"))
				.put("tele", h.getString("tele")).put("addr", h.getString("addr")).put("traffic", h.getString("traffic"))
				.put("desc", h.getString("desc")).put("photo", h.getString("hPhoto")));
	}

	/** hospId: the hospital's departments {sId, sName}. */
	Reply specs(Request r) throws Exception {
		JSONObject h = find("hospitals", "hId", r.get("hospId"));
		if (h == null) {
			return Reply.fail(Backend.FAIL, "没有找到该医院");
		}
		JSONArray list = new JSONArray();
		JSONArray specs = h.getJSONArray("specs");
		for (int i = 0; i < specs.length(); i++) {
			list.put(new JSONObject(specs.getJSONObject(i), new String[] { "sId", "sName" }));
		}
		return Reply.ok("", new JSONObject().put("spec", list));
	}

	/** specId: {name, hosName, desc}. */
	Reply spec(Request r) throws Exception {
		JSONObject s = find("specs", "sId", r.get("specId"));
		if (s == null) {
			return Reply.fail(Backend.FAIL, "没有找到该科室");
		}
		return Reply.ok("", new JSONObject().put("name", s.getString("sName"))
				.put("hosName", hospitalOf("sId", s.getString("sId")).getString("hName")).put("desc", s.getString("desc")));
	}

	/** specId, areaName: the department's doctors, with regType 2 (free slots), 1 (all taken), 0 (no hours). */
	Reply doctors(Request r) throws Exception {
		JSONObject s = find("specs", "sId", r.get("specId"));
		JSONArray list = new JSONArray();
		if (s != null && hospitalOf("sId", s.getString("sId")).getString("areaName").equals(r.get("areaName"))) {
			JSONArray docs = s.getJSONArray("doctors");
			for (int i = 0; i < docs.length(); i++) {
				JSONObject d = docs.getJSONObject(i);
				list.put(new JSONObject(d, new String[] { "dId", "dName", "dStrong", "dPosition", "type", "teleType" })
						.put("dPhoto", "").put("regType", regType(d)).put("teleAsk", 0));
			}
		}
		return Reply.ok("", new JSONObject().put("doc", list));
	}

	/** docId: {name, strong, desc}, or [] when the doctor has no introduction. */
	Reply doctor(Request r) throws Exception {
		JSONObject d = find("doctors", "dId", r.get("docId"));
		if (d == null) {
			return Reply.fail(Backend.FAIL, "没有找到该医生");
		}
		if (d.getString("desc").isEmpty()) {
			return Reply.ok("", new JSONArray());
		}
		return Reply.ok("", new JSONObject().put("name", d.getString("dName")).put("strong", d.getString("dStrong"))
				.put("desc", d.getString("desc")));
	}

	/**
	 * docId, areaName: flag {regType, teleAsk, teleType} and the seven days from tomorrow {date, week
	 * (1 Sunday), am, pm}, each half-day's free slots {regId, timeNum}.
	 */
	Reply source(Request r) throws Exception {
		JSONObject d = find("doctors", "dId", r.get("docId"));
		if (d == null || !hospitalOf("dId", d.getString("dId")).getString("areaName").equals(r.get("areaName"))) {
			return Reply.fail(Backend.FAIL, "没有找到该医生");
		}
		List<JSONObject> slots = freeSlots(d);
		JSONArray days = new JSONArray();
		for (int i = 1; i <= DAYS; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			JSONObject o = new JSONObject().put("date", day.toString()).put("week", week(day));
			for (String half : new String[] { "am", "pm" }) {
				JSONArray free = new JSONArray();
				for (JSONObject s : slots) {
					if (s.getString("date").equals(day.toString()) && s.getString("half").equals(half)) {
						free.put(new JSONObject(s, new String[] { "regId", "timeNum" }));
					}
				}
				o.put(half, free);
			}
			days.put(o);
		}
		JSONObject flag = new JSONObject().put("regType", regType(d)).put("teleAsk", 0)
				.put("teleType", d.getInt("teleType"));
		return Reply.ok("", new JSONObject().put("flag", flag).put("source", days));
	}

	/** docId (and the names the app sends): the doctor joins the user's saved doctors. */
	Reply saveDoctor(Request r, JSONObject user) throws Exception {
		JSONObject d = find("doctors", "dId", r.get("docId"));
		if (d == null) {
			return Reply.fail(Backend.FAIL, "没有找到该医生");
		}
		JSONArray mine = store.listOf("favDoctors", user);
		for (int i = 0; i < mine.length(); i++) {
			if (mine.getJSONObject(i).getString("doctorID").equals(d.getString("dId"))) {
				return Reply.fail(Backend.FAIL, "您已收藏过该医生");
			}
		}
		JSONObject h = hospitalOf("dId", d.getString("dId"));
		JSONObject s = specOf(d.getString("dId"));
		JSONObject fav = new JSONObject().put("areaName", h.getString("areaName"))
				.put("hospitalName", h.getString("hName")).put("hospitalID", h.getString("hId"))
				.put("departmentName", s.getString("sName")).put("departmentID", s.getString("sId"))
				.put("doctorName", d.getString("dName")).put("doctorID", d.getString("dId")).put("docPhoto", "")
				.put("docPosition", d.getString("dPosition")).put("collectDocType", String.valueOf(d.getInt("type")));
		Store.prepend(mine, fav);
		return Reply.ok("收藏成功", null);
	}

	/** The user's past patients: count and list {name, id (ID card)}. */
	Reply patients(Request r, JSONObject user) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : all("patients")) {
			if (p.getString("userID").equals(user.getString("userID"))) {
				list.put(new JSONObject(p, new String[] { "name", "id" }));
			}
		}
		return Reply.ok("", new JSONObject().put("count", list.length()).put("list", list));
	}

	/**
	 * docId, regId (a free slot of that doctor), regName (the patient), paperId (ID card), attendCard
	 * (needed by 妇幼 hospitals), userPhone: the booking takes the slot; body RegNoteId.
	 */
	Reply book(Request r, JSONObject user) throws Exception {
		JSONObject d = find("doctors", "dId", r.get("docId"));
		JSONObject slot = null;
		for (JSONObject s : d == null ? new ArrayList<JSONObject>() : freeSlots(d)) {
			if (s.getString("regId").equals(r.get("regId"))) {
				slot = s;
			}
		}
		if (slot == null) {
			return Reply.fail(Backend.FAIL, "该号源已被预约，请选择其他时间");
		}
		JSONObject h = hospitalOf("dId", d.getString("dId"));
		if (r.get("regName").isEmpty() || !r.get("paperId").matches("\\d{15}|\\d{17}[\\dXx]")) {
			return Reply.fail(Backend.FAIL, "请填写就诊人姓名和身份证号码");
		}
		if (h.getString("hName").contains("妇幼") && r.get("attendCard").isEmpty()) {
			return Reply.fail(Backend.FAIL, "该医院预约需填写就诊卡号");
		}
		JSONArray bookings = store.seed.getJSONArray("bookings");
		String note;
		int n = bookings.length();
		do {
			note = "YY" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", ++n);
		} while (bookings.toString().contains("\"" + note + "\""));
		bookings.put(new JSONObject().put("userID", user.getString("userID")).put("regId", slot.getString("regId"))
				.put("RegNoteId", note).put("DocId", d.getString("dId")).put("DocName", d.getString("dName"))
				.put("HostName", h.getString("hName")).put("depName", specOf(d.getString("dId")).getString("sName"))
				.put("RegName", slot.getString("half").equals("am") ? "上午" : "下午").put("UserName", r.get("regName"))
				.put("paperId", r.get("paperId")).put("attendCard", r.get("attendCard"))
				.put("preDate", slot.getString("date")).put("sequence", slot.getString("sequence"))
				.put("waitTime", slot.getString("timeNum")));
		boolean known = false;
		for (JSONObject p : all("patients")) {
			known |= p.getString("userID").equals(user.getString("userID")) && p.getString("id").equals(r.get("paperId"));
		}
		if (!known) {
			order().getJSONArray("patients").put(new JSONObject().put("userID", user.getString("userID"))
					.put("name", r.get("regName")).put("id", r.get("paperId")));
		}
		return Reply.ok("预约成功", new JSONObject().put("RegNoteId", note));
	}

	/** 2 when a slot is free, 1 when the doctor has hours but every slot is taken, 0 without hours. */
	private int regType(JSONObject d) throws Exception {
		if (d.getInt("num") == 0 || d.getJSONArray("am").length() + d.getJSONArray("pm").length() == 0) {
			return 0;
		}
		return freeSlots(d).isEmpty() ? 1 : 2;
	}

	/**
	 * The doctor's slots in the days from tomorrow that no booking holds: regId "dId-yyyyMMdd-a1", its
	 * date, half ("am"/"pm"), sequence and timeNum (half-hour steps from 08:00 or 14:00).
	 */
	private List<JSONObject> freeSlots(JSONObject d) throws Exception {
		List<String> taken = new ArrayList<String>();
		JSONArray bookings = store.seed.getJSONArray("bookings");
		for (int i = 0; i < bookings.length(); i++) {
			taken.add(bookings.getJSONObject(i).optString("regId"));
		}
		List<JSONObject> free = new ArrayList<JSONObject>();
		for (int i = 1; i <= DAYS; i++) {
			LocalDate day = LocalDate.now().plusDays(i);
			for (String half : new String[] { "am", "pm" }) {
				if (!works(d.getJSONArray(half), week(day))) {
					continue;
				}
				LocalTime start = LocalTime.of(half.equals("am") ? 8 : 14, 0);
				for (int n = 1; n <= d.getInt("num"); n++) {
					String id = d.getString("dId") + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "-"
							+ half.charAt(0) + n;
					if (!taken.contains(id)) {
						free.add(new JSONObject().put("regId", id).put("date", day.toString()).put("half", half)
								.put("sequence", String.valueOf(n)).put("timeNum", start.plusMinutes(30 * (n - 1)).toString()));
					}
				}
			}
		}
		return free;
	}

	private static boolean works(JSONArray weekdays, int week) throws Exception {
		for (int i = 0; i < weekdays.length(); i++) {
			if (weekdays.getInt(i) == week) {
				return true;
			}
		}
		return false;
	}

	/** Calendar's day of the week: 1 Sunday ... 7 Saturday. */
	private static int week(LocalDate day) {
		return day.getDayOfWeek().getValue() % 7 + 1;
	}

	private static JSONObject city(JSONObject c) throws Exception {
		return new JSONObject(c, new String[] { "areaid", "areaname" });
	}

	private JSONObject order() throws Exception {
		return store.seed.getJSONObject("order");
	}

	/** The order's hospitals, or all departments ("specs") or all doctors ("doctors") in them; or a named list. */
	private List<JSONObject> all(String what) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (what.equals("patients")) {
			JSONArray p = order().getJSONArray("patients");
			for (int i = 0; i < p.length(); i++) {
				out.add(p.getJSONObject(i));
			}
			return out;
		}
		JSONArray hs = order().getJSONArray("hospitals");
		for (int i = 0; i < hs.length(); i++) {
			JSONObject h = hs.getJSONObject(i);
			if (what.equals("hospitals")) {
				out.add(h);
				continue;
			}
			JSONArray specs = h.getJSONArray("specs");
			for (int j = 0; j < specs.length(); j++) {
				JSONObject s = specs.getJSONObject(j);
				if (what.equals("specs")) {
					out.add(s);
					continue;
				}
				JSONArray docs = s.getJSONArray("doctors");
				for (int k = 0; k < docs.length(); k++) {
					out.add(docs.getJSONObject(k));
				}
			}
		}
		return out;
	}

	private JSONObject find(String what, String key, String id) throws Exception {
		for (JSONObject o : all(what)) {
			if (o.getString(key).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The hospital holding the department (key "sId") or the doctor (key "dId") with that id. */
	private JSONObject hospitalOf(String key, String id) throws Exception {
		for (JSONObject h : all("hospitals")) {
			JSONArray specs = h.getJSONArray("specs");
			for (int i = 0; i < specs.length(); i++) {
				JSONObject s = specs.getJSONObject(i);
				if (key.equals("sId") ? s.getString("sId").equals(id) : specOf(id) == s) {
					return h;
				}
			}
		}
		return null;
	}

	private JSONObject specOf(String doctorId) throws Exception {
		for (JSONObject s : all("specs")) {
			JSONArray docs = s.getJSONArray("doctors");
			for (int i = 0; i < docs.length(); i++) {
				if (docs.getJSONObject(i).getString("dId").equals(doctorId)) {
					return s;
				}
			}
		}
		return null;
	}
}
