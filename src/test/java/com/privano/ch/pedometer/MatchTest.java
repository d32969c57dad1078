/*
 * Robolectric tests that drive the signed-in app from the pedometer into its match centre and
 * check the lists against what the test server's routes return. matchCentre is the shared entry
 * point: each test starts there, checks list rows through the adapters, then moves into individual
 * or team ranking fragments and back. After every navigation the test settles before it asserts on
 * center(), so the fragment transaction has finished and the list views are the new ones.
 */
package com.privano.ch.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.match.MatchFragment;
import com.privano.ch.match.PersonMatchFragment;
import com.privano.ch.match.TeamDetailFragment;
import com.privano.ch.match.TeamMatchFragment;
import com.privano.ch.match.WalkEmailFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.util.ParamsConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The match centre from the pedometer's top-right button, the rankings, the add-match page. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privano.ch.pedometer")
public class MatchTest {

	/** Signed in, from home to the pedometer and its match centre. */
	private static AppDriver matchCentre(String phone) throws Exception {
		// The Pedo helpers must run in this order: signIn resets the device statics and logs in,
		// openPedometer waits for PedometerMainFragment, and closeShare dismisses the daily dialog
		// if it shows before the top-right button is tapped.
		AppDriver app = Pedo.closeShare(Pedo.openPedometer(Pedo.signIn(phone)));
		app.click(R.id.btn_top_right);
		// Without settling, the fragment transaction started by the click may still be pending,
		// and center() would not yet report MatchFragment.
		app.settle();
		assertTrue(app.center() instanceof MatchFragment);
		return app;
	}

	@Test
	public void myMatchesAndAllMatches_aMatchOpensItsRanking() throws Exception {
		AppDriver app = matchCentre(Routes.LI);
		ListView mine = app.view(R.id.lv_mymatch);
		assertEquals(2, Routes.rows(mine)); // the individual and the team match she takes part in
		// The expected name and rank come from the same server route the app calls, so the test
		// follows the seed data and hard-codes neither.
		JSONObject first = Routes.call("/pedometer/getParList", "page", "1", "rows", "15").getJSONObject("body")
				.getJSONArray("list").getJSONObject(0);
		// The data rows start at adapter position 1, so position 1 is the first of her matches.
		View r = mine.getAdapter().getView(1, null, mine);
		assertEquals(first.getString("comp_name"), AppDriver.text(r, R.id.match_name));
		// The rank text wraps the server's show_seq, so a show_seq of 3 must read 第3名.
		assertEquals("第" + first.getString("show_seq") + "名", AppDriver.text(r, R.id.match_rank));

		// Switches from her own matches to the list of all matches.
		app.click(R.id.btn_tab1);
		ListView all = app.view(R.id.lv_match);
		// Positions 1 to 3 are the three matches, so position 3, the last one, is the match that
		// has ended.
		assertEquals(3, Routes.rows(all));
		assertEquals("17人参加", AppDriver.text(all.getAdapter().getView(1, null, all), R.id.match_total));
		assertEquals("已结束", AppDriver.text(all.getAdapter().getView(3, null, all), R.id.match_state));
		Routes.tap(app, all, 1);
		assertTrue(app.center() instanceof PersonMatchFragment);
		// The view is looked up again after going back, because the list under the returned
		// fragment is not the instance held in all.
		app.click(R.id.btn_top_left);
		app.settle();
		Routes.tap(app, app.<ListView>view(R.id.lv_match), 2);
		assertTrue(app.center() instanceof TeamMatchFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void individualRankingPaged_teamRankingAndMembers() throws Exception {
		// Signs in as ZHANG, whose ranking and team data the assertions below expect.
		AppDriver app = matchCentre(Routes.ZHANG);
		app.click(R.id.btn_tab1);
		Routes.tap(app, app.<ListView>view(R.id.lv_match), 1); // 万步走个人挑战赛
		// The header's step total and rank must equal page 1 of loadEventCon for competition 1,
		// type 0, which is the individual match tapped above.
		JSONObject body = Routes.call("/pedometer/loadEventCon", "comp_id", "1", "comp_type", "0", "page", "1")
				.getJSONObject("body");
		ListView lv = app.view(R.id.lv_match);
		// Position 1 is the header with the match summary, and position 2 holds the top entry of
		// the ranking list.
		View header = lv.getAdapter().getView(1, null, lv);
		assertEquals("参加人数:17人", AppDriver.text(header, R.id.total));
		assertEquals("倒  计   时:20天", AppDriver.text(header, R.id.time));
		assertEquals(body.getJSONObject("t_rank").getString("theyTotal") + "步", AppDriver.text(header, R.id.step));
		assertEquals("第" + body.getJSONObject("t_rank").getString("show_seq") + "名", AppDriver.text(header, R.id.rank));
		app.screenshot("match_person");
		// The first page shows 15 of the 17 participants; Routes.more loads the next page, and the
		// count becomes the full 17 given in the header.
		assertEquals(15, Routes.rows(lv));
		JSONObject top = body.getJSONArray("list").getJSONObject(0);
		View first = lv.getAdapter().getView(2, null, lv);
		assertEquals(top.getString("nickname"), AppDriver.text(first, R.id.name));
		assertEquals(top.getString("theyTotal"), AppDriver.text(first, R.id.step));
		Routes.more(app, lv);
		assertEquals(17, Routes.rows(lv));

		app.click(R.id.btn_top_left);
		app.settle();
		Routes.tap(app, app.<ListView>view(R.id.lv_match), 2); // 部门健步走团队赛
		lv = app.view(R.id.lv_match);
		assertEquals(4, Routes.rows(lv)); // my team pinned, then all 3 teams
		assertEquals(View.GONE, Routes.footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility()); // loaded: no spinner
		View mine = lv.getAdapter().getView(2, null, lv);
		assertEquals("研发部", AppDriver.text(mine, R.id.name));
		// Her own team's row shows the enter marker, which is what makes the tap at position 2
		// open the team detail.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.enter).getVisibility());
		assertEquals("6人", AppDriver.text(mine, R.id.total));
		Routes.tap(app, lv, 2);
		assertTrue(app.center() instanceof TeamDetailFragment);
		assertEquals("研发部", app.text(R.id.tv_center));
		lv = app.view(R.id.lv_match);
		assertEquals(6, Routes.rows(lv));
		// The countdown is compared with ParamsConfig.walk_countdown, not with fixed text, so the
		// team detail follows whatever that value holds.
		assertEquals(ParamsConfig.walk_countdown, AppDriver.text(lv.getAdapter().getView(1, null, lv), R.id.time));
	}

	@Test
	public void addMatchPageFromTheMatchCentre() throws Exception {
		// In the match centre the top-right button leads on to the add-match page, and the
		// top-left button returns to MatchFragment.
		AppDriver app = matchCentre(Routes.LI);
		app.click(R.id.btn_top_right);
		assertTrue(app.center() instanceof WalkEmailFragment);
		app.click(R.id.btn_top_left);
		assertTrue(app.center() instanceof MatchFragment);
	}
}
