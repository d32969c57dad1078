/*
 * Each test marks the guide as seen, sets the stored login settings, and launches the app to see
 * where WelcomeFragment routes it. Stored valid credentials with auto-login reach home logged in.
 * A wrong stored password shows the server's message on the login screen. A visitor goes to the
 * unassessed screen unless an assessment date or test mode is set. With no network, the dialog's
 * negative button leads home logged out.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.privano.ch.AppDriver;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.user.WelcomeFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UserMrg;
import com.privano.ch.visitor.VisitorUnassessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The welcome screen routes a later launch: auto-login, visitor, offline. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Test
	public void autoLoginReachesHomeLoggedIn() throws Exception {
		Start.seenGuide();
		// Auto-login needs the flag, the name and the password all stored before the launch.
		UserMrg.setAoutoLogin(Start.ctx(), true);
		UserMrg.setLoginName(Start.ctx(), Routes.ZHANG);
		UserMrg.setLoginPwd(Start.ctx(), Routes.PWD);
		AppDriver app = AppDriver.launch();
		// The welcome screen shows first; home follows only after the login request answers.
		Start.assertOn(app, WelcomeFragment.class);
		app.until("home", () -> app.center() instanceof IndexFragment);
		assertTrue(ParamsConfig.IS_LOGIN);
		assertFalse(UserMrg.isVisitor(app.activity));
		// The nickname is saved from the login answer.
		assertEquals("张健康", MylySettingInfo.getUserNichen(app.activity));
		assertFalse(UserMrg.getSessionId(app.activity).isEmpty());
	}

	@Test
	public void failedAutoLoginShowsTheMessageAndTheLoginScreen() throws Exception {
		Start.seenGuide();
		UserMrg.setAoutoLogin(Start.ctx(), true);
		UserMrg.setLoginName(Start.ctx(), Routes.ZHANG);
		// "changed" is not ZHANG's password, so the auto-login is refused.
		UserMrg.setLoginPwd(Start.ctx(), "changed");
		AppDriver app = AppDriver.launch();
		app.until("login", () -> app.center() instanceof LoginFragment);
		assertEquals("手机号或密码错误", Routes.toast());
		assertFalse(ParamsConfig.IS_LOGIN);
	}

	@Test
	public void visitorGoesToUnassessedUntilAssessedOrInTestMode() throws Exception {
		Start.seenGuide();
		AppDriver app = AppDriver.launch();
		app.until("unassessed", () -> app.center() instanceof VisitorUnassessFragment);

		// A saved date marks the visitor as assessed, and the preferences last across launches
		// within this test, so the next launch goes home.
		MylySettingInfo.setSaveDate(Start.ctx(), "2014/04/14");
		AppDriver assessed = AppDriver.launch();
		assessed.until("home", () -> assessed.center() instanceof IndexFragment);

		// "0" clears the date, so test mode alone must send the launch home.
		MylySettingInfo.setSaveDate(Start.ctx(), "0");
		MylySettingInfo.setTest(Start.ctx(), true);
		AppDriver test = AppDriver.launch();
		test.until("home", () -> test.center() instanceof IndexFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void offlineGoesHome() throws Exception {
		Start.seenGuide();
		UserMrg.setAoutoLogin(Start.ctx(), true);
		ConnectivityManager cm = (ConnectivityManager) Start.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver app = AppDriver.launch();
		Start.assertOn(app, WelcomeFragment.class);
		// Offline, the welcome screen shows an AlertDialog; its negative button carries on without
		// logging in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.idle(50);
		app.screenshot("startup-welcome");
		app.until("home", () -> app.center() instanceof IndexFragment);
		// Home reached offline is not logged in, even though auto-login was set.
		assertFalse(ParamsConfig.IS_LOGIN);
	}
}
