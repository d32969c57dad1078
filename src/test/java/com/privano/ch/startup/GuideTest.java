/*
 * Runs a first launch and checks the guide pager. Standard output is captured during the launch,
 * because the only sign that the first-run request succeeded is a line GuideFragment prints. The
 * test then steps through the five pages and requires btn_start to appear only on the last.
 * Tapping it leads a visitor on to the unassessed screen.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.privano.ch.AppDriver;
import com.privano.ch.GuideFragment;
import com.privano.ch.R;
import com.privano.ch.person.Routes;
import com.privano.ch.visitor.VisitorUnassessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The first run shows the guide; "start" on its last page leads a visitor on; FIRST_RUNN is sent. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void guidePagesThenStartLeadsToTheUnassessedScreen() throws Exception {
		// System.out is swapped for a UTF-8 buffer and restored in finally, so output goes back to
		// the console even when the launch fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		AppDriver app;
		try {
			app = AppDriver.launch();
			Start.assertOn(app, GuideFragment.class);
			// FIRST_RUNN answered code 1 (GuideFragment logs the result)
			app.until("FIRST_RUNN", () -> new String(log.toByteArray(), java.nio.charset.StandardCharsets.UTF_8).contains("成功..."));
			Routes.noUpdate(app);
		} finally {
			System.setOut(out);
		}
		ViewPager pager = app.view(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Each pass checks that btn_start is GONE and then moves on, covering pages 0 to 3; only
		// after the move to page 4 must it be VISIBLE.
		for (int page = 1; page < 5; page++) {
			assertEquals(View.GONE, app.view(R.id.btn_start).getVisibility());
			pager.setCurrentItem(page, false);
			app.idle(100);
		}
		assertEquals(View.VISIBLE, app.view(R.id.btn_start).getVisibility());
		app.screenshot("startup-guide");
		app.click(R.id.btn_start);
		Start.assertOn(app, VisitorUnassessFragment.class);
	}
}
