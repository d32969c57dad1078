package com.privano.ch.settings;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;

/** Routes of the settings tests: from the launcher to home as a seed user, and the left menu's entries. */
final class Go {

	static final String PHONE = "13800000001";
	static final String PWD = "123456";
	/** The seed user without a service package. */
	static final String PHONE2 = "13800000002";
	static final String PWD2 = "654321";

	/** From the launcher: past the update offer, the guide's start, the visitor's login, the login form. */
	static AppDriver home(String phone, String pwd) throws Exception {
		AppDriver app = AppDriver.launch();
		app.settle();
		if (app.dialog() != null) {
			app.dialog().findViewById(R.id.btn_no).performClick();
		}
		app.click(R.id.btn_start);
		app.settle();
		app.click(R.id.btn_login);
		logIn(app, phone, pwd);
		return app;
	}

	static void logIn(AppDriver app, String phone, String pwd) {
		app.type(R.id.edt_username, phone);
		app.type(R.id.edt_pwd, pwd);
		app.click(R.id.btn_login);
		app.until("home", () -> app.center() instanceof IndexFragment);
		app.settle();
	}

	/** The title bar's left button (home: the left menu; the menu's screens: toggles it), then an entry. */
	static void menu(AppDriver app, int entry) {
		app.click(R.id.btn_top_left);
		app.click(entry);
		app.settle();
	}

	/** The address a web view of the screen was last told to load. */
	static String loaded(AppDriver app, int id) {
		return shadowOf((WebView) app.view(id)).getLastLoadedUrl();
	}

	/** A page as a browser gets it. */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private Go() {
	}
}
