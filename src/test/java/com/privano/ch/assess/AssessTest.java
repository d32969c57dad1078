package com.privano.ch.assess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.more.WebFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.util.MylySettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The health assessment from the home tile "assess": home, questionnaire, past reports. */
@RunWith(RobolectricTestRunner.class)
public class AssessTest {

	/** The count assessed and "may assess now" from the stand-in; the sample report. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void assessHome() throws Exception {
		AppDriver app = assess(Routes.login(Routes.ZHANG));
		assertEquals("12860", MylySettingInfo.getAssessNum(AppDriver.context()));
		assertTrue(app.texts(), app.texts().contains("现在可以进行评估啦"));
		assertTrue(app.view(R.id.btn_assess).isEnabled());
		app.idle(3000);
		app.screenshot("assess_home");
		app.click(R.id.btn_history);
		app.settle();
		assertTrue(Routes.loaded(app, R.id.webView).endsWith("/pages/assessYl.html"));
	}

	/** One question at a time with the profile prefilled; back keeps an answer; skip; branches by age and gender; the report. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void questionnaireBranchesAndReports() throws Exception {
		AppDriver app = assess(Routes.login(Routes.ZHANG));
		app.click(R.id.btn_assess);
		app.settle();
		assertTrue(app.center() instanceof AssessQuestionFragment);
		answer(app, "男", -1);
		answer(app, "1980年05月20日", -1);
		answer(app, "您的身高", -1);
		answer(app, "您的体重", -1);
		answer(app, "您的血压情况", 1);
		choose(app, 0);
		app.screenshot("assess_question");
		app.click(R.id.btn_pre);
		answer(app, "您的血压情况", -1);
		answer(app, "您的父母、兄弟姐妹是否患有以下疾病", 0);
		assertTrue(app.texts(), app.texts().contains("您目前服用的药物（可不填）"));
		app.click(R.id.btn_jump);
		answer(app, "您每周运动几次", 1);
		assertEquals(9, ((SeekBar) app.view(R.id.seekbar)).getProgress());
		answer(app, "您平时的运动强度", 1);
		answer(app, "您是否吸烟", 1);
		assertEquals("提交", ((Button) app.view(R.id.btn_next)).getText().toString());
		// a submit that fails offline, then back: the smoking question shows its own answer and goes on
		choose(app, 2);
		app.online(false);
		app.click(R.id.btn_next);
		app.settle();
		app.online(true);
		app.click(R.id.btn_pre);
		answer(app, "您是否吸烟", -1);
		answer(app, "您每周饮酒几次", 1);
		app.idle(11000);
		app.settle();
		assertTrue(app.center() instanceof WebFragment);
		String url = Routes.loaded(app, R.id.webView);
		assertTrue(url, url.contains("instanceId=1001-2&"));
		assertTrue(Routes.get(url).contains("您的健康风险为中度"));
		app.click(R.id.btn_top_left);
		assess(app);
		assertTrue(app.texts(), app.texts().contains("距离下次评估还剩7天"));
		assertFalse(app.view(R.id.btn_assess).isEnabled());
	}

	/** "历史": the reports newest first, a row opens its report page. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pastReportsOpenTheReport() throws Exception {
		AppDriver app = assess(Routes.login(Routes.ZHANG));
		app.click(R.id.btn_top_right);
		app.settle();
		assertTrue(app.texts(), app.texts().contains("慢病风险等级：2级 轻度 2014-04-14"));
		app.screenshot("assess_reports");
		Routes.tap(app, app.view(R.id.list_view), 1);
		String url = Routes.loaded(app, R.id.webView);
		assertTrue(url, url.contains("instanceId=1001-1&"));
		assertTrue(Routes.get(url).contains("您的健康风险为轻度"));
	}

	/** No reports yet: the tip and its button to assess. */
	@Test
	public void noReportsShowTheTip() throws Exception {
		AppDriver app = assess(Routes.login(Routes.LI));
		app.click(R.id.btn_top_right);
		app.settle();
		assertTrue(app.view(R.id.showanstips).isShown());
		app.click(R.id.btn_to_assess);
		app.settle();
		assertTrue(app.center() instanceof AssessFragment);
	}

	private static AppDriver assess(AppDriver app) {
		app.click(R.id.layout_assess);
		app.settle();
		assertTrue(app.texts(), app.center() instanceof AssessFragment);
		return app;
	}

	/** The question shown says this; item (-1: as it is) is chosen; next. */
	private static void answer(AppDriver app, String shown, int item) {
		assertTrue(app.texts(), app.texts().contains(shown));
		choose(app, item);
		app.click(R.id.btn_next);
		app.settle();
	}

	private static void choose(AppDriver app, int item) {
		if (item >= 0) {
			((ViewGroup) app.view(R.id.layout_items)).getChildAt(item).performClick();
		}
	}
}
