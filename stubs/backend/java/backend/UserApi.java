/*
 * Stand-in for the app's server: accounts: login (sessions per device), SMS codes, registering and
 * resetting the password, all checked against and written to the Store.
 */
package backend;

import org.json.JSONObject;

import backend.Backend.Reply;

class UserApi {

	private final Store store;

	UserApi(Backend b) {
		store = b.store;
		b.api("/user/login", this::login);
		b.api("/user/sendMsg", this::sendSms);
		b.api("/user/checkMsg", this::checkSms);
		b.api("/user/reg", this::regist);
		b.api("/user/findPwd", this::resetPwd);
	}

	/** mobile, password (MD5 of the plain one), flag ("1" ends a session on another device). */
	Reply login(Request r) throws Exception {
		JSONObject user = store.users.get(r.get("mobile"));
		if (user == null || !user.getString("password").equalsIgnoreCase(r.get("password"))) {
			return withSession(Backend.FAIL, "手机号或密码错误", null, "");
		}
		if (!r.get("flag").equals("1") && store.loggedInElsewhere(user, r.get("dev"))) {
			return withSession(Backend.MULTI_LOGIN, "该账号已在其他设备登录", null, "");
		}
		String session = store.openSession(user, r.get("dev"));
		return withSession(Backend.OK, "登录成功", new JSONObject(user, Store.USER_FIELDS), session);
	}

	/** mobile, type ("1" register: the phone must be new; "2" find password: it must be known). */
	Reply sendSms(Request r) throws Exception {
		String mobile = r.get("mobile");
		String type = r.get("type").equals("2") ? "2" : "1";
		if (!mobile.matches("1\\d{10}")) {
			return Reply.fail(Backend.FAIL, "请输入正确的手机号");
		}
		if (type.equals("1") && store.users.containsKey(mobile)) {
			return Reply.fail(Backend.FAIL, "该手机号已注册");
		}
		if (type.equals("2") && !store.users.containsKey(mobile)) {
			return Reply.fail(Backend.FAIL, "该手机号尚未注册");
		}
		store.sendCode(mobile, type);
		return Reply.ok("验证码已发送", null);
	}

	/** mobile, smsValidCode. */
	Reply checkSms(Request r) throws Exception {
		if (!codeMatches(r, null)) {
			return Reply.fail(Backend.FAIL, "验证码错误");
		}
		return Reply.ok("验证成功", null);
	}

	/** mobile, smsValidCode (of a "1" code), password (MD5). */
	Reply regist(Request r) throws Exception {
		String mobile = r.get("mobile");
		if (!codeMatches(r, "1")) {
			return Reply.fail(Backend.FAIL, "验证码错误");
		}
		if (store.users.containsKey(mobile)) {
			return Reply.fail(Backend.FAIL, "该手机号已注册");
		}
		if (r.get("password").isEmpty()) {
			return Reply.fail(Backend.FAIL, "密码不能为空");
		}
		JSONObject user = store.addUser(mobile, r.get("password"));
		store.smsCodes.remove(mobile);
		return Reply.ok("注册成功", new JSONObject().put("userID", user.getString("userID")));
	}

	/** mobile, smsValidCode (of a "2" code), password (MD5). */
	Reply resetPwd(Request r) throws Exception {
		JSONObject user = store.users.get(r.get("mobile"));
		if (!codeMatches(r, "2") || user == null) {
			return Reply.fail(Backend.FAIL, "验证码错误");
		}
		if (r.get("password").isEmpty()) {
			return Reply.fail(Backend.FAIL, "密码不能为空");
		}
		user.put("password", r.get("password"));
		store.smsCodes.remove(r.get("mobile"));
		return Reply.ok("密码已重置", null);
	}

	/** The request's smsValidCode is the last code sent to its mobile (of that type, if given). */
	private boolean codeMatches(Request r, String type) {
		return store.codeMatches(r.get("mobile"), r.get("smsValidCode"), type);
	}

	private static Reply withSession(int code, String msg, Object body, String session) throws Exception {
		return Reply.json(200, Reply.envelope(code, msg, body).put("sessionID", session));
	}
}
