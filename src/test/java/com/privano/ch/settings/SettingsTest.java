/*
 * Drives the app's left-menu settings screens end to end: the push-notification switches, and the
 * "更多设置" entries (update check, statement, about, password change, log-out and log-in again). Each
 * test starts with Routes.login, opens a screen through Routes.menu and acts through AppDriver. It
 * then checks both what is shown and what the server stored, reading the server directly with
 * Routes.call. The two helpers at the end read a CheckBox's state and look up the server's step
 * total for one date.
 */
package com.privano.ch.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.more.AboutFragment;
import com.privano.ch.more.AlertSettingFragment;
import com.privano.ch.more.ChangePwdFragment;
import com.privano.ch.more.MoreFragment;
import com.privano.ch.more.WebFragment;
import com.privano.ch.pedometer.StepMrg;
import com.privano.ch.person.Routes;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.UserMrg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;

/** Left menu "推送设置" and "更多设置". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The switches come from REMIND_GET; a change is saved (REMIND_SAVE) on leaving and shown again. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pushSettingsLoadAndAreSavedOnLeaving() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_remind);
		assertTrue(app.center() instanceof AlertSettingFragment);
		// All three kinds start checked, so the single click below turns only the system switch
		// off.
		assertTrue(checked(app, R.id.notificationset_expertanswer_op) && checked(app, R.id.notificationset_systemt_op)
				&& checked(app, R.id.notificationset_assessment_op));
		app.screenshot("settings_remind");
		app.click(R.id.notificationset_systemt_op);
		// Leaving the screen with back is what sends the save; the toast confirms that the save
		// request was answered.
		app.activity.onBackPressed();
		Routes.untilToast(app, "保存成功");
		// Reads what the server stored, not the screen: news is 0 from the unchecked system
		// switch, and doctorAnswer stays 1.
		JSONObject saved = Routes.call("/info/getRemind").getJSONObject("body").getJSONArray("remind").getJSONObject(0);
		assertEquals(0, saved.getInt("news"));
		assertEquals(1, saved.getInt("doctorAnswer"));
		// Reopening loads the switches from the server again, so the unchecked state must survive
		// that round trip; settle waits for the load.
		app.click(R.id.btn_remind);
		app.settle();
		assertFalse(checked(app, R.id.notificationset_systemt_op));
		assertTrue(checked(app, R.id.notificationset_expertanswer_op));
	}

	/**
	 * "更多设置": update check, statement, about, a new password; log out (today's steps sent first, a
	 * visitor gets the login prompt for the push settings), and log in again with the new password.
	 */
	@Test
	public void moreSettingsFromUpdateToLoggingOutAndInAgain() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_more);
		// The five entries must appear as one run, in this order; on failure the message shows
		// every text on screen.
		assertTrue(app.texts(), app.texts().contains("检查更新 声明 关于 修改密码 退出登录"));
		app.click(R.id.btn_update);
		app.until("update offer", () -> app.dialog() != null && app.texts().contains("1.1版更新"));
		// Declines the 1.1 offer so the dialog is gone before the next entry is tapped.
		Routes.press(app, R.id.btn_no);
		app.click(R.id.btn_statement);
		assertTrue(app.center() instanceof WebFragment);
		assertTrue(app.texts().contains("声明"));
		// The page address comes from the backend host, with its "/mobile" part replaced by
		// "/pages/statement.html".
		assertEquals(backend.Backend.HOST.replace("/mobile", "/pages/statement.html"), Routes.loaded(app, R.id.webView));
		app.click(R.id.btn_top_left);
		app.click(R.id.btn_about);
		assertTrue(app.center() instanceof AboutFragment);
		assertTrue(app.texts(), app.texts().contains("版本号：V"));
		app.click(R.id.btn_top_left);

		// The password goes from Routes.PWD to "abc123"; the last steps log in with the new one,
		// so the change must really reach the server.
		app.click(R.id.btn_change_pwd);
		assertTrue(app.center() instanceof ChangePwdFragment);
		app.type(R.id.edt_pwd_old, Routes.PWD);
		app.type(R.id.edt_pwd_new, "abc123");
		app.type(R.id.edt_pwd_repeat, "abc123");
		app.click(R.id.btn_submit);
		Routes.untilToast(app, "密码修改成功");
		assertTrue(app.center() instanceof MoreFragment);

		// LocalDate.toString gives the ISO yyyy-MM-dd form, the same string steps() compares with
		// the server's "date" field.
		String today = LocalDate.now().toString();
		StepMrg.saveStep(app.activity, today, 4321);
		app.click(R.id.btn_unregist);
		// Logging out uploads today's steps before leaving; steps() returns -1 while the date is
		// absent, so the poll waits until the server's total reads 4321.
		app.until("today's steps on the server", () -> steps(today) == 4321);
		assertTrue(app.center() instanceof IndexFragment);
		assertTrue(UserMrg.isVisitor(app.activity));
		// As a visitor, the push settings show the R.string.dialog_msg prompt instead of the
		// switches; btn_no dismisses it.
		Routes.menu(app, R.id.btn_remind);
		assertTrue(app.texts(), app.texts().contains(app.activity.getString(R.string.dialog_msg)));
		Routes.press(app, R.id.btn_no);
		app.click(R.id.btn_more);
		app.settle();
		// For a visitor the same button reads "登录/注册" and opens the login screen, and the password
		// entry is GONE.
		assertEquals("登录/注册", app.text(R.id.btn_unregist));
		assertEquals(View.GONE, app.view(R.id.btn_change_pwd).getVisibility());
		app.click(R.id.btn_unregist);
		assertTrue(app.center() instanceof LoginFragment);
		// This login works only because the server kept the changed password.
		Routes.logIn(app, Routes.ZHANG, "abc123");
		assertFalse(UserMrg.isVisitor(app.activity));
		Routes.menu(app, R.id.btn_more);
		assertEquals("退出登录", app.text(R.id.btn_unregist));
	}

	/** Logged out, then in again from the push settings' prompt: "退出登录" logs out at once. */
	@Test
	public void afterLoggingInFromThePromptLogOutLogsOut() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_more);
		app.click(R.id.btn_unregist);
		// The log-out finishes only after a wait, so the test polls for the visitor state before
		// going on.
		app.until("visitor", () -> UserMrg.isVisitor(app.activity));
		Routes.menu(app, R.id.btn_remind);
		// btn_ok on the prompt leads to the login screen rather than just closing it.
		Routes.press(app, R.id.btn_ok);
		Routes.logIn(app, Routes.ZHANG, Routes.PWD);
		Routes.menu(app, R.id.btn_more);
		// After logging in from the prompt, one tap must land on home as a visitor; the message
		// shows which fragment was reached instead.
		app.click(R.id.btn_unregist);
		assertTrue(app.center() + "", app.center() instanceof IndexFragment);
		assertTrue(UserMrg.isVisitor(app.activity));
	}

	/** A new password that does not repeat is refused before any request; a wrong old one by the server. */
	@Test
	public void changePasswordChecksTheRepeatAndTheOldPassword() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_more);
		app.click(R.id.btn_change_pwd);
		// Clears the log so the check below sees only what this submit logged.
		ShadowLog.clear();
		app.type(R.id.edt_pwd_old, Routes.PWD);
		app.type(R.id.edt_pwd_new, "abc123");
		app.type(R.id.edt_pwd_repeat, "abc124");
		app.click(R.id.btn_submit);
		// "abc123" against "abc124" is refused on the repeat field itself, with no dialog and no
		// logged request.
		assertEquals("两次输入的新密码不一致", ((EditText) app.view(R.id.edt_pwd_repeat)).getError().toString());
		assertNull(app.dialog());
		assertTrue(ShadowLog.getLogsForTag("privano_http").isEmpty());
		// The repeat now matches but the old password is wrong, so the refusal comes from the
		// server and the screen stays open.
		app.type(R.id.edt_pwd_old, "000000");
		app.type(R.id.edt_pwd_repeat, "abc123");
		app.click(R.id.btn_submit);
		Routes.untilToast(app, "原密码错误");
		assertTrue(app.center() instanceof ChangePwdFragment);
	}

	/** The master switch hides the three kinds and is kept on the device only (the server keeps isValid 1). */
	@Test
	public void masterSwitchHidesTheKindsAndStaysOnTheDevice() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_remind);
		app.click(R.id.notificationset_op);
		// Turning the master switch off makes the kind rows INVISIBLE, so they keep their space
		// rather than becoming GONE.
		assertEquals(View.INVISIBLE, app.view(R.id.notificationset_expertanswer_layout).getVisibility());
		app.activity.onBackPressed();
		Routes.untilToast(app, "保存成功");
		app.click(R.id.btn_remind);
		app.settle();
		assertFalse(checked(app, R.id.notificationset_op));
		assertEquals(View.INVISIBLE, app.view(R.id.notificationset_assessment_layout).getVisibility());
		// The switch is still off after saving and reopening, yet the server's isValid stays 1, so
		// its state is held on the device.
		assertEquals(1, Routes.call("/info/getRemind").getJSONObject("body").getJSONArray("remind").getJSONObject(0)
				.getInt("isValid"));
	}

	/**
	 * Casts to CheckBox; an id of any other view type throws ClassCastException.
	 */
	private static boolean checked(AppDriver app, int id) {
		return ((CheckBox) app.view(id)).isChecked();
	}

	/** Today's steps the server holds for the session's user. */
	private static int steps(String today) {
		try {
			// Fetches the daily history of the logged-in user; each entry carries a "date" and a
			// "theyTotal".
			JSONArray days = Routes.call("/pedometer/getHistoryDayInfo").getJSONArray("body");
			for (int i = 0; i < days.length(); i++) {
				if (days.getJSONObject(i).getString("date").equals(today)) {
					return days.getJSONObject(i).getInt("theyTotal");
				}
			}
			// -1 when today has no entry, a value that never equals a real total such as 4321.
			return -1;
		} catch (Exception e) {
			// JSON and call failures become AssertionError, so the method declares no checked
			// exception.
			throw new AssertionError(e);
		}
	}
}
