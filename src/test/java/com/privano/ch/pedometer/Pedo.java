package com.privano.ch.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UserMrg;
import com.privano.ch.visitor.VisitorUnassessFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;

import org.chenai.util.Util;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the pedometer tests share. Their package is instrumented (see the tests' @Config), so the
 * pedometer's System.currentTimeMillis() follows Robolectric's clock: device() sets that clock to the
 * wall clock (the days stay real); walk() and feed() send accelerometer events, advancing the clock
 * between them.
 */
final class Pedo {

	static final String ME = "13800000001", MY_PWD = "123456";

	static Context ctx() {
		return AppDriver.context();
	}

	/** A fresh process (the app's statics as they start) on a phone with an accelerometer. */
	static void device() {
		StepService.isScreenOn = true;
		StepService.isWalking = false;
		StepService.mSteps = 0;
		PowerMrg.releaseWakeLock();
		ParamsConfig.IS_TEST_DATA = false;
		ParamsConfig.IS_LOGIN = false;
		ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli() - SystemClock.uptimeMillis()));
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	static SensorManager sensors() {
		return (SensorManager) ctx().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Events every 50 ms: walking (about two steps a second) or lying still. */
	static void walk(long millis, boolean walking) {
		feed(millis, 50, walking);
	}

	static void feed(long millis, long gap, boolean walking) {
		Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (long t = 0; t < millis; t += gap) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(gap));
			float g = walking ? (float) (9.8 + 3 * Math.sin(2 * Math.PI * t / 500.0)) : 9.8f;
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { 0, 0, g }).setTimestamp(t * 1000000L).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the launcher as a returning user: the login screen, then home. */
	static AppDriver signIn(String phone, String pwd) throws Exception {
		device();
		Util.checkFirst(ctx(), "first");
		AppDriver app = AppDriver.launch();
		app.until("login screen", () -> {
			Dialog update = shown("更新");
			if (update != null) {
				update.findViewById(R.id.btn_no).performClick(); // no update now
			}
			if (app.center() instanceof VisitorUnassessFragment) {
				app.click(R.id.btn_login);
			}
			return app.center() instanceof LoginFragment;
		});
		app.type(R.id.edt_username, phone);
		app.type(R.id.edt_pwd, pwd);
		app.click(R.id.btn_login);
		// signed in on another device (by other tests): confirm to take the session over
		app.until("home", () -> app.center() instanceof IndexFragment || press(app, "确定") && false);
		return app;
	}

	/** Home's walking tile, the first-use check already done; waits for the history sync. */
	static AppDriver openPedometer(AppDriver app) {
		ParamsConfig.setFirstPedometer(ctx(), false);
		app.click(R.id.layout_walk);
		app.until("pedometer", () -> app.center() instanceof PedometerMainFragment);
		app.settle();
		return app;
	}

	/** Closes the daily share dialog (the first open may ask for it twice). */
	static AppDriver closeShare(AppDriver app) {
		for (Dialog share; (share = shown("微信朋友圈")) != null;) {
			share.findViewById(R.id.close_dialog).performClick(); // closes the latest one
			share.dismiss(); // an earlier one: the back key
			app.idle(100);
		}
		return app;
	}

	/** Taps the view with this text in the latest dialog showing it (or the screen); false if none. */
	static boolean press(AppDriver app, String text) {
		View v = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View f = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
			v = f != null ? f : v;
		}
		v = v != null ? v : find(app.activity.getWindow().getDecorView(), text);
		if (v != null) {
			v.performClick();
			app.idle(200);
		}
		return v != null;
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static String text(AppDriver app, int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The day page the pedometer's pager shows. */
	static View page(AppDriver app) {
		ViewPager pager = app.view(R.id.view_pager);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	static void click(AppDriver app, View root, int id) {
		root.findViewById(id).performClick();
		app.idle(300);
	}

	/** A dialog still showing that holds this text, or null. */
	static Dialog shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && has(d.getWindow().getDecorView(), text)) {
				return d;
			}
		}
		return null;
	}

	private static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The latest toast's text: the app's own toast view, or a plain toast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.text);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static void screenOff(AppDriver app) {
		ctx().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.idle(100);
	}

	/** Asks the stand-in directly, in the app's session: the envelope's body. */
	static Object server(String path, String... keyValues) throws Exception {
		String req = "20240101000000111111";
		StringBuilder form = new StringBuilder("join_id=123&req_num=" + req + "&valid="
				+ backendMd5("123&" + req) + "&sessionID=" + UserMrg.getSessionId(ctx()));
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(backend.Backend.HOST + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).opt("body");
		}
	}

	private static String backendMd5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The step service as the app asked for it (a recorded start), created and started; null if never asked. */
	static ServiceController<StepService> startedService() {
		for (Intent it; (it = shadowOf((Application) ctx()).getNextStartedService()) != null;) {
			if (StepService.class.getName().equals(it.getComponent().getClassName())) {
				return Robolectric.buildService(StepService.class, it).create().startCommand(0, 1);
			}
		}
		return null;
	}
}
