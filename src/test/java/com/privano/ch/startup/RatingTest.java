/*
 * Launches the app three times, reading the launchCount kept in the "setting" preferences after
 * each launch, and checks that only the third launch shows the rating list. Picking its first item
 * sets the count to 8 and opens the market page for the app's package. launchAndWait idles 1600 ms
 * so each launch's dialogs have time to appear.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.privano.ch.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** On the third launch the app asks for a rating; a choice is recorded. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	private static AppDriver launchAndWait() throws Exception {
		AppDriver app = AppDriver.launch();
		app.idle(1600);
		return app;
	}

	private static int launchCount() {
		return Start.ctx().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("launchCount", 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thirdLaunchAsksForARatingAndRecordsTheChoice() throws Exception {
		// Launches 1 and 2 are counted and show no rating prompt.
		for (int launch = 1; launch <= 2; launch++) {
			launchAndWait();
			assertEquals(launch, launchCount());
			// the latest AlertDialog is still the launch's host-address one: no rating prompt
			assertEquals("当前并不是正式线上地址，是否切换地址？", Start.alertMessage());
		}
		AppDriver app = launchAndWait();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "顶一下", "踩一下", "以后再说" }, shadowOf(rating).getItems());
		app.screenshot("startup-rating");

		shadowOf(rating).clickOnItem(0);
		// The first item stores 8 as the launch count.
		assertEquals(8, launchCount());
		Intent market;
		// Other activities may have been started first, so intents are skipped until one uses the
		// market scheme.
		do {
			market = shadowOf(app.activity).getNextStartedActivity();
		} while (!"market".equals(market.getScheme()));
		assertEquals("market://details?id=com.privano.ch", market.getDataString());
	}
}
