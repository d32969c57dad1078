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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.person.Routes;
import com.privano.ch.util.ParamsConfig;

import java.time.Duration;
import java.time.Instant;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the pedometer tests share. Their package is instrumented (see the tests' @Config), so the
 * pedometer's System.currentTimeMillis() follows Robolectric's clock: device() sets that clock to the
 * wall clock (the days stay real); walk() and feed() send accelerometer events, advancing the clock
 * between them.
 */
final class Pedo {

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

	/** On this phone, from the launcher: logged in (person.Routes), home. */
	static AppDriver signIn(String phone) throws Exception {
		device();
		return Routes.login(phone);
	}

	/** Home's walking tile, the first-use check already done; waits for the history sync. */
	static AppDriver openPedometer(AppDriver app) {
		ParamsConfig.setFirstPedometer(ctx(), false);
		app.click(R.id.layout_walk);
		app.until("pedometer", () -> app.center() instanceof PedometerMainFragment);
		app.settle();
		return app;
	}

	/** Closes the daily share dialog, if it shows. */
	static AppDriver closeShare(AppDriver app) {
		Dialog share = shown("微信朋友圈");
		if (share != null) {
			share.findViewById(R.id.close_dialog).performClick();
			app.idle(100);
		}
		return app;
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
			if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	static void screenOff(AppDriver app) {
		ctx().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		app.idle(100);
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
