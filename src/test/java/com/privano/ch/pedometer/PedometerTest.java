/*
 * Robolectric tests of the pedometer screen as the seed user ZHANG: the upload of unsent days, the
 * daily share dialog, pausing and restarting StepService, the day pager, the hidden step editor,
 * opening from a push, the first-use lock-screen check, recorded places on the walk map, and the
 * share page. Each test goes through the Pedo helpers. Pedo.device sets Robolectric's clock to the
 * wall clock, so the yyyy-MM-dd keys built here from LocalDate.now() are the same days the app
 * stores and asks the server for. Expected step counts come from Routes.steps, which reads the
 * server's record for a day, and StepMrg, which reads the phone's.
 */
package com.privano.ch.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.MapView;
import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.match.ShareFragment;
import com.privano.ch.match.WalkMapActivity;
import com.privano.ch.person.Routes;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;

import java.text.DecimalFormat;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pedometer from home and the first-use check's page, as the signed-in seed user. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privano.ch.pedometer")
public class PedometerTest {

	/**
	 * Both are yyyy-MM-dd strings, so substring(5, 7) is the month and substring(8) is the day, as
	 * the pager title check needs.
	 */
	private static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();

	/** The pedometer with the daily share dialog closed. */
	private static AppDriver pedometer(AppDriver app) throws Exception {
		// Opens the pedometer and then closes the daily share dialog, for the tests that do not
		// look at the dialog.
		return Pedo.closeShare(Pedo.openPedometer(app));
	}

	private static AppDriver pedometer() throws Exception {
		return pedometer(Pedo.signIn(Routes.ZHANG));
	}

