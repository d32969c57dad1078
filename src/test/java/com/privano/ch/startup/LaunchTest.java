/*
 * Checks a fresh launch: both side menus are in place, the assessment page address and assessment
 * count are fetched from the server, and the 1.1 update is offered. Accepting the offer must write
 * the package to external storage and start an install intent that points at that file.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.LeftFragment;
import com.privano.ch.index.RightFragment;
import com.privano.ch.util.MylySettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The launch sets up the menus, fetches the page addresses and count, and offers the update. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launchFetchesSettingsAndUpdateDownloadsThePackage() throws Exception {
		// Storage must read as mounted so the download has an external directory to write into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = AppDriver.launch();
		assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.frame_left) instanceof LeftFragment);
		assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.frame_right) instanceof RightFragment);
		app.until("update offer", () -> app.texts().contains("1.1版更新"));
		// The address is the backend host with its "/mobile" part replaced by
		// "/pages/assessReport.html".
		assertEquals(backend.Backend.HOST.replace("/mobile", "/pages/assessReport.html"),
				MylySettingInfo.htmlUrl("assessmentUrl", app.activity));
		assertEquals("12860", MylySettingInfo.getAssessNum(app.activity));
		app.screenshot("startup-launch");

		app.dialog().findViewById(R.id.btn_ok).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), ".tnb/app/wojk-1.1.apk");
		// The download counts as finished once an activity start shows up; peek leaves that intent
		// for getNextStartedActivity below.
		app.until("download", () -> shadowOf(app.activity.getApplication()).peekNextStartedActivity() != null);
		assertEquals("wojk 1.1 package (stand-in)", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = shadowOf(app.activity.getApplication()).getNextStartedActivity();
		// The install intent must point at the downloaded file, ".tnb/app/wojk-1.1.apk" under
		// external storage.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}
}
