/*
 * Stand-in for the app's server: news (types, paged list by subscribed types, article, favourites) and
 * the personal centre (badges, photo, profile and health record, binding a mobile, my questions, saved
 * news and doctors, my bookings), computed from the seed and the run's state. A user's profile extras
 * live in the seed's "profiles" (by userID), saved news in "newsFav" and saved doctors in "favDoctors"
 * (by userID, newest first); bookings in "bookings" and questions in "questions" carry their userID.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class PersonApi {

	/** smsTypes value of a code sent for binding a mobile. */
	static final String BIND = "3";

	private final Store store;

	PersonApi(Backend b) {
		store = b.store;
		b.api("/info/loadNewsTypeList", this::newsTypes);
		b.api("/info/getNewsList", this::newsList);
		b.api("/info/getNewsCon", this::newsDetail);
		b.userApi("/info/collectNews", this::favNews);
		b.userApi("/info/getCollectNewsList", this::favNewsList);
		b.userApi("/info/delCollectNews", this::favNewsRemove);
		b.userApi("/userCenter/getMyLeyuan", this::center);
		b.userApi("/userCenter/updateLoadImg", this::head);
		b.userApi("/userCenter/userSaveEdit", this::saveEdit);
		b.userApi("/userCenter/healthArchives", this::health);
		b.userApi("/userCenter/checkBindingMobile", this::bindCode);
		b.userApi("/userCenter/bindingMobile", this::bind);
		b.userApi("/yewd/myAsk", this::myAsk);
		b.userApi("/yygh/collectDoctorList", this::favDoctors);
		b.userApi("/yygh/removeCollectDoctor", this::favDoctorRemove);
		b.userApi("/yygh/getOrderList", this::bookings);
		b.userApi("/yygh/cancelBook", this::cancelBooking);
	}

	Reply newsTypes(Request r) throws Exception {
		return Reply.ok("", store.seed.getJSONArray("newsTypes"));
	}

	/** page (1-based), rows, newsType ("id1,id2" or "" for all): newest first; count = all that match. */
	Reply newsList(Request r) throws Exception {
		List<String> types = r.get("newsType").isEmpty() ? null : Arrays.asList(r.get("newsType").split(","));
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray news = store.seed.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.getJSONObject(i);
			if (types == null || types.contains(n.getString("newsType"))) {
				found.add(n);
			}
		}
		Collections.sort(found, (a, b) -> b.optString("newsSendTime").compareTo(a.optString("newsSendTime")));
		JSONArray list = new JSONArray();
		for (JSONObject n : r.page(found, 10)) {
			list.put(row(n));
		}
		return Reply.ok("", new JSONObject().put("newsList", list).put("count", found.size()));
	}

	/** newsID: the article. */
	Reply newsDetail(Request r) throws Exception {
		JSONObject n = news(r.get("newsID"));
		if (n == null) {
			return Reply.fail(Backend.FAIL, "该资讯不存在");
		}
		return Reply.ok("", row(n).put("newsFrom", n.getString("newsFrom")).put("newsCon", n.getString("newsCon")));
	}

	/** newsID: saved for the session's user; the app shows resMsg unless resCode is 0. */
	Reply favNews(Request r, JSONObject user) throws Exception {
		if (news(r.get("newsID")) == null) {
			return Reply.fail(0, "该资讯不存在");
		}
		JSONArray favs = store.listOf("newsFav", user);
		if (indexOf(favs, r.get("newsID")) >= 0) {
			return Reply.ok("您已收藏过该资讯", null);
		}
		Store.prepend(favs, r.get("newsID"));
		return Reply.ok("收藏成功", null);
	}

	/** page, rows: the user's saved news, last saved first. */
	Reply favNewsList(Request r, JSONObject user) throws Exception {
		JSONArray favs = store.listOf("newsFav", user);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < favs.length(); i++) {
			JSONObject n = news(favs.getString(i));
			if (n != null) {
				found.add(n);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject n : r.page(found, 10)) {
			list.put(row(n));
		}
		return Reply.ok("", new JSONObject().put("list", list));
	}

	/** newsId (so spelled by the app). */
	Reply favNewsRemove(Request r, JSONObject user) throws Exception {
		JSONArray favs = store.listOf("newsFav", user);
		int i = indexOf(favs, r.get("newsId"));
		if (i < 0) {
			return Reply.fail(Backend.FAIL, "该资讯不在您的收藏中");
		}
		favs.remove(i);
		return Reply.ok("删除成功", null);
	}

	/**
	 * Badges: answer = the user's questions that have answers, collect = saved news and doctors,
	 * credits = the user's assessments.
	 */
	Reply center(Request r, JSONObject user) throws Exception {
		int answered = 0;
		for (JSONObject q : store.questions(user.getString("userID"))) {
			answered += q.getJSONArray("answers").length() > 0 ? 1 : 0;
		}
		int collect = store.listOf("newsFav", user).length() + store.listOf("favDoctors", user).length();
		return Reply.ok("", new JSONObject().put("answer", answered).put("collect", collect)
				.put("credits", user.getJSONArray("assessments").length()));
	}

	/** url: a key the file uploader gave; it becomes the user's photo. */
	Reply head(Request r, JSONObject user) throws Exception {
		String url = r.get("url");
		if (!store.uploaded(url)) {
			return Reply.fail(Backend.FAIL, "头像图片不存在，请重新上传");
		}
		user.put("userPhotoUrl", url);
		return Reply.ok("修改成功", new JSONObject().put("headImgUrl", url));
	}

	/**
	 * type "1": nickName (2-15 letters, digits or CJK), email (valid or ""), signature (up to 40);
	 * type "2": sex ("0", "1" or ""), birthday (yyyy-M-d or ""), height and weight (whole numbers).
	 */
	Reply saveEdit(Request r, JSONObject user) throws Exception {
		JSONObject profile = profile(user);
		if (r.get("type").equals("1")) {
			if (!r.get("nickName").matches("[\u4e00-\u9fa5a-zA-Z0-9]{2,15}")) {
				return Reply.fail(Backend.FAIL, "昵称须为2-15个字母、数字或者汉字");
			}
			if (!r.get("email").isEmpty() && !r.get("email").matches("[\\w.\\-]+@[\\w\\-]+(\\.[a-zA-Z]+){1,2}")) {
				return Reply.fail(Backend.FAIL, "邮箱格式有误");
			}
			if (r.get("signature").length() > 40) {
				return Reply.fail(Backend.FAIL, "座右铭需在40字以内");
			}
			user.put("userNichen", r.get("nickName")).put("userSimpleIntro", r.get("signature"));
			profile.put("email", r.get("email"));
			return Reply.ok("保存成功", null);
		}
		if (r.get("type").equals("2")) {
			if (!r.get("sex").matches("[01]?") || !r.get("birthday").matches("(\\d{4}-\\d{1,2}-\\d{1,2})?")
					|| !r.get("height").matches("\\d{0,3}") || !r.get("weight").matches("\\d{0,3}")) {
				return Reply.fail(Backend.FAIL, "健康档案数据有误");
			}
			user.put("userSex", r.get("sex"));
			profile.put("birthday", r.get("birthday")).put("height", r.get("height")).put("weight", r.get("weight"));
			return Reply.ok("保存成功", null);
		}
		return Reply.fail(Backend.FAIL, "未知的资料类型");
	}

	Reply health(Request r, JSONObject user) throws Exception {
		JSONObject profile = profile(user);
		return Reply.ok("", new JSONObject().put("sex", user.getString("userSex"))
				.put("birthday", profile.getString("birthday")).put("height", profile.getString("height"))
				.put("weight", profile.getString("weight")));
	}

	/** mobile: a code is sent to a number that no account uses yet. */
	Reply bindCode(Request r, JSONObject user) throws Exception {
		String mobile = r.get("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return Reply.fail(Backend.FAIL, "请输入正确的手机号");
		}
		if (store.users.containsKey(mobile)) {
			return Reply.fail(Backend.FAIL, "该手机号已被使用");
		}
		store.sendCode(mobile, BIND);
		return Reply.ok("验证码已发送", null);
	}

	/** mobile, smsValidCode: the account's mobile becomes the new number; it logs in as before. */
	Reply bind(Request r, JSONObject user) throws Exception {
		String mobile = r.get("mobile");
		if (!store.codeMatches(mobile, r.get("smsValidCode"), BIND)) {
			return Reply.fail(Backend.FAIL, "验证码错误");
		}
		if (store.users.containsKey(mobile)) {
			return Reply.fail(Backend.FAIL, "该手机号已被使用");
		}
		user.put("userMobilePhone", mobile);
		store.smsCodes.remove(mobile);
		return Reply.ok("绑定成功", null);
	}

	/** page, rows: the user's questions, newest first. */
	Reply myAsk(Request r, JSONObject user) throws Exception {
		List<JSONObject> mine = store.questions(user.getString("userID"));
		JSONArray rows = new JSONArray();
		for (JSONObject q : r.page(mine, 10)) {
			JSONArray answers = q.getJSONArray("answers");
			boolean expert = false;
			for (int i = 0; i < answers.length(); i++) {
				expert |= !answers.getJSONObject(i).optString("doctor").isEmpty();
			}
			rows.put(new JSONObject().put("questionId", q.getString("id"))
					.put("photoUrl", user.getString("userPhotoUrl")).put("questionInfo", q.getString("title"))
					.put("replyNum", String.valueOf(answers.length())).put("hasAdviserAns", expert ? "1" : "0")
					.put("nickName", user.getString("userNichen")).put("askTime", q.optString("askTime")));
		}
		return Reply.ok("", new JSONObject().put("pager", new JSONObject().put("totalRows", mine.size()))
				.put("rows", rows));
	}

	/** page, rows: the user's saved doctors. */
	Reply favDoctors(Request r, JSONObject user) throws Exception {
		JSONArray favs = store.listOf("favDoctors", user);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < favs.length(); i++) {
			all.add(favs.getJSONObject(i));
		}
		return Reply.ok("", new JSONObject().put("list", new JSONArray(r.page(all, 10))));
	}

	/** docId: the saved doctor with that doctorID. */
	Reply favDoctorRemove(Request r, JSONObject user) throws Exception {
		JSONArray favs = store.listOf("favDoctors", user);
		for (int i = 0; i < favs.length(); i++) {
			if (favs.getJSONObject(i).getString("doctorID").equals(r.get("docId"))) {
				favs.remove(i);
				return Reply.ok("删除成功", null);
			}
		}
		return Reply.fail(Backend.FAIL, "该医生不在您的收藏中");
	}

	/** myRegTp "1": the user's bookings, soonest first. */
	Reply bookings(Request r, JSONObject user) throws Exception {
		if (!r.get("myRegTp").equals("1")) {
			return Reply.fail(Backend.FAIL, "未知的预约类型");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray all = store.seed.getJSONArray("bookings");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userID").equals(user.getString("userID"))) {
				mine.add(all.getJSONObject(i));
			}
		}
		Collections.sort(mine, (a, b) -> a.optString("preDate").compareTo(b.optString("preDate")));
		JSONArray list = new JSONArray();
		for (JSONObject b : mine) {
			JSONObject row = new JSONObject();
			for (String k : new String[] { "DocId", "DocName", "HostName", "RegName", "RegNoteId", "UserName",
					"depName", "paperId", "preDate", "sequence", "waitTime" }) {
				row.put(k, b.optString(k));
			}
			list.put(row);
		}
		return Reply.ok("", new JSONObject().put("list", list));
	}

	/** regId (the RegNoteId): the user's booking is cancelled. */
	Reply cancelBooking(Request r, JSONObject user) throws Exception {
		JSONArray all = store.seed.getJSONArray("bookings");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.optString("RegNoteId").equals(r.get("regId")) && b.getString("userID").equals(user.getString("userID"))) {
				all.remove(i);
				return Reply.ok("退约成功", null);
			}
		}
		return Reply.fail(Backend.FAIL, "没有找到该预约");
	}

	private JSONObject news(String id) throws Exception {
		return Store.find(store.seed.getJSONArray("news"), "newsID", id);
	}

	/** The fields of a news row in the lists. */
	private static JSONObject row(JSONObject n) throws Exception {
		return new JSONObject().put("newsID", n.getString("newsID")).put("newsTitle", n.getString("newsTitle"))
				.put("newsIntroduce", n.getString("newsIntroduce")).put("newsPhotoUrl", n.getString("newsPhotoUrl"))
				.put("newsSendTime", n.getString("newsSendTime"));
	}

	/** The user's profile extras (email, birthday, height, weight); a new account's are blank, height and weight 0. */
	private JSONObject profile(JSONObject user) throws Exception {
		JSONObject profiles = store.seed.getJSONObject("profiles");
		if (!profiles.has(user.getString("userID"))) {
			profiles.put(user.getString("userID"), new JSONObject().put("email", "").put("birthday", "")
					.put("height", "0").put("weight", "0"));
		}
		return profiles.getJSONObject(user.getString("userID"));
	}

	private static int indexOf(JSONArray a, String v) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(v)) {
				return i;
			}
		}
		return -1;
	}
}
