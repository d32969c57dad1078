package com.privano.ch.startup;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;

import com.privano.ch.AppDriver;
import com.privano.ch.util.ParamsConfig;

import org.chenai.util.Util;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the start-up tests share besides the common routes (person.Routes). */
final class Start {

	static Context ctx() {
		return AppDriver.context();
	}

	/** The guide was seen on an earlier run, so the launch goes to the welcome screen. */
	static void seenGuide() {
		Util.checkFirst(ctx(), "first");
		ParamsConfig.IS_LOGIN = false;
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
}
