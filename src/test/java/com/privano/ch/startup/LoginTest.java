/*
 * Drives the login screen in Robolectric through the AppDriver and Routes helpers, and each test
 * starts from Routes.loginForm(). A registered phone and password reach home and record the login
 * in ParamsConfig and UserMrg. A wrong password shows the server's message and leaves visitor
 * state. An empty or malformed phone is stopped by field errors before any request goes out. A
 * login already active on another device raises a question, and confirming it resends the login
 * with a flag and reaches home.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UserMrg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Logging in from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registeredPhoneAndPasswordReachHome() throws Exception {
		AppDriver app = Routes.loginForm();
		app.type(R.id.edt_username, Routes.ZHANG);
		app.type(R.id.edt_pwd, Routes.PWD);
		app.screenshot("startup-login");
		app.click(R.id.btn_login);
		// Login is asynchronous, so until polls until home is the centre fragment; the assertions
		// below see only the state a finished login left.
		app.until("home", () -> app.center() instanceof IndexFragment);
		assertTrue(ParamsConfig.IS_LOGIN);
		assertEquals(Routes.ZHANG, UserMrg.getLoginName(app.activity));
		assertTrue(UserMrg.isAutoLogin(app.activity));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndLeavesTheVisitorAVisitor() throws Exception {
		AppDriver app = Routes.loginForm();
		Routes.submit(app, Routes.ZHANG, "wrong");
		// The progress dialog closing marks the server's answer; the toast can only be read after
		// it.
		app.until("answer", () -> app.dialog() == null);
		assertEquals("手机号或密码错误", Routes.toast());
		Start.assertOn(app, LoginFragment.class);
		assertTrue(UserMrg.isVisitor(app.activity));
		// A refused login leaves the session id empty, not null.
		assertEquals("", UserMrg.getSessionId(app.activity));
	}

	@Test
	public void emptyOrMalformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
		AppDriver app = Routes.loginForm();
		// Clearing the log first means the privano_http check below sees only requests made by
		// this test.
		ShadowLog.clear();
		Routes.submit(app, "", Routes.PWD);
		assertEquals("不能为空！", ((EditText) app.view(R.id.edt_username)).getError().toString());
		// Ten digits, one short of a phone number, so it passes the empty check and fails the
		// format check.
		Routes.submit(app, "1380000000", Routes.PWD);
		assertEquals("请输入正确的手机号", ((EditText) app.view(R.id.edt_username)).getError().toString());
		((EditText) app.view(R.id.edt_pwd)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		app.idle(500);
		assertNull(app.dialog());
		// No privano_http log lines means no request was sent.
		assertTrue(ShadowLog.getLogsForTag("privano_http").isEmpty());
		Start.assertOn(app, LoginFragment.class);
	}

	@Test
	public void loggedInElsewhereAsksAndRetriesWithFlag1() throws Exception {
		AppDriver app = Routes.loginForm();
		// Logging ZHANG in on another device first makes the server see this login as a second
		// one.
		Routes.loginOn("other-device", Routes.ZHANG);
		Routes.submit(app, Routes.ZHANG, Routes.PWD);
		String question = app.activity.getString(R.string.multi_login);
		app.until("multi-login question", () -> question.equals(Start.alertMessage()));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// While the question is open the app must not have moved on to home.
		assertFalse(app.center() instanceof IndexFragment);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.until("home", () -> app.center() instanceof IndexFragment);
		// The resent login logs "flag:1", which shows the confirmation changed the request.
		assertTrue(ShadowLog.getLogsForTag("privano_http").stream().anyMatch(l -> l.msg.equals("flag:1")));
	}
}
