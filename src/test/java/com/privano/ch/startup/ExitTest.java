/*
 * Checks two startup behaviours: pressing back twice leaves the app, and the dialog that offers to
 * switch the saved host address. To survive the exit, the exit test installs a SecurityManager
 * that turns System.exit into a SecurityException. It restores the previous manager afterwards.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.privano.ch.AppDriver;
import com.privano.ch.person.Routes;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

/** Leaving with back pressed twice; the host-address dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	@SuppressWarnings("removal")
	public void backTwiceExits() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		// The first back only shows the toast and keeps the activity; it is the second press that
		// exits.
		app.activity.onBackPressed();
		assertEquals("再按一次“返回”退出", Routes.toast());
		assertFalse(app.activity.isFinishing());
		// A real System.exit would stop the test JVM, so checkExit throws instead; checkPermission
		// allows everything else, including restoring the manager.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message so it can be compared with "exit 0" below.
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			app.activity.onBackPressed();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Restores the previous manager, null if there was none, whether or not an exit
			// happened.
			System.setSecurityManager(none);
		}
		// exit stays null if the second back returned without calling System.exit, and this check
		// then fails.
		assertEquals("exit 0", exit);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savedTestHostAsksToSwitchAndTheListSavesTheChoice() throws Exception {
		AppDriver app = AppDriver.launch();
		Routes.noUpdate(app);
		assertEquals("当前并不是正式线上地址，是否切换地址？", Start.alertMessage());
		// Accepting the switch opens a list of hosts, with "测试" as item 1; item 0 is chosen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle(100);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("测试", shadowOf(list).getItems()[1].toString());
		app.screenshot("startup-host");
		shadowOf(list).clickOnItem(0);
		// The choice is saved in settings, and UrlMrg.LOGIN now starts with the same host.
		assertEquals("http://api.zkjk.example/mobile/", ParamsConfig.getHostAdrr(app.activity));
		assertTrue(UrlMrg.LOGIN.startsWith("http://api.zkjk.example/mobile/"));
		// the saved default host is not asked about again
		assertTrue(UrlMrg.checkHostAddr(app.activity));
	}
}