	@Test
	public void unsentDaysAreUploaded_historyFillsThePages_largerCountWinsToday() throws Exception {
		// The phone's store is seeded before the pedometer opens, so the history sync on opening
		// has local days to send.
		AppDriver app = Pedo.signIn(Routes.ZHANG);
		String offline = LocalDate.now().minusDays(20).toString();
		// Adding 3000 to the server's count makes the phone's count larger, so the check at the
		// end shows that the larger count is the one kept for today.
		int today = Routes.steps(TODAY) + 3000;
		StepMrg.saveStep(Pedo.ctx(), offline, 4321); // counted while the server was out of reach
		StepMrg.saveStep(Pedo.ctx(), TODAY, today);
		// The live counter is set to the same value, so the service and the store agree on today.
		StepService.mSteps = today;
		pedometer(app);
		assertEquals(4321, Routes.steps(offline));
		assertEquals(today, Routes.steps(TODAY));
		// An update type of 1 marks the offline day as sent. Today keeps 0 because it is still
		// being counted.
		assertEquals(1, StepDataMrg.getUpdateType(Pedo.ctx(), offline));
		assertEquals(0, StepDataMrg.getUpdateType(Pedo.ctx(), TODAY)); // sent again next time
		assertEquals(String.valueOf(today), AppDriver.text(Pedo.page(app), R.id.tv_main_step));
		String twoDaysAgo = LocalDate.now().minusDays(2).toString();
		// The sync also copies days in the other direction: two days ago is stored on the phone
		// with the server's count.
		assertEquals(Routes.steps(twoDaysAgo), StepMrg.getStepByDate(Pedo.ctx(), twoDaysAgo));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pedometerScreen() throws Exception {
		// The share dialog is left open here so the test can inspect it.
		AppDriver app = Pedo.openPedometer(Pedo.signIn(Routes.ZHANG));
		// the daily share dialog: yesterday's steps and ranks
		Dialog share = Pedo.shown("微信朋友圈");
		String url = shadowOf((WebView) share.findViewById(R.id.webView_dialog)).getLastLoadedUrl();
		// The dialog's web page is loaded with yesterday's total as theyTotal and yesterday's date
		// as data.
		assertTrue(url, url.contains("theyTotal=" + Routes.steps(YESTERDAY) + "&data=" + YESTERDAY + "&"));
		share.findViewById(R.id.close_dialog).performClick();
		assertNull("one share dialog", Pedo.shown("微信朋友圈"));
		app.screenshot("pedometer_today");

		ViewPager pager = app.view(R.id.view_pager);
		assertEquals(30, pager.getAdapter().getCount()); // 30 days up to today since the start date
		// The last index, 29, is today's page.
		assertEquals(29, pager.getCurrentItem());
		assertEquals("今天", app.text(R.id.tv_center));
		int steps = Routes.steps(TODAY); // the server's count is higher than this new phone's
		assertEquals(steps, StepService.mSteps);
		View page = Pedo.page(app);
		assertEquals(String.valueOf(steps), AppDriver.text(page, R.id.tv_main_step));
		// The derived figures from 10000 steps would be: calories int(0.04 × 10000) = 400,
		// distance 0.00077 × 10000 = 7.70 km, and 400 / 210 ≈ 1.90 bowls of rice.
		assertEquals(String.valueOf((int) (0.04f * steps)), AppDriver.text(page, R.id.tv_main_calories));
		assertEquals("步行了" + new DecimalFormat("##0.00").format(0.00077f * steps) + "公里",
				AppDriver.text(page, R.id.tv_value_distance));
		assertEquals("≈" + new DecimalFormat("##0.00").format((int) (0.04f * steps) / 210f) + "碗饭",
				AppDriver.text(page, R.id.tv_value_foot));

		// Tapping the circle pauses counting: the step service is stopped and the button to start
		// again appears.
		Pedo.click(app, page, R.id.layout_circle); // pause
		assertFalse(StepMrg.isStepAlive(Pedo.ctx()));
		assertEquals(StepService.class.getName(),
				shadowOf((Application) Pedo.ctx()).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_step_control).getVisibility());
		// The earlier start records are cleared, so the next started service read below is the
		// restart caused by this tap.
		shadowOf((Application) Pedo.ctx()).clearStartedServices();
		Pedo.click(app, page, R.id.btn_step_control); // start again
		assertTrue(StepMrg.isStepAlive(Pedo.ctx()));
		assertEquals(StepService.class.getName(),
				shadowOf((Application) Pedo.ctx()).getNextStartedService().getComponent().getClassName());

		// Going one page back gives yesterday, and the title shows it as month and day.
		Pedo.click(app, page, R.id.arrow_left); // yesterday
		assertEquals(28, pager.getCurrentItem());
		assertEquals(YESTERDAY.substring(5, 7) + "月" + YESTERDAY.substring(8) + "日", app.text(R.id.tv_center));
		assertEquals(String.valueOf(Routes.steps(YESTERDAY)), AppDriver.text(Pedo.page(app), R.id.tv_main_step));
		Pedo.click(app, Pedo.page(app), R.id.arrow_right); // today again, and back: each page keeps its day
		assertEquals(29, pager.getCurrentItem());
		Pedo.click(app, Pedo.page(app), R.id.arrow_left);
		assertEquals(28, pager.getCurrentItem());

		// list_switch turns on recording of places, and the pager stays on the day it was showing.
		Pedo.click(app, Pedo.page(app), R.id.list_switch); // record my places
		app.settle();
		assertEquals("open", ParamsConfig.getSwitchPedo(Pedo.ctx()));
		assertEquals(28, ((ViewPager) app.view(R.id.view_pager)).getCurrentItem());
		assertEquals(Pedo.ctx().getString(R.string.local_main_on), AppDriver.text(Pedo.page(app), R.id.local_main));
	}

	@Test
	public void dailyShareDialog_sharesAndGoesHome_onceADay() throws Exception {
		// Tapping the share button in the daily dialog shares, returns to home and toasts success.
		// Opening the pedometer again on the same day shows no dialog.
		AppDriver app = Pedo.openPedometer(Pedo.signIn(Routes.ZHANG));
		Pedo.shown("微信朋友圈").findViewById(R.id.tv_weixin).performClick();
		app.settle();
		assertTrue(app.center() instanceof IndexFragment);
		assertEquals(Pedo.ctx().getString(R.string.share_success), Routes.toast());
		Pedo.closeShare(app);
		Pedo.openPedometer(app);
		assertNull("shown once a day", Pedo.shown("微信朋友圈"));
	}

