/*
 * Walks the three steps of RegisterFragment1 (phone, SMS code, password typed twice) from the
 * login screen. It does this once to register a new phone and once to reset an existing account's
 * password, and each run ends by logging in with the result. codeAndPassword holds the shared code
 * and password steps. It reads the code from backend.Backend.lastSmsCode, so it must only run
 * after the phone step has asked for a code.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.user.RegisterFragment1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Registering and resetting the password (RegisterFragment1), then logging in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** Steps 2 and 3 after the phone: the SMS code sent to it, then the password twice; back on login. */
	private static void codeAndPassword(AppDriver app, String phone, String pwd) {
		// Each step appears only after the server answers, so until waits for the next step's
		// field.
		app.until("code step", () -> app.view(R.id.edt_sms_code) != null);
		app.type(R.id.edt_sms_code, backend.Backend.lastSmsCode(phone));
		app.click(R.id.btn_next);
		app.until("password step", () -> app.view(R.id.edt_pwd_repeat) != null);
		app.type(R.id.edt_pwd, pwd);
		app.type(R.id.edt_pwd_repeat, pwd);
		app.click(R.id.btn_next);
		app.until("login", () -> app.center() instanceof LoginFragment);
		// A short idle lets the login screen fill in the phone before it is read.
		app.idle(100);
		// The login form comes back with the phone just used filled in.
		assertEquals(phone, app.text(R.id.edt_username));
		app.click(R.id.btn_login);
		app.until("home", () -> app.center() instanceof IndexFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registerThenLogInWithTheNewAccount() throws Exception {
		// "137" plus eight digits from nanoTime mod 10^8 gives an 11-digit phone; nanoTime
		// 1234567890123 gives "13767890123", so each run registers a number that is very likely
		// new.
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		AppDriver app = Routes.loginForm();
		app.click(R.id.btn_regist);
		Start.assertOn(app, RegisterFragment1.class);
		app.type(R.id.edt_phone, phone);
		app.click(R.id.btn_next);
		app.until("code step", () -> app.view(R.id.edt_sms_code) != null);
		app.screenshot("startup-register");
		codeAndPassword(app, phone, "reg123");
	}

	@Test
	public void resetChangesThePassword() throws Exception {
		String phone = Routes.LI;
		AppDriver app = Routes.loginForm();
		app.type(R.id.edt_username, phone);
		app.click(R.id.btn_reset_pwd);
		Start.assertOn(app, RegisterFragment1.class);
		// Reset carries the phone typed on the login screen into the form.
		assertEquals(phone, app.text(R.id.edt_phone));
		app.click(R.id.btn_next);
		codeAndPassword(app, phone, "new222");
		// Logging in as the same phone from another device checks the server's answer code after
		// the reset.
		assertEquals(100000, Routes.loginOn("other", phone).getInt("resCode"));
	}
}
