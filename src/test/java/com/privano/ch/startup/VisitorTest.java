/*
 * Checks the visitor screens on a launch after the guide has been seen. With no assessment the
 * launch shows VisitorUnassessFragment, whose buttons lead to the questionnaire and to login. With
 * a saved assessment date the launch reaches home, and its assessment tile opens VisitorFragment.
 * status writes a date daysAgo days back, waits for the assessed count, then opens the tile. The
 * tests then read the days-left text and the six image switchers that show the count's digits.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.visitor.VisitorFragment;
import com.privano.ch.visitor.VisitorUnassessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The visitor screens: not yet assessed, and the assessment status with the assessed count. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

	/**
	 * DIGITS[d] is the drawable for digit d; it is indexed by a character minus '0'.
	 */
	private static final int[] DIGITS = { R.drawable.assess_0, R.drawable.assess_1, R.drawable.assess_2,
			R.drawable.assess_3, R.drawable.assess_4, R.drawable.assess_5, R.drawable.assess_6, R.drawable.assess_7,
			R.drawable.assess_8, R.drawable.assess_9 };
	/**
	 * The six switchers left to right, so the count is shown padded to six places.
	 */
	private static final int[] SLOTS = { R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
			R.id.tv_num5 };

	/** A visitor who assessed daysAgo days ago opens the assessment tile of home. */
	private static AppDriver status(int daysAgo) throws Exception {
		Start.seenGuide();
		// daysAgo * 86400000L is computed in long; 3 days puts the date 259200000 ms back,
		// formatted yyyy/MM/dd.
		MylySettingInfo.setSaveDate(Start.ctx(),
				new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
		AppDriver app = AppDriver.launch();
		app.until("home", () -> app.center() instanceof IndexFragment);
		Routes.noUpdate(app);
		// The count comes from the server; opening the tile before it arrives would show an older
		// count.
		app.until("assessed count", () -> MylySettingInfo.getAssessNum(app.activity).equals("12860"));
		app.click(R.id.layout_assess);
		Start.assertOn(app, VisitorFragment.class);
		return app;
	}

	@Test
	public void unassessedVisitorCanAssessOrLogIn() throws Exception {
		Start.seenGuide();
		AppDriver app = AppDriver.launch();
		app.until("unassessed", () -> app.center() instanceof VisitorUnassessFragment);
		Routes.noUpdate(app);
		app.click(R.id.btn_assess);
		Start.assertOn(app, AssessQuestionFragment.class);
		// Popping back returns to the unassessed screen so its login button can be tapped.
		app.activity.getSupportFragmentManager().popBackStackImmediate();
		app.click(R.id.btn_login);
		Start.assertOn(app, LoginFragment.class);
		// Login opened from here offers a way back.
		assertTrue(app.texts().contains("返回"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void statusShowsDaysToTheNextAssessmentAndTheAssessedCount() throws Exception {
		AppDriver app = status(3);
		// 2500 ms lets the rolling count finish before the digits are read.
		app.idle(2500);
		// Three days after the assessment the screen gives 4 days left, so the wait is seven days
		// (7 - 3 = 4) and assessing is not yet allowed.
		assertEquals("距离下次评估还剩4天", app.text(R.id.tv_day));
		assertFalse(app.view(R.id.btn_assess).isEnabled());
		app.screenshot("startup-visitor");
		// Robolectric's ViewAnimator shadow keeps its own displayed index, so an ImageSwitcher here always
		// puts the image it is given into its second view: that view holds the digit last set.
		String count = "012860";
		// "012860" is 12860 padded to six slots; drawables from one resource share a constant
		// state, so comparing those checks slot i shows the right digit.
		for (int i = 0; i < SLOTS.length; i++) {
			ImageView last = (ImageView) ((ImageSwitcher) app.view(SLOTS[i])).getChildAt(1);
			assertEquals("digit " + i, app.activity.getApplication().getDrawable(DIGITS[count.charAt(i) - '0'])
					.getConstantState(), last.getDrawable().getConstantState());
		}
	}

	@Test
	public void aWeekAfterTheLastAssessmentTheVisitorMayAssessAgain() throws Exception {
		// Eight days is past the seven-day wait.
		AppDriver app = status(8);
		app.activity.onBackPressed(); // left while the count still rolls
		app.idle(2500);
		// Leaving while the count still rolls must end on home without failing.
		Start.assertOn(app, IndexFragment.class);
		app.click(R.id.layout_assess);
		// The expected text keeps the trailing space the screen shows.
		assertEquals("现在可以进行评估啦 ", app.text(R.id.tv_day));
		app.click(R.id.btn_assess);
		Start.assertOn(app, AssessQuestionFragment.class);
	}
}