	/** The hidden step editor (eleven taps on the title) confirmed empty keeps the count. */
	@Test
	public void hiddenStepEditor_emptyEntry_keepsTheCount() throws Exception {
		AppDriver app = pedometer();
		app.click(R.id.btn_top_left); // home; the history sync has cleared update_walk
		pedometer(app); // the pager built from the stored days: the title takes taps
		// The count is taken before the editor opens, so the empty entry can be shown to leave it
		// unchanged.
		int steps = StepService.mSteps;
		for (int i = 0; i < 11; i++) {
			app.click(R.id.tv_center);
		}
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(editor).getView()).setText("");
		editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle(100);
		assertEquals(steps, StepService.mSteps);
	}

	@Test
	public void pushType10_opensThePedometerBuiltFromTheServersHistory() throws Exception {
		AppDriver app = Pedo.signIn(Routes.ZHANG);
		// The first-use check is marked done and update_walk is cleared before the push, so
		// opening relies on the server's history.
		ParamsConfig.setFirstPedometer(Pedo.ctx(), false);
		MylySettingInfo.setUpdateWalk(Pedo.ctx(), false);
		// A push of type 10 opens the pedometer directly instead of going through the home tile.
		Routes.pushClick(app, 10);
		app.until("pedometer", () -> app.center() instanceof PedometerMainFragment);
		app.settle();
		// update_walk is still false after opening, and yesterday holds the server's count.
		assertFalse(MylySettingInfo.isUpdateWalk(Pedo.ctx()));
		assertEquals(Routes.steps(YESTERDAY), StepMrg.getStepByDate(Pedo.ctx(), YESTERDAY));
		assertEquals(30, ((ViewPager) app.view(R.id.view_pager)).getAdapter().getCount());
	}

	@Test
	public void firstUse_screenOffCheckPasses_guideLoadsTheHistory() throws Exception {
		// setFirstPedometer is not called, so tapping the walking tile starts the first-use flow
		// with its image guide.
		AppDriver app = Pedo.signIn(Routes.ZHANG);
		app.click(R.id.layout_walk);
		app.idle(300);
		Dialog guide = app.dialog();
		guide.findViewById(R.id.img_prelog).performClick(); // the image guide, tapped away
		app.settle();
		assertFalse(guide.isShowing());
		assertEquals(Routes.steps(YESTERDAY), StepMrg.getStepByDate(Pedo.ctx(), YESTERDAY));
		// After the guide is dismissed, the history is loaded and the shake prompt asks for the
		// screen to be turned off.
		assertNotNull(Pedo.shown(Pedo.ctx().getString(R.string.shake2shake)));

		Pedo.screenOff(app);
		// During the check the fragment itself listens to the accelerometer, while StepService is
		// stopped once the screen goes off.
		assertTrue(shadowOf(Pedo.sensors()).hasListener((PedometerMainFragment) app.center()));
		assertEquals(StepService.class.getName(),
				shadowOf((Application) Pedo.ctx()).getNextStoppedService().getComponent().getClassName());
		// 31 events 20 ms apart, 620 ms in all, are delivered with the screen off, and that is
		// enough for the check to pass.
		Pedo.feed(31 * 20, 20, false); // the sensor keeps coming with the screen off
		app.idle(100);
		assertNotNull(Pedo.shown("恭喜您！你的手机支持锁屏计步功能"));
		assertNull(Pedo.shown(Pedo.ctx().getString(R.string.shake2shake)));
		// A pass stores step-live as 1 and marks the first use as done. Counting is allowed and
		// the bottom tip stays hidden.
		assertEquals(1, MylySettingInfo.getStepLive(Pedo.ctx()));
		assertFalse(ParamsConfig.getFirstPedometer(Pedo.ctx()));
		assertTrue(ParamsConfig.isCanStep(Pedo.ctx()));
		assertEquals(View.GONE, app.view(R.id.tv_bottom).getVisibility());
	}

	@Test
	public void slowSensorWithTheScreenOff_failsTheCheck_tipOpensTheCheckPage() throws Exception {
		AppDriver app = Pedo.signIn(Routes.ZHANG);
		app.click(R.id.layout_walk);
		app.idle(300);
		app.dialog().findViewById(R.id.img_prelog).performClick();
		app.settle();
		Pedo.screenOff(app);
		// This time only 8 events arrive, 250 ms apart across 2 s, and the check fails: step-live
		// stays 0 and counting is not allowed.
		Pedo.feed(2000, 250, false);
		app.idle(100);
		assertNotNull(Pedo.shown("哎呀！你的手机不支持锁屏计步功能"));
		assertEquals(0, MylySettingInfo.getStepLive(Pedo.ctx()));
		assertFalse(ParamsConfig.isCanStep(Pedo.ctx()));
		// Skipping the failure dialog leaves the bottom tip visible, and the tip leads to the
		// check page.
		app.clickText("跳过");
		assertEquals(View.VISIBLE, app.view(R.id.tv_bottom).getVisibility());

		app.click(R.id.tv_bottom); // check again on the check page
		assertTrue(app.center() instanceof PedometerCheckFragment);
		Pedo.screenOff(app);
		// 51 events 10 ms apart are delivered on the check page, and that is enough for it to show
		// the phone as supported.
		Pedo.feed(51 * 10, 10, false);
		assertEquals("支持", app.text(R.id.tv_msg));
	}

	@Test
	public void recordedPlacesOnTheWalkMap() throws Exception {
		AppDriver app = pedometer();
		Pedo.click(app, Pedo.page(app), R.id.list_switch); // record my places
		app.settle();
		// This is the service instance built from the start the app recorded when recording was
		// switched on.
		StepService service = Pedo.startedService().get();
		Pedo.walk(12000, true);
		// Twelve seconds of walking followed by 121 seconds still is more than two minutes without
		// a step, so one place is recorded at the default stub location.
		Pedo.walk(121000, false); // stopped for two minutes: the place is recorded
		// The stubs.location property gives latitude, longitude, city, district and street. The
		// second stop is therefore recorded in 台江区, and the property is cleared in finally so
		// later tests do not see it.
		System.setProperty("stubs.location", "26.0600,119.3100,福州市,台江区,五一中路");
		try {
			Pedo.walk(12000, true);
			Pedo.walk(121000, false);
		} finally {
			System.clearProperty("stubs.location");
		}
		app.click(R.id.btn_top_left); // home, and back to the pedometer
		app.click(R.id.layout_walk);
		app.settle();
		ListView list = Pedo.page(app).findViewById(R.id.listview);
		// The two stops give two rows. Tapping the first row opens WalkMapActivity through the
		// intent it starts.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent it = shadowOf(app.activity).getNextStartedActivity();
		WalkMapActivity map = Robolectric.buildActivity(WalkMapActivity.class, it).setup().get();
		MapView mapView = map.findViewById(R.id.bmapView);
		assertEquals("鼓楼区八一七北路", AppDriver.text(map.getWindow().getDecorView(), R.id.address));
		// The map centre is in microdegrees: 26078900 is 26.0789°, and the second place's 26.0600
		// from the property becomes 26060000.
		assertEquals(26078900, mapView.getMapCenter().getLatitudeE6());
		map.findViewById(R.id.right).performClick();
		assertEquals("台江区五一中路", AppDriver.text(map.getWindow().getDecorView(), R.id.map_address));
		assertEquals(26060000, mapView.getMapCenter().getLatitudeE6());
		map.findViewById(R.id.right).performClick();
		// Moving right from the last place does not change it and shows the toast instead.
		assertEquals("后面没有了", Routes.toast());
		map.findViewById(R.id.left).performClick();
		assertEquals("鼓楼区八一七北路", AppDriver.text(map.getWindow().getDecorView(), R.id.map_address));
		map.findViewById(R.id.back).performClick();
		assertTrue(map.isFinishing());
		// Stops the service instance taken at the start of the test.
		service.stopSelf();
	}

	@Test
	public void shareTheDayThenBackToThePedometer() throws Exception {
		AppDriver app = pedometer();
		// The share button opens ShareFragment. Its web page is given today's server count and
		// date, and sharing to WeChat returns to the pedometer with the success toast.
		Pedo.click(app, Pedo.page(app), R.id.share);
		assertTrue(app.center() instanceof ShareFragment);
		String url = Routes.loaded(app, R.id.webView);
		assertTrue(url, url.contains("/pages/walkShare.html?key=wojkAndroid&theyTotal=" + Routes.steps(TODAY) + "&data=" + TODAY));
		app.click(R.id.tv_weixin);
		app.settle();
		assertTrue(app.center() instanceof PedometerMainFragment);
		assertEquals(Pedo.ctx().getString(R.string.share_success), Routes.toast());
	}
}
