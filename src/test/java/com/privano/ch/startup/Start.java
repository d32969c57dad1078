package com.privano.ch.startup;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UserMrg;

import org.chenai.util.MD5Util;
import org.chenai.util.Util;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Routes from the start shared by the start-up tests. */
final class Start {

	static final String PHONE = "13800000001";
	static final String PWD = "123456";

	static Context ctx() {
		return AppDriver.context();
	}

	/** The guide was seen on an earlier run, so the launch goes to the welcome screen. */
	static void seenGuide() {
		Util.checkFirst(ctx(), "first");
		ParamsConfig.IS_LOGIN = false;
	}

	/** A later launch with the account stored for auto-login: the welcome screen logs in to home. */
	static AppDriver home(String phone, String pwd) throws Exception {
		seenGuide();
		UserMrg.setAoutoLogin(ctx(), true);
		UserMrg.setLoginName(ctx(), phone);
		UserMrg.setLoginPwd(ctx(), pwd);
		AppDriver app = AppDriver.launch();
		app.until("home", () -> app.center() instanceof IndexFragment);
		noUpdate(app);
		return app;
	}

	/** A later launch of a known (not visitor) user without auto-login: the login screen. */
	static AppDriver login() throws Exception {
		seenGuide();
		UserMrg.setVisitor(ctx(), false);
		AppDriver app = AppDriver.launch();
		app.until("login", () -> app.center() instanceof LoginFragment);
		noUpdate(app);
		return app;
	}

	/** Waits for the update offer of the launch and declines it. */
	static void noUpdate(AppDriver app) {
		app.until("update offer", () -> app.dialog() != null && app.texts().contains("更新"));
		app.dialog().findViewById(R.id.btn_no).performClick();
		app.idle(100);
	}

	static void logIn(AppDriver app, String phone, String pwd) {
		app.type(R.id.edt_username, phone);
		app.type(R.id.edt_pwd, pwd);
		app.click(R.id.btn_login);
	}

	/** The text of the latest toast (the app's own toast view or a plain one). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		View v = t == null ? null : t.getView();
		TextView tv = v == null ? null : (TextView) v.findViewById(R.id.text);
		return tv != null ? tv.getText().toString() : String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The message of the latest AlertDialog if it shows, else null. */
	static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(Shadows.shadowOf(d).getMessage());
	}

	static void assertOn(AppDriver app, Class<?> screen) {
		assertTrue("expected " + screen.getSimpleName() + ", on " + app.center() + ": " + app.texts(),
				screen.isInstance(app.center()));
	}

	/** A device (dev) calls the stand-in as the app does, with the signed common keys. */
	static JSONObject post(String path, String dev, String... keyValues) throws Exception {
		String reqNum = System.currentTimeMillis() + "111111";
		StringBuilder form = new StringBuilder("join_id=123&dev_type=1&req_num=" + reqNum + "&valid="
				+ MD5Util.getMD5String("123&" + reqNum) + "&dev=" + dev);
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(backend.Backend.HOST + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The account logs in on the device dev, ending its sessions elsewhere. */
	static void loggedInOn(String dev, String phone, String pwd) throws Exception {
		post("/user/login", dev, "mobile", phone, "password", MD5Util.getMD5String(pwd), "flag", "1");
	}
}
