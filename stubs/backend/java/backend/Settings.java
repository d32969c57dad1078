/*
 * Stand-in for the app's server: settings and services: the user's push switches, changing the
 * password, the fee packages and their orders (an order stays unpaid: there is no payment here), the
 * free service a push offers (claimed once per user), and
 * a stand-in for the weibo sign-in services (Sina, Tencent): an authorize page whose "授权" link
 * goes to the app's redirect address with a code, and a token address that trades the code for a
 * token. Seed: stubs/backend/settings.json.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Reply;

class Settings {

	private final Store store;
	private final JSONObject seed;
	/** userID -> push switches (code -> 0/1). */
	private final Map<String, JSONObject> reminds = new ConcurrentHashMap<String, JSONObject>();
	/** userID -> orders {packageCode, date, state}. */
	private final Map<String, List<JSONObject>> orders = new ConcurrentHashMap<String, List<JSONObject>>();
	/** userIDs that claimed the service a push offers (its url names the user). */
	private final Set<String> claims = ConcurrentHashMap.newKeySet();
	/** weibo code -> {service, redirect, used}. */
	private final Map<String, JSONObject> codes = new ConcurrentHashMap<String, JSONObject>();

	Settings(Backend b) throws Exception {
		store = b.store;
		seed = store.read("settings.json");
		b.userApi("/info/getRemind", this::remind);
		b.userApi("/info/setRemind", this::saveRemind);
		b.userApi("/member/mobileUpdatePwd", this::changePwd);
		b.api("/server/loadFeePackageList", this::feePackages);
		b.userApi("/server/buyServer", this::buy);
		b.route("/mobile/push/claim", this::claim, false);
		for (String service : new String[] { "sina", "tencent" }) {
			b.route("/weibo/" + service + "/oauth2/authorize", r -> authorize(r, service), false);
			b.route("/weibo/" + service + "/oauth2/access_token", r -> token(r, service), false);
		}
	}

	// ---- push switches ----

	private JSONObject switches(JSONObject user) throws Exception {
		String id = user.getString("userID");
		JSONObject s = reminds.get(id);
		if (s == null) {
			s = new JSONObject(seed.getJSONObject("remind").toString());
			reminds.put(id, s);
		}
		return s;
	}

	/** The user's switches: {remind: [{isValid, doctorAnswer, bestAnswer, news, assessment}]}. */
	Reply remind(Request r, JSONObject user) throws Exception {
		return Reply.ok("", new JSONObject().put("remind", new JSONArray().put(switches(user))));
	}

	/** paramKey = [{code, value "0"/"1"}]: every code must be a known switch. */
	Reply saveRemind(Request r, JSONObject user) throws Exception {
		JSONArray list = r.array("paramKey");
		JSONObject s = new JSONObject(switches(user).toString());
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			String code = item.optString("code");
			String value = item.optString("value");
			if (!s.has(code) || !value.matches("[01]")) {
				return Reply.fail(Backend.FAIL, "设置有误：" + code);
			}
			s.put(code, Integer.parseInt(value));
		}
		reminds.put(user.getString("userID"), s);
		return Reply.ok("保存成功", null);
	}

	// ---- password ----

	/** oldPassword, newPassword (both MD5): the old one must match; the new one logs in from now on. */
	Reply changePwd(Request r, JSONObject user) throws Exception {
		if (!user.getString("password").equalsIgnoreCase(r.get("oldPassword"))) {
			return Reply.fail(Backend.FAIL, "原密码错误");
		}
		if (r.get("newPassword").isEmpty()) {
			return Reply.fail(Backend.FAIL, "新密码不能为空");
		}
		user.put("password", r.get("newPassword"));
		return Reply.ok("密码修改成功", null);
	}

	// ---- fee packages ----

	/** The packages on offer: {list: [{packageCode, packageName, price, packageDesc}]}. */
	Reply feePackages(Request r) throws Exception {
		return Reply.ok("", new JSONObject().put("list", seed.getJSONArray("feePackages")));
	}

	/** mobile (the session's user), packageCode: records an unpaid order, once per package. */
	Reply buy(Request r, JSONObject user) throws Exception {
		if (!user.getString("userMobilePhone").equals(r.get("mobile"))) {
			return Reply.fail(Backend.FAIL, "手机号与登录用户不符");
		}
		String code = r.get("packageCode");
		JSONObject pkg = null;
		JSONArray offer = seed.getJSONArray("feePackages");
		for (int i = 0; i < offer.length(); i++) {
			if (offer.getJSONObject(i).getString("packageCode").equals(code)) {
				pkg = offer.getJSONObject(i);
			}
		}
		if (pkg == null) {
			return Reply.fail(Backend.FAIL, "没有这个套餐");
		}
		JSONArray owned = store.packagesOf(user);
		for (int i = 0; i < owned.length(); i++) {
			if (owned.getJSONObject(i).getString("packageCode").equals(code)) {
				return Reply.fail(Backend.FAIL, "您已开通" + pkg.getString("packageName"));
			}
		}
		List<JSONObject> mine = orders.computeIfAbsent(user.getString("userID"), k -> new ArrayList<JSONObject>());
		synchronized (mine) {
			for (JSONObject o : mine) {
				if (o.getString("packageCode").equals(code) && o.getString("state").equals("unpaid")) {
					return Reply.fail(Backend.FAIL, "您已申请" + pkg.getString("packageName") + "，尚未付款");
				}
			}
			mine.add(new JSONObject().put("packageCode", code).put("date", Store.today()).put("state", "unpaid"));
		}
		return Reply.ok("已提交" + pkg.getString("packageName") + "订购申请，请付款" + pkg.getString("price") + "元后开通", null);
	}

	/**
	 * userID (in the url a push of busi_type 5 carries): the free service that push offers, claimed once
	 * per user; a later claim fails. The claim is only recorded: it grants no service package.
	 */
	Reply claim(Request r) throws Exception {
		if (r.get("userID").isEmpty() || !claims.add(r.get("userID"))) {
			return Reply.fail(Backend.FAIL, "已领取");
		}
		return Reply.ok("领取成功", null);
	}

	// ---- weibo sign-in stand-in ----

	private JSONObject app(String service) throws Exception {
		return seed.getJSONObject("weibo").getJSONObject(service);
	}

	/**
	 * client_id, response_type=code, redirect_uri: the sign-in page of the service's account; its
	 * "授权" link is redirect_uri?code=... (Tencent adds openid and openkey), "取消" carries an error.
	 */
	Reply authorize(Request r, String service) throws Exception {
		JSONObject app = app(service);
		String redirect = r.get("redirect_uri");
		if (!app.getString("clientId").equals(r.get("client_id")) || !r.get("response_type").equals("code")
				|| redirect.isEmpty()) {
			return Reply.html(app.getString("name") + "授权失败", "<p>应用未注册或参数有误</p>");
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, new JSONObject().put("service", service).put("redirect", redirect).put("used", false));
		String link = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
		if (service.equals("tencent")) {
			link += "&openid=" + app.getString("openid") + "&openkey=" + UUID.randomUUID().toString().replace("-", "");
		}
		String cancel = redirect + (redirect.contains("?") ? "&" : "?") + "error=access_denied&error_code=21330";
		return Reply.html(app.getString("name") + "登录授权", "<p>" + app.getString("nick") + "</p>"
				+ "<p><a id=\"authorize\" href=\"" + link + "\">授权</a></p><p><a id=\"cancel\" href=\"" + cancel
				+ "\">取消</a></p>");
	}

	/**
	 * client_id, client_secret, grant_type=authorization_code, redirect_uri, code (once): Sina answers
	 * JSON {access_token, remind_in, expires_in, uid}; Tencent a form access_token=..&expires_in=..
	 * &refresh_token=..&openid=..&name=... Errors: HTTP 400 {error, error_code}.
	 */
	Reply token(Request r, String service) throws Exception {
		JSONObject app = app(service);
		JSONObject grant = codes.get(r.get("code"));
		if (!app.getString("clientId").equals(r.get("client_id"))
				|| !app.getString("clientSecret").equals(r.get("client_secret"))) {
			return oauthError(21324, "invalid_client");
		}
		if (!r.get("grant_type").equals("authorization_code")) {
			return oauthError(21328, "unsupported_grant_type");
		}
		synchronized (codes) {
			if (grant == null || !grant.getString("service").equals(service) || grant.getBoolean("used")) {
				return oauthError(21325, "invalid_grant");
			}
			if (!grant.getString("redirect").equals(r.get("redirect_uri"))) {
				return oauthError(21322, "redirect_uri_mismatch");
			}
			grant.put("used", true);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		String expires = String.valueOf(app.getLong("expiresIn"));
		if (service.equals("sina")) {
			return Reply.json(200, new JSONObject().put("access_token", token).put("remind_in", expires)
					.put("expires_in", expires).put("uid", app.getString("uid")));
		}
		String form = "access_token=" + token + "&expires_in=" + expires + "&refresh_token="
				+ UUID.randomUUID().toString().replace("-", "") + "&openid=" + app.getString("openid") + "&name="
				+ app.getString("uid");
		return new Reply(200, "text/plain;charset=UTF-8", form.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply oauthError(int code, String error) throws Exception {
		return Reply.json(400, new JSONObject().put("error", error).put("error_code", code));
	}
}
