package com.privano.ch.person;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.mode.PushInfo;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.UserMrg;

import org.chenai.util.MD5Util;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Routes the tests share: the seed users, logging in from the launcher, calls to the backend stand-in as
 * the app makes them, and the list rows, dialogs, toasts, menus and pages a user touches.
 */
public final class Routes {

	/** The seed users; neither holds a service package unless a test grants one (AppDriver.grantPackage). */
	public static final String ZHANG = "13800000001", LI = "13800000002";
	/** The password of the new accounts and of ZHANG (LI's is 654321). */
	public static final String PWD = "123456";
	/** The number newAccount gave, registered by the next login (after the launch resets the stand-in). */
	private static String pending;

	private static String password(String phone) {
		return phone.equals(LI) ? "654321" : PWD;
	}

	/** A number for a new account; login registers it (SMS code, then register), so a test starts with nothing stored. */
	public static String newAccount() {
		pending = String.format("139%08d", Math.abs(System.nanoTime() / 1000) % 100000000);
		return pending;
	}

	/** From the launcher (the stand-in at its seed): past the update offer, the guide's start, the visitor's login. */
	public static AppDriver loginForm() throws Exception {
		AppDriver app = AppDriver.launch();
		noUpdate(app);
		app.click(R.id.btn_start);
		app.settle();
		app.click(R.id.btn_login);
		app.until("login", () -> app.center() instanceof LoginFragment);
		return app;
	}

	/** Logs in from the launcher: a seed user, or the account newAccount named; then home. */
	public static AppDriver login(String phone) throws Exception {
		AppDriver app = loginForm();
		if (phone.equals(pending)) {
			call("/user/sendMsg", "mobile", phone, "type", "1");
			call("/user/reg", "mobile", phone, "smsValidCode", backend.Backend.lastSmsCode(phone), "password",
					MD5Util.getMD5String(PWD));
			pending = null;
		}
		logIn(app, phone, password(phone));
		return app;
	}

	/** The login form filled in and sent. */
	public static void submit(AppDriver app, String phone, String pwd) {
		app.type(R.id.edt_username, phone);
		app.type(R.id.edt_pwd, pwd);
		app.click(R.id.btn_login);
	}

	/** The login form sent; then home. */
	public static void logIn(AppDriver app, String phone, String pwd) {
		submit(app, phone, pwd);
		app.until("home", () -> app.center() instanceof IndexFragment);
		app.settle();
	}

	/** Waits for the update offer of the launch and declines it. */
	public static void noUpdate(AppDriver app) {
		app.until("update offer", () -> app.dialog() != null && app.texts().contains("更新"));
		press(app, R.id.btn_no);
	}

	/** Logs in, then home, the title's right button (the right panel), "personal centre". */
	public static AppDriver person(String phone) throws Exception {
		return person(login(phone));
	}

	public static AppDriver person(AppDriver app) {
		app.click(R.id.btn_top_right);
		app.click(R.id.btn_person);
		app.until("personal centre", () -> app.center() instanceof PersonFragment);
		app.settle();
		return app;
	}

	/** The page the tests' pushes name. */
	public static final String PUSH_PAGE = backend.Backend.HOST.replace("/mobile", "/pages/jbxsm.html");

	/** A push tapped while the app runs: its click broadcast, of this busi_type (news 3, PUSH_PAGE, a message). */
	public static void pushClick(AppDriver app, int busiType) {
		PushInfo info = new PushInfo();
		info.busi_type = busiType;
		info.id = 3;
		info.title = "标题";
		info.decs = "内容";
		info.url = PUSH_PAGE;
		Intent i = new Intent("com.baidu.pushdemo.action.ACTION_PUSH_CLICK").setPackage(app.activity.getPackageName());
		app.activity.getApplication().sendBroadcast(i.putExtra("push", info), WojkAndroidActivity.PUSH_PERMISSION);
		app.settle();
	}

	/** My appointments, by a push of type 11. */
	public static AppDriver appointments(AppDriver app) {
		pushClick(app, 11);
		assertTrue(app.center() instanceof MyAppointFragment);
		return app;
	}

	/** The title bar's left button (home: the left menu; the menu's screens: toggles it), then an entry. */
	public static void menu(AppDriver app, int entry) {
		app.click(R.id.btn_top_left);
		app.click(entry);
		app.settle();
	}

	/**
	 * A form post to the stand-in, signed as the app signs, in the app's session; keys given later win
	 * (another "sessionID", a "dev").
	 */
	public static JSONObject call(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder("join_id=t&req_num=1&valid=" + MD5Util.getMD5String("t&1")
				+ "&sessionID=" + UserMrg.getSessionId(AppDriver.context()));
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(backend.Backend.HOST + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A call in another session (null: the app's). */
	public static JSONObject callAs(String session, String path, String... keyValues) throws Exception {
		String[] kv = java.util.Arrays.copyOf(keyValues, keyValues.length + 2);
		kv[keyValues.length] = "sessionID";
		kv[keyValues.length + 1] = session != null ? session : UserMrg.getSessionId(AppDriver.context());
		return call(path, kv);
	}

	/** The account logs in on the device dev (ending its sessions elsewhere): the answer, with its sessionID. */
	public static JSONObject loginOn(String dev, String phone) throws Exception {
		return call("/user/login", "mobile", phone, "password", MD5Util.getMD5String(password(phone)), "flag", "1",
				"dev", dev);
	}

	/** The day's steps (yyyy-MM-dd) the stand-in holds for the app's user; 0 for none. */
	public static int steps(String date) {
		try {
			org.json.JSONArray days = call("/pedometer/getHistoryDayInfo").getJSONArray("body");
			for (int i = 0; i < days.length(); i++) {
				if (days.getJSONObject(i).getString("date").equals(date)) {
					return days.getJSONObject(i).getInt("theyTotal");
				}
			}
			return 0;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A page as a browser gets it. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The address a web view of the screen was last told to load. */
	public static String loaded(AppDriver app, int id) {
		return shadowOf((WebView) app.view(id)).getLastLoadedUrl();
	}

	/** The row view at a list position (the XListView header is position 0). */
	public static View row(AppDriver app, ListView list, int position) {
		app.idle(100);
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	/** The rows of a list, its headers and footers left out. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static void tap(AppDriver app, ListView list, int position) {
		list.performItemClick(row(app, list, position), position, position);
		app.settle();
	}

	public static void longPress(AppDriver app, ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(app, list, position), position, position);
		app.idle(200);
	}

	/** The list's last row: an XListView's "more" footer. */
	public static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Taps the list's "more" footer. */
	public static void more(AppDriver app, ListView list) {
		footer(list).performClick();
		app.settle();
	}

	/** A finger drags the list down from its top and lets go. */
	public static void pull(AppDriver app, ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 60 * i, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 600, 0));
		app.settle();
	}

	/** Presses a button of the dialog on top. */
	public static void press(AppDriver app, int id) {
		Dialog d = app.dialog();
		if (d == null) {
			throw new AssertionError("no dialog; on screen: " + app.texts());
		}
		d.findViewById(id).performClick();
		app.settle();
	}

	/** The text of the latest toast (the app's own toast view, or a plain one). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView v = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.text);
		return v != null ? v.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Runs the looper until a toast with this text shows; then forgets the toasts shown. */
	public static void untilToast(AppDriver app, String text) {
		app.until("toast " + text, () -> text.equals(toast()));
		ShadowToast.reset();
	}

	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private Routes() {
	}
}
