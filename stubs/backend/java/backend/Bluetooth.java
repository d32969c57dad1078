/*
 * Stand-in for the app's server: the measuring screens' records (body fat, heart, blood oxygen, blood
 * sugar, blood pressure), with the seed users' earlier records from stubs/backend/bluetooth.json. An
 * added record is the next "last record" of its type and is in the history of each of its codes. (The
 * profile that the body-fat scale needs, healthArchives and userSaveEdit, is PersonApi's.)
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class Bluetooth {

	/** The codes of a record, by its type as the app numbers it: 1 fat, 2 heart, 3 oxygen, 4 sugar, 5 pressure. */
	static final String[][] CODES = { {},
			{ "height", "weight", "fat_percentage", "rate_muscle", "viscera_fat_percentage", "basal_metabolic_rate",
					"moisture_content", "bone_mass" },
			{ "heart_rate", "figure_file" }, { "blood_oxygen_degree", "pulse_frequency" }, { "blood_sugar" },
			{ "high_blood_pressure", "low_blood_pressure", "pulse" } };

	/** Sugar phases 1..7 as the app's label lists them; the ones before a meal are judged as fasting. */
	static final String[] PHASES = { "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前" };
	static final String[] SUGAR_ADVICE = { "血糖偏低，请及时补充糖分，经常出现低血糖请咨询医生。", "血糖正常，请保持良好的饮食和运动习惯。",
			"血糖偏高，建议控制饮食、适量运动并复测，必要时到医院检查。", "血糖过高，建议尽快到医院检查，在医生指导下控制血糖。" };

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Store store;
	/** user's mobile -> records in the order they were stored: {type, time, insertDt, phase, values}. */
	private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();

	Bluetooth(Backend b) throws Exception {
		store = b.store;
		JSONArray list = store.read("bluetooth.json").getJSONArray("records");
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			String time = LocalDate.now().minusDays(s.getInt("daysAgo")) + " " + s.getString("time");
			add(s.getString("user"), s.getInt("type"), time, time, s.optString("phase"), s.getJSONObject("values"));
		}
		b.userApi("/record/subHealthRecord", this::addRecord);
		b.userApi("/record/searchRecord", this::lastRecord);
		b.userApi("/record/getGraphsForParameters", this::history);
	}

	private void add(String mobile, int type, String time, String insertDt, String phase, JSONObject values)
			throws Exception {
		JSONObject rec = new JSONObject().put("type", type).put("time", time).put("insertDt", insertDt)
				.put("phase", phase).put("values", values);
		records.computeIfAbsent(mobile, k -> new ArrayList<JSONObject>()).add(rec);
	}

	private List<JSONObject> recordsOf(JSONObject user) throws Exception {
		List<JSONObject> list = records.get(user.getString("login"));
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	private static int type(Request r) {
		try {
			int t = Integer.parseInt(r.get("type"));
			return t >= 1 && t < CODES.length ? t : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * type, paramStr (a JSON array of readings: each code of the type, and date "yyyy-MM-dd HH:mm:ss";
	 * the heart's figure_file is the uploader's key for its samples), phase "1".."7" for sugar. Sugar is answered with the verdict on the reading, heart with its rate.
	 */
	Reply addRecord(Request r, JSONObject user) throws Exception {
		int type = type(r);
		if (type == 0) {
			return Reply.fail(Backend.FAIL, "未知的测量类型");
		}
		String phase = "";
		if (type == 4) {
			phase = r.get("phase");
			if (!phase.matches("[1-7]")) {
				return Reply.fail(Backend.FAIL, "请选择测量时段");
			}
		}
		JSONArray list = r.array("paramStr");
		if (list.length() == 0) {
			return Reply.fail(Backend.FAIL, "没有测量数据");
		}
		List<Object[]> readings = new ArrayList<Object[]>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			String time;
			try {
				time = LocalDateTime.parse(o.optString("date"), TIME).format(TIME);
			} catch (DateTimeParseException e) {
				return Reply.fail(Backend.FAIL, "测量时间有误");
			}
			JSONObject values = new JSONObject();
			for (String code : CODES[type]) {
				String v = o.has(code) ? String.valueOf(o.get(code)) : "";
				if (code.equals("figure_file") ? !store.uploaded(v) : !isNumber(v)) {
					return Reply.fail(Backend.FAIL, code.equals("figure_file") ? "心电图文件未上传" : "测量数据不完整");
				}
				values.put(code, v);
			}
			readings.add(new Object[] { time, values });
		}
		String now = LocalDateTime.now().format(TIME);
		JSONObject body = new JSONObject();
		for (Object[] reading : readings) {
			JSONObject values = (JSONObject) reading[1];
			add(user.getString("login"), type, (String) reading[0], now, phase, values);
			if (type == 4) {
				body = sugarVerdict(values.getString("blood_sugar"), Integer.parseInt(phase));
			} else if (type == 2) {
				body = new JSONObject().put("heart_rate", values.getString("heart_rate"));
			}
		}
		return Reply.ok("保存成功", body);
	}

	private static boolean isNumber(String v) {
		try {
			Double.parseDouble(v);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * color 1 low, 2 normal, 3 raised, 4 high; before a meal (fasting, before lunch or dinner) the
	 * bands end at 3.9 / 6.1 / 7.0 mmol/L, after a meal and at bedtime at 3.9 / 7.8 / 11.1.
	 */
	static JSONObject sugarVerdict(String sugar, int phase) throws Exception {
		double v = Double.parseDouble(sugar);
		boolean beforeMeal = phase == 1 || phase == 3 || phase == 5;
		int color;
		if (v < 3.9) {
			color = 1;
		} else if (beforeMeal ? v < 6.1 : v < 7.8) {
			color = 2;
		} else if (beforeMeal ? v < 7.0 : v <= 11.1) {
			color = 3;
		} else {
			color = 4;
		}
		String content = PHASES[phase - 1] + sugar + "mmol/L，" + SUGAR_ADVICE[color - 1];
		JSONObject verdict = new JSONObject().put("content", content).put("color", color);
		return new JSONObject().put("blood_sugar", sugar).put("Item", new JSONObject().put("blood_sugar", verdict));
	}

	/** type: the newest record of the type (by its time), every code "" when there is none; sugar adds its phase. */
	Reply lastRecord(Request r, JSONObject user) throws Exception {
		int type = type(r);
		if (type == 0) {
			return Reply.fail(Backend.FAIL, "未知的测量类型");
		}
		JSONObject last = null;
		for (JSONObject rec : recordsOf(user)) {
			if (rec.getInt("type") == type
					&& (last == null || rec.getString("time").compareTo(last.getString("time")) >= 0)) {
				last = rec;
			}
		}
		JSONObject body = new JSONObject();
		for (String code : CODES[type]) {
			body.put(code, last == null ? "" : last.getJSONObject("values").getString(code));
		}
		if (type == 4) {
			body.put("phase", last == null ? "" : last.getString("phase"));
		}
		return Reply.ok("", body);
	}

	/**
	 * startDt, endDt ("yyyy-MM-dd HH:mm:ss"), paramKey (a JSON array of {code}): per code, the readings
	 * in that time, oldest first: {time, value, insertDt, type}; type is the phase for blood_sugar, else
	 * empty (only sugar rows carry a meal phase).
	 */
	Reply history(Request r, JSONObject user) throws Exception {
		String start, end;
		try {
			start = LocalDateTime.parse(r.get("startDt"), TIME).format(TIME);
			end = LocalDateTime.parse(r.get("endDt"), TIME).format(TIME);
		} catch (DateTimeParseException e) {
			return Reply.fail(Backend.FAIL, "查询时间有误");
		}
		JSONArray keys = r.array("paramKey");
		List<JSONObject> mine = new ArrayList<JSONObject>(recordsOf(user));
		mine.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		JSONArray body = new JSONArray();
		for (int i = 0; i < keys.length(); i++) {
			String code = keys.getJSONObject(i).getString("code");
			JSONArray rows = new JSONArray();
			for (JSONObject rec : mine) {
				String time = rec.getString("time");
				JSONObject values = rec.getJSONObject("values");
				if (values.has(code) && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
					String t = code.equals("blood_sugar") ? rec.getString("phase") : "";
					rows.put(new JSONObject().put("time", time).put("value", values.getString(code))
							.put("insertDt", rec.getString("insertDt")).put("type", t));
				}
			}
			body.put(new JSONObject().put("code", code).put("list", rows));
		}
		return Reply.ok("", body);
	}
}
