/*
 * Stand-in for the app's server: questions to doctors (public list, asking with the free count or a
 * service package, answers, follow-ups, accepting), the experts and their consultation slots, the
 * users' service packages, and the health assessment (questionnaire, scoring, reports), computed from
 * the seed's questions, doctors, servicePackages, userPackages, questionnaire, assessLevels and the
 * run's state.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class AdvisoryApi {

	/** Free questions a user may ask a day (consultationType "1"). */
	static final int FREE_PER_DAY = 1;
	/** Follow-ups the asker has on a new question. */
	static final int LEAVE = 12;
	/** Service packages answer with this code on success. */
	static final int PACKAGE_OK = 10002;
	static final String VIP = "HEALTHBUTLER";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final Store store;
	private final JSONArray questions, doctors;
	/** mobile|serverCode|yyyy-MM -> services used that month. */
	private final Map<String, Integer> used = new HashMap<String, Integer>();

	AdvisoryApi(Backend b) throws Exception {
		store = b.store;
		questions = store.seed.getJSONArray("questions");
		doctors = store.seed.getJSONArray("doctors");
		b.api("/yewd/questions", this::questions);
		b.api("/yewd/quesInfo", this::question);
		b.userApi("/yewd/getAboutInfo", this::freeCount);
		b.userApi("/yewd/ask", this::ask);
		b.userApi("/yewd/answerAccept", this::accept);
		b.userApi("/yewd/addContinueQuestion", this::followUp);
		b.userApi("/yewd/answer", this::reply);
		b.api("/uploadFile/updateLoadImg", this::uploadBase64);
		b.api("/doctor/loadAdvisoryList", this::doctors);
		b.api("/doctor/loadAdvisoryConsult", this::slots);
		b.userApi("/packageInfo/getUserPackage", mine(this::userPackages));
		b.userApi("/packageInfo/getPackageServer", mine(this::packageServices));
		b.userApi("/packageInfo/setPackageServer", mine(this::useService));
		b.api("/estimate/loadAssessmentQues", this::questionnaire);
		b.api("/estimate/commitAssessmentQues", this::submitAssessment);
		b.userApi("/estimate/assessmentList", this::assessments);
	}

	// ---- questions ----

	/** page (1-based), rows: all questions, newest first; count = total. */
	Reply questions(Request r) throws Exception {
		JSONArray rows = new JSONArray();
		List<JSONObject> all = store.questions(null);
		for (JSONObject q : r.page(all, 10)) {
			JSONObject asker = store.userById(q.getString("userID"));
			rows.put(new JSONObject().put("questionID", q.getString("id")).put("userPhotoUrl", photo(asker))
					.put("questionTitle", q.getString("title")).put("answers", String.valueOf(q.getJSONArray("answers").length()))
					.put("hasAdviserAnswer", expertAnswered(q) ? "1" : "0").put("isHot", q.getString("hot"))
					.put("quesStatu", String.valueOf(q.getInt("state"))).put("askNickName", nick(asker))
					.put("askTime", q.getString("askTime")));
		}
		return Reply.ok("", new JSONObject().put("count", all.size()).put("question", rows));
	}

	/**
	 * questionId: the question, its images and answers with their follow-ups. The app knows itself by
	 * its sessionID, so the viewer's own entries carry the viewer's sessionID as user id.
	 */
	Reply question(Request r) throws Exception {
		JSONObject q = findQuestion(r.get("questionId"));
		if (q == null) {
			return Reply.fail(Backend.FAIL, "问题不存在");
		}
		JSONObject asker = store.userById(q.getString("userID"));
		JSONObject question = new JSONObject().put("questionInfo", q.getString("content")).put("nickName", nick(asker))
				.put("askTime", q.getString("askTime")).put("replyNum", String.valueOf(q.getJSONArray("answers").length()))
				.put("photoUrl", photo(asker)).put("questionState", q.getInt("state"))
				.put("askUid", uid(q.getString("userID"), r));
		JSONArray answers = new JSONArray();
		JSONArray list = q.getJSONArray("answers");
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			JSONObject doctor = doctor(a.optString("doctor"));
			JSONObject author = doctor != null ? null : store.userById(a.getString("userID"));
			JSONArray follow = new JSONArray();
			JSONArray fl = a.getJSONArray("follow");
			for (int j = 0; j < fl.length(); j++) {
				JSONObject f = fl.getJSONObject(j);
				JSONObject by = store.userById(f.getString("userID"));
				follow.put(new JSONObject().put("ansContent", f.getString("text")).put("ansTime", f.getString("time"))
						.put("ansFrom", f.getString("from")).put("nickName", nick(by)).put("userId", uid(f.getString("userID"), r))
						.put("photoUrl", photo(by)).put("quesType", f.getString("userID").equals(q.getString("userID")) ? "1" : "2")
						.put("attachList", f.getJSONArray("images")));
			}
			answers.put(new JSONObject().put("photoUrl", doctor != null ? doctor.getString("photo") : photo(author))
					.put("isAccept", a.getString("accepted")).put("isAdviserAnswer", doctor != null ? "1" : "0")
					.put("ansContent", a.getString("text")).put("ansTime", a.getString("time"))
					.put("origin", doctor != null ? doctor.getString("hospital") : "Android客户端").put("replyId", a.getString("id"))
					.put("answerNickName", doctor != null ? doctor.getString("name") : nick(author))
					.put("userId", doctor != null ? doctor.getString("id") : uid(a.getString("userID"), r)).put("continueList", follow));
		}
		return Reply.ok("", new JSONObject().put("nLeaveNum", q.getInt("leave")).put("question", question)
				.put("imgList", q.getJSONArray("images")).put("answers", answers));
	}

	/** Free questions the session user has left today. */
	Reply freeCount(Request r, JSONObject user) throws Exception {
		return Reply.ok("", new JSONObject().put("useCount", freeLeft(user)));
	}

	/**
	 * questionContents (2-500), questionTitle, consultationType ("1" free, else the package's
	 * picture-and-text service), imgParam: adds the session user's question.
	 */
	Reply ask(Request r, JSONObject user) throws Exception {
		String content = r.get("questionContents");
		if (content.length() < 2 || content.length() > 500) {
			return Reply.fail(Backend.FAIL, "请输入2-500字符的问题");
		}
		if (r.get("consultationType").equals("1")) {
			if (freeLeft(user) <= 0) {
				return Reply.fail(Backend.FAIL, "今天的免费提问次数已用完");
			}
		} else {
			JSONObject service = service(user, VIP, 1);
			if (service == null) {
				return Reply.fail(Backend.FAIL, "您还未开通健康管家套餐");
			}
			if (left(user, service) <= 0) {
				return Reply.fail(Backend.FAIL, "您的咨询次数已经用完");
			}
		}
		String title = r.get("questionTitle").isEmpty() ? content.substring(0, Math.min(24, content.length())) : r.get("questionTitle");
		questions.put(new JSONObject().put("id", String.valueOf(maxId(questions, "id") + 1)).put("userID", user.getString("userID"))
				.put("title", title).put("content", content).put("askTime", now()).put("hot", "0")
				.put("type", r.get("consultationType").equals("1") ? "1" : "2").put("state", 0).put("leave", LEAVE)
				.put("images", images(r.get("imgParam"))).put("answers", new JSONArray()));
		return Reply.ok("提问成功", null);
	}

	/** questionId, answerId: the asker accepts an answer; the question is then closed to answers. */
	Reply accept(Request r, JSONObject user) throws Exception {
		JSONObject q = findQuestion(r.get("questionId"));
		if (q == null || !q.getString("userID").equals(user.getString("userID"))) {
			return Reply.fail(Backend.FAIL, "只有提问者可以采纳回答");
		}
		JSONObject a = answer(q, r.get("answerId"));
		if (a == null) {
			return Reply.fail(Backend.FAIL, "回答不存在");
		}
		if (q.getInt("state") != 0) {
			return Reply.fail(Backend.FAIL, "问题已结束，无法采纳");
		}
		a.put("accepted", "1");
		q.put("state", 1);
		return Reply.ok("采纳成功", null);
	}

	/** questionId, replayId, answerContents (2-500), imgParam: the asker's follow-up under an answer. */
	Reply followUp(Request r, JSONObject user) throws Exception {
		JSONObject q = findQuestion(r.get("questionId"));
		if (q == null || !q.getString("userID").equals(user.getString("userID"))) {
			return Reply.fail(Backend.FAIL, "只有提问者可以追问");
		}
		String text = r.get("answerContents");
		if (text.length() < 2 || text.length() > 500) {
			return Reply.fail(Backend.FAIL, "请输入2-500字符");
		}
		return addFollow(q, r, user, text);
	}

	/**
	 * questionId, replayId (the answer replied to; none: a new answer), answerContents (1-500),
	 * imgParam: anyone's reply while the question is open; the asker's uses a follow-up.
	 */
	Reply reply(Request r, JSONObject user) throws Exception {
		JSONObject q = findQuestion(r.get("questionId"));
		String text = r.get("answerContents");
		if (q == null) {
			return Reply.fail(Backend.FAIL, "问题不存在");
		}
		if (text.isEmpty() || text.length() > 500) {
			return Reply.fail(Backend.FAIL, "请输入1-500字符");
		}
		if (!r.get("replayId").isEmpty()) {
			return addFollow(q, r, user, text);
		}
		if (q.getInt("state") != 0) {
			return Reply.fail(Backend.FAIL, "问题已关闭，无法回答！");
		}
		q.getJSONArray("answers").put(new JSONObject().put("id", String.valueOf(maxAnswerId() + 1))
				.put("userID", user.getString("userID")).put("text", text).put("time", now()).put("accepted", "0")
				.put("follow", new JSONArray()));
		return Reply.ok("回复成功", null);
	}

	private Reply addFollow(JSONObject q, Request r, JSONObject user, String text) throws Exception {
		JSONObject a = answer(q, r.get("replayId"));
		boolean asker = q.getString("userID").equals(user.getString("userID"));
		if (a == null) {
			return Reply.fail(Backend.FAIL, "回答不存在");
		}
		if (q.getInt("state") != 0) {
			return Reply.fail(Backend.FAIL, "问题已关闭，无法回答！");
		}
		if (asker && q.getInt("leave") <= 0) {
			return Reply.fail(Backend.FAIL, "您的追问次数已用完");
		}
		a.getJSONArray("follow").put(new JSONObject().put("userID", user.getString("userID")).put("text", text)
				.put("time", now()).put("from", "Android客户端").put("images", images(r.get("imgParam"))));
		if (asker) {
			q.put("leave", q.getInt("leave") - 1);
		}
		return Reply.ok("提交成功", null);
	}

	/** fileName, fileStr (Base64): stores the image; body.url is where it is served. */
	Reply uploadBase64(Request r) throws Exception {
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(r.get("fileStr").getBytes(StandardCharsets.US_ASCII));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			return Reply.fail(Backend.FAIL, "没有上传文件");
		}
		return Reply.ok("上传成功", new JSONObject().put("url", store.upload("temp_", r.get("fileName"), data)));
	}

	// ---- experts ----

	/** page, rows: the experts; ISONDUTY "1" while one of today's slots is running. */
	Reply doctors(Request r) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < doctors.length(); i++) {
			all.add(doctors.getJSONObject(i));
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : r.page(all, 10)) {
			boolean onDuty = false;
			for (String[] s : slotsOn(d, LocalDate.now())) {
				LocalTime t = LocalTime.now();
				onDuty |= !t.isBefore(LocalTime.parse(s[0])) && t.isBefore(LocalTime.parse(s[1]));
			}
			list.put(new JSONObject().put("USER_ID", d.getString("id")).put("PER_NAME", d.getString("name"))
					.put("PER_SPACIL", d.getString("spec")).put("PER_REAL_PHOTO", d.getString("photo"))
					.put("PER_PER_REAL_PHOTO", "").put("PER_POSITION", d.getString("title"))
					.put("ISONDUTY", onDuty ? "1" : "0").put("HOS_NAME", d.getString("hospital"))
					.put("DEPARTMENT", d.getString("dept")));
		}
		int rows = r.rows(10);
		return Reply.ok("", new JSONObject().put("pageInfo", new JSONObject().put("pageCount", (all.size() + rows - 1) / rows)
				.put("totalRows", all.size())).put("list", list));
	}

	/** doctorId, dateStr (yyyy-MM-dd, today .. today+6): that day's consultation slots. */
	Reply slots(Request r) throws Exception {
		JSONObject d = doctor(r.get("doctorId"));
		if (d == null) {
			return Reply.fail(Backend.FAIL, "医生不存在");
		}
		LocalDate day;
		try {
			day = LocalDate.parse(r.get("dateStr"));
		} catch (Exception e) {
			return Reply.fail(Backend.FAIL, "日期格式错误");
		}
		JSONArray list = new JSONArray();
		long ahead = -Store.daysSince(day.toString());
		if (ahead >= 0 && ahead <= 6) {
			for (String[] s : slotsOn(d, day)) {
				list.put(new JSONObject().put("DOC_ID", d.getString("id")).put("PLAN_DATE", day.toString())
						.put("START_TIME", s[0]).put("END_TIME", s[1]));
			}
		}
		return Reply.ok("", new JSONObject().put("list", list));
	}

	// ---- service packages ----

	/** mobile (the session user's): the packages the user has. */
	Reply userPackages(Request r, JSONObject user) throws Exception {
		JSONArray owned = store.packagesOf(user);
		JSONArray body = new JSONArray();
		for (int i = 0; i < owned.length(); i++) {
			JSONObject p = owned.getJSONObject(i);
			body.put(new JSONObject().put("packageCode", p.getString("packageCode")).put("insertDt", p.getString("insertDt"))
					.put("packageName", store.seed.getJSONObject("servicePackages").getJSONObject(p.getString("packageCode")).getString("name")));
		}
		return Reply.packet(PACKAGE_OK, "", body);
	}

	/** mobile, packageCode, insdate: the package's services (phone, then picture and text), left this month. */
	Reply packageServices(Request r, JSONObject user) throws Exception {
		JSONArray obj = new JSONArray();
		for (int i = 0; service(user, r.get("packageCode"), i) != null; i++) {
			JSONObject s = service(user, r.get("packageCode"), i);
			obj.put(new JSONObject().put("serverCode", s.getString("serverCode")).put("serverName", s.getString("name"))
					.put("totalNum", String.valueOf(s.getInt("totalNum"))).put("serverNum", String.valueOf(left(user, s))));
		}
		return Reply.packet(PACKAGE_OK, "", new JSONObject().put("obj", obj));
	}

	/** mobile, serverCode: uses one of the service's times this month. */
	Reply useService(Request r, JSONObject user) throws Exception {
		JSONArray owned = store.packagesOf(user);
		for (int p = 0; p < owned.length(); p++) {
			String code = owned.getJSONObject(p).getString("packageCode");
			for (int i = 0; service(user, code, i) != null; i++) {
				JSONObject s = service(user, code, i);
				if (s.getString("serverCode").equals(r.get("serverCode"))) {
					if (left(user, s) <= 0) {
						return Reply.fail(Backend.FAIL, "您的咨询次数已经用完");
					}
					used.merge(usedKey(user, s), 1, Integer::sum);
					return Reply.packet(PACKAGE_OK, "", new JSONObject().put("serverNum", String.valueOf(left(user, s))));
				}
			}
		}
		return Reply.fail(Backend.FAIL, "没有这项服务");
	}

	// ---- assessment ----

	/** The questionnaire: [{ques, items}], showSeq from 1 in seed order. */
	Reply questionnaire(Request r) throws Exception {
		JSONArray seed = store.seed.getJSONArray("questionnaire");
		JSONArray body = new JSONArray();
		for (int i = 0; i < seed.length(); i++) {
			JSONObject q = seed.getJSONObject(i);
			JSONArray items = new JSONArray();
			JSONArray list = q.getJSONArray("items");
			for (int j = 0; j < list.length(); j++) {
				JSONArray it = list.getJSONArray(j);
				items.put(new JSONObject().put("item", it.getString(0)).put("value", it.getString(1)).put("jump", it.getInt(2))
						.put("itemId", q.getString("qid") + "-" + (j + 1)).put("qid", q.getString("qid"))
						.put("tie", q.optInt("tie", -1) == j ? 1 : 0));
			}
			body.put(new JSONObject().put("items", items).put("ques", new JSONObject().put("qid", q.getString("qid"))
					.put("showSeq", i + 1).put("itemType", q.getInt("type")).put("con", q.getString("con"))
					.put("help", q.optString("help")).put("isNeed", q.optInt("need", 1)).put("goTo", q.optInt("goTo", i + 2))
					.put("isAnswer", 0).put("realValue", "").put("quesType", 1)));
		}
		return Reply.ok("", body);
	}

	/**
	 * paramStr ([{qid, code, value, itemType}]), type ("1" the session user's, "2" a visitor's): scores
	 * the answers (chosen items' points, BMI, age) into a level 0-5 and keeps the report.
	 */
	Reply submitAssessment(Request r) throws Exception {
		JSONObject user = r.user();
		if (user == null && !r.get("type").equals("2")) {
			return Reply.relogin();
		}
		JSONArray answers;
		try {
			answers = new JSONArray(r.get("paramStr"));
		} catch (Exception e) {
			return Reply.fail(Backend.FAIL, "答案格式错误");
		}
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < answers.length(); i++) {
			values.put(answers.getJSONObject(i).optString("qid"), answers.getJSONObject(i).optString("value"));
		}
		JSONArray seed = store.seed.getJSONArray("questionnaire");
		int score = 0;
		for (int i = 0; i < seed.length(); i++) {
			JSONObject q = seed.getJSONObject(i);
			String v = values.get(q.getString("qid"));
			if (v == null && i < 4) {
				return Reply.fail(Backend.FAIL, "请完成性别、出生日期、身高和体重");
			}
			JSONArray items = q.getJSONArray("items");
			for (int j = 0; v != null && j < items.length(); j++) {
				if (("," + v + ",").contains("," + items.getJSONArray(j).getString(1) + ",") && !items.getJSONArray(j).getString(1).isEmpty()) {
					score += items.getJSONArray(j).getInt(3);
				}
			}
		}
		try {
			double h = Double.parseDouble(values.get(seed.getJSONObject(2).getString("qid"))) / 100;
			double bmi = Double.parseDouble(values.get(seed.getJSONObject(3).getString("qid"))) / (h * h);
			int age = LocalDate.now().getYear() - LocalDate.parse(values.get(seed.getJSONObject(1).getString("qid"))).getYear();
			score += (bmi >= 28 ? 2 : bmi >= 24 ? 1 : 0) + (age >= 60 ? 2 : age >= 45 ? 1 : 0);
		} catch (Exception e) {
			return Reply.fail(Backend.FAIL, "身高、体重或出生日期有误");
		}
		int level = Math.min(5, score / 2);
		String info = store.seed.getJSONArray("assessLevels").getJSONObject(level).getString("info");
		String id;
		JSONObject a = new JSONObject().put("date", Store.today()).put("indicators", level).put("userInfo", info)
				.put("score", score).put("answers", answers);
		if (user != null) {
			JSONArray list = user.getJSONArray("assessments");
			id = user.getString("userID") + "-" + (list.length() + 1);
			list.put(a.put("instanceId", id));
		} else {
			id = "v-" + (store.visitorAssessments.size() + 1);
			store.visitorAssessments.put(id, a.put("instanceId", id));
		}
		store.assessedCount++;
		return Reply.ok("评估完成", new JSONObject().put("instanceId", id).put("indicators", String.valueOf(level))
				.put("userInfo", info).put("nickName", user == null ? "" : user.getString("userNichen"))
				.put("sex", "2".equals(values.get(seed.getJSONObject(0).getString("qid"))) ? 1 : 0));
	}

	/** The session user's reports, oldest first. */
	Reply assessments(Request r, JSONObject user) throws Exception {
		JSONArray list = user.getJSONArray("assessments");
		JSONArray body = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			String level = store.seed.getJSONArray("assessLevels").getJSONObject(a.getInt("indicators")).getString("name");
			body.put(new JSONObject().put("insertDt", a.getString("date")).put("content", "慢病风险等级：" + level)
					.put("instanceId", a.getString("instanceId")).put("memberId", user.getString("userID"))
					.put("score", String.valueOf(a.optInt("score"))).put("show_seq", String.valueOf(i + 1)));
		}
		return Reply.ok("", body);
	}

	// ---- helpers ----

	private JSONObject findQuestion(String id) throws Exception {
		return Store.find(questions, "id", id);
	}

	private static JSONObject answer(JSONObject q, String id) throws Exception {
		return Store.find(q.getJSONArray("answers"), "id", id);
	}

	private int maxAnswerId() throws Exception {
		int max = 0;
		for (int i = 0; i < questions.length(); i++) {
			max = Math.max(max, maxId(questions.getJSONObject(i).getJSONArray("answers"), "id"));
		}
		return max;
	}

	private static int maxId(JSONArray list, String key) throws Exception {
		int max = 0;
		for (int i = 0; i < list.length(); i++) {
			max = Math.max(max, Integer.parseInt(list.getJSONObject(i).getString(key)));
		}
		return max;
	}

	private boolean expertAnswered(JSONObject q) throws Exception {
		JSONArray list = q.getJSONArray("answers");
		for (int i = 0; i < list.length(); i++) {
			if (doctor(list.getJSONObject(i).optString("doctor")) != null) {
				return true;
			}
		}
		return false;
	}

	private JSONObject doctor(String id) throws Exception {
		return Store.find(doctors, "id", id);
	}

	/** The doctor's slots on that day: {start, end}. */
	private static List<String[]> slotsOn(JSONObject d, LocalDate day) throws Exception {
		List<String[]> out = new ArrayList<String[]>();
		JSONArray list = d.getJSONArray("slots");
		for (int i = 0; i < list.length(); i++) {
			JSONArray s = list.getJSONArray(i);
			if (s.getString(0).contains(String.valueOf(day.getDayOfWeek().getValue()))) {
				out.add(new String[] { s.getString(1), s.getString(2) });
			}
		}
		return out;
	}

	private static String nick(JSONObject user) {
		return user == null ? "网友" : user.optString("userNichen");
	}

	private static String photo(JSONObject user) {
		return user == null ? "" : user.optString("userPhotoUrl");
	}

	/** A user id as the viewer's app sees it: its own sessionID for the viewer, else the user id. */
	private static String uid(String userID, Request r) throws Exception {
		JSONObject viewer = r.user();
		return viewer != null && viewer.getString("userID").equals(userID) ? r.get("sessionID") : userID;
	}

	private int freeLeft(JSONObject user) throws Exception {
		int asked = 0;
		for (JSONObject q : store.questions(user.getString("userID"))) {
			if (q.getString("type").equals("1") && q.getString("askTime").startsWith(Store.today())) {
				asked++;
			}
		}
		return Math.max(0, FREE_PER_DAY - asked);
	}

	/** imgParam: "" or [{attUrl, isPrivate (0/1, number or text)}], at most 3 kept. */
	private static JSONArray images(String param) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray in = param.isEmpty() ? new JSONArray() : new JSONArray(param);
		for (int i = 0; i < in.length() && i < 3; i++) {
			out.put(new JSONObject().put("attUrl", in.getJSONObject(i).getString("attUrl"))
					.put("isPrivate", String.valueOf(in.getJSONObject(i).optInt("isPrivate"))));
		}
		return out;
	}

	/** The package endpoints name the session's user by mobile too: another mobile is not the session's. */
	private static Backend.UserEndpoint mine(Backend.UserEndpoint e) {
		return (r, user) -> user.getString("userMobilePhone").equals(r.get("mobile")) ? e.handle(r, user) : Reply.relogin();
	}

	/** Service i of the package, when the user has that package; else null. */
	private JSONObject service(JSONObject user, String packageCode, int i) throws Exception {
		JSONArray owned = store.packagesOf(user);
		for (int p = 0; p < owned.length(); p++) {
			if (owned.getJSONObject(p).getString("packageCode").equals(packageCode)) {
				JSONArray services = store.seed.getJSONObject("servicePackages").getJSONObject(packageCode).getJSONArray("services");
				return i < services.length() ? services.getJSONObject(i) : null;
			}
		}
		return null;
	}

	private int left(JSONObject user, JSONObject service) throws Exception {
		Integer n = used.get(usedKey(user, service));
		return service.getInt("totalNum") - (n == null ? 0 : n);
	}

	private static String usedKey(JSONObject user, JSONObject service) throws Exception {
		return user.getString("login") + "|" + service.getString("serverCode") + "|" + Store.today().substring(0, 7);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
