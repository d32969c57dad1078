package com.privano.ch.person;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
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
 * Routes of the news and personal-centre tests: an account of the test's own on the backend stand-in, logging
 * in from the launcher, opening the personal centre, and the list rows, dialogs and toasts a user touches.
 */
public final class Routes {

	/** The password of the new accounts and of seed user 13800000001 (13800000002's is 654321). */
	public static final String PWD = "123456";
	/** The number newAccount gave, registered by the next login (after the launch resets the stand-in). */
	private static String pending;

	/** A number for a new account; login registers it (SMS code, then register), so a test starts with nothing stored. */
	public static String newAccount() {
		pending = String.format("139%08d", Math.abs(System.nanoTime() / 1000) % 100000000);
		return pending;
	}

	/** From the launcher: past the update offer to the guide (the stand-in starts from its seed). */
	public static AppDriver start() throws Exception {
		AppDriver app = AppDriver.launch();
		app.settle();
		if (app.dialog() != null) {
			app.dialog().findViewById(R.id.btn_no).performClick();
		}
		return app;
	}

	/** Logs in from the launcher: a seed user, or the account newAccount named. */
	public static AppDriver login(String phone) throws Exception {
		AppDriver app = start();
		if (phone.equals(pending)) {
			call("/user/sendMsg", "mobile", phone, "type", "1");
			call("/user/reg", "mobile", phone, "smsValidCode", backend.Backend.lastSmsCode(phone), "password",
					MD5Util.getMD5String(PWD));
			pending = null;
		}
		return login(app, phone);
	}

	/** The guide's start, the visitor's login, the login form; then the home screen. */
	private static AppDriver login(AppDriver app, String phone) {
		app.click(R.id.btn_start);
		app.settle();
		app.click(R.id.btn_login);
		app.type(R.id.edt_username, phone);
		app.type(R.id.edt_pwd, phone.equals("13800000002") ? "654321" : PWD);
		app.click(R.id.btn_login);
		app.until("home", () -> app.center() instanceof IndexFragment || app.texts().contains("其他设备"));
		if (!(app.center() instanceof IndexFragment)) { // "logged in on another device": go on (flag 1)
			((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			app.until("home", () -> app.center() instanceof IndexFragment);
		}
		app.settle();
		return app;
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

	/** A form post to the stand-in, signed as the app signs, with the app's session. */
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

	/** The row view at a list position (the XListView header is position 0). */
	public static View row(AppDriver app, ListView list, int position) {
		app.idle(100);
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	public static void tap(AppDriver app, ListView list, int position) {
		list.performItemClick(row(app, list, position), position, position);
		app.settle();
	}

	public static void longPress(AppDriver app, ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(app, list, position), position, position);
		app.idle(200);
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
