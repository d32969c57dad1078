/*
 * Tests the home screen for a logged-in user and for a visitor. The first test waits for the texts
 * the home request brings. It checks that the ad pager has one page per stored ad and that an ad
 * opens its page. Then each tile opens its fragment, popping the back stack each time. The
 * hospital and pharmacy tiles start a search activity whose "type" extra is 1 or 2. The second
 * test launches as a visitor and expects the register prompt on member tiles.
 */
package com.privano.ch.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.advisory.AdvisoryFragment;
import com.privano.ch.advisory.DoctorFragment;
import com.privano.ch.assess.AssessFragment;
import com.privano.ch.baidu.BaiduPoiSearchActivity;
import com.privano.ch.bluetooth.BluetoothFragment;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.more.Web114116;
import com.privano.ch.news.NewsFragment;
import com.privano.ch.pedometer.PedometerMainFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.MylySettingInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Home shows what HOME answers and the ad pages; each tile opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsTheHomeInfoAndEachTileOpensItsScreen() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		// The tips text comes with the home request, so the test waits for it before reading the
		// other labels.
		app.until("home info", () -> app.text(R.id.tv_tips).equals("您的健康风险为轻度，建议控制饮食、坚持运动"));
		assertEquals("可以评估啦", app.text(R.id.tv_assess));
		assertEquals("你有新的回答啦", app.text(R.id.tv_zixun));
		assertEquals("有新的资讯啦", app.text(R.id.tv_news));
		// advertList is stored as a JSON array string; the pager needs exactly one page per entry.
		JSONArray ads = new JSONArray(MylySettingInfo.htmlUrl("advertList", app.activity));
		ViewPager pager = app.view(R.id.view_pager);
		assertEquals(ads.length(), pager.getAdapter().getCount());
		app.screenshot("startup-home");

		app.idle(100);
		pager.setCurrentItem(1, false); // the pager also advances by itself, so page 1 is set right before the tap
		((com.privano.ch.PrivanoPageAdapter) pager.getAdapter()).getCacheView(1).performClick();
		Start.assertOn(app, Web114116.class);
		app.idle(100);
		// The ad's page loads its url with "?key=wjkandroid" appended, for example "u" becomes
		// "u?key=wjkandroid".
		assertEquals(ads.getJSONObject(1).getString("url") + "?key=wjkandroid",
				Routes.loaded(app, R.id.webView1));
		app.activity.onBackPressed();

		// Each row pairs a tile's view id with the fragment class it must open.
		Object[][] tiles = { { R.id.layout_yuyue, AdvisoryFragment.class }, { R.id.layout_zixun, DoctorFragment.class },
				{ R.id.layout_assess, AssessFragment.class }, { R.id.layout_news, NewsFragment.class },
				{ R.id.layout_walk, PedometerMainFragment.class }, { R.id.tv_bt, BluetoothFragment.class } };
		for (Object[] tile : tiles) {
			// Popping the previous tile's fragment returns to home, and the wait makes sure home
			// is shown before the next tap.
			app.until("home", () -> app.center() instanceof IndexFragment);
			app.click((Integer) tile[0]);
			Start.assertOn(app, (Class<?>) tile[1]);
			app.activity.getSupportFragmentManager().popBackStackImmediate();
		}
		for (int type = 1; type <= 2; type++) {
			app.click(type == 1 ? R.id.layout_hospital : R.id.layout_yaodian);
			// getNextStartedActivity consumes the intent, so each pass sees only the one its own
			// tap started.
			Intent poi = shadowOf(app.activity).getNextStartedActivity();
			assertEquals(BaiduPoiSearchActivity.class.getName(), poi.getComponent().getClassName());
			assertEquals(type, poi.getIntExtra("type", 0));
		}
	}

	@Test
	public void visitorGetsTheRegisterPromptOnMemberTiles() throws Exception {
		// Marks the guide as seen and sets the test flag before launching, so the app opens on
		// home as a visitor.
		Start.seenGuide();
		MylySettingInfo.setTest(Start.ctx(), true);
		AppDriver app = AppDriver.launch();
		app.until("home", () -> app.center() instanceof IndexFragment);
		Routes.noUpdate(app);
		String prompt = app.activity.getString(R.string.dialog_msg);
		for (int id : new int[] { R.id.layout_yuyue, R.id.layout_zixun, R.id.layout_walk, R.id.btn_top_right }) {
			app.click(id);
			Start.assertOn(app, IndexFragment.class);
			app.until("register prompt", () -> app.dialog() != null && app.texts().contains(prompt));
			// The member tiles' prompts are dismissed with btn_no and home stays; the top-right
			// prompt is accepted with btn_ok, which leads to the login screen checked after the
			// loop.
			app.dialog().findViewById(id == R.id.btn_top_right ? R.id.btn_ok : R.id.btn_no).performClick();
		}
		app.idle(100);
		Start.assertOn(app, LoginFragment.class);
	}
}
