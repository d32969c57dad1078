package com.privano.ch.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.match.MatchFragment;
import com.privano.ch.match.PersonMatchFragment;
import com.privano.ch.match.TeamDetailFragment;
import com.privano.ch.match.TeamMatchFragment;
import com.privano.ch.match.WalkEmailFragment;
import com.privano.ch.util.ParamsConfig;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 8 to 10: the match centre from the pedometer's top-right button, the rankings, the add-match page. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privano.ch.pedometer")
public class MatchTest {

	/** Signed in, from home to the pedometer and its match centre. */
	private static AppDriver matchCentre(String phone, String pwd) throws Exception {
		AppDriver app = Pedo.closeShare(Pedo.openPedometer(Pedo.signIn(phone, pwd)));
		app.click(R.id.btn_top_right);
		app.settle();
		assertTrue(app.center() instanceof MatchFragment);
		return app;
	}

	private static ListView list(AppDriver app, int id) {
		return app.view(id);
	}

	/** The row at this adapter position, as the list would draw it. */
	private static String row(ListView lv, int position) {
		return Pedo.text(lv.getAdapter().getView(position, null, lv), R.id.match_name);
	}

	private static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void tap(AppDriver app, ListView lv, int position) {
		lv.performItemClick(null, position, position);
		app.settle();
	}

	@Test
	public void job8_myMatchesAndAllMatches_aMatchOpensItsRanking() throws Exception {
		AppDriver app = matchCentre("13800000002", "654321");
		ListView mine = list(app, R.id.lv_mymatch);
		assertEquals(2, rows(mine)); // the individual and the team match she takes part in
		JSONObject first = ((JSONObject) Pedo.server("/pedometer/getParList", "page", "1", "rows", "15"))
				.getJSONArray("list").getJSONObject(0);
		View r = mine.getAdapter().getView(1, null, mine);
		assertEquals(first.getString("comp_name"), Pedo.text(r, R.id.match_name));
		assertEquals("第" + first.getString("show_seq") + "名", Pedo.text(r, R.id.match_rank));

		app.click(R.id.btn_tab1);
		ListView all = list(app, R.id.lv_match);
		assertEquals(3, rows(all));
		assertEquals("17人参加", Pedo.text(all.getAdapter().getView(1, null, all), R.id.match_total));
		assertEquals("已结束", Pedo.text(all.getAdapter().getView(3, null, all), R.id.match_state));
		tap(app, all, 1);
		assertTrue(app.center() instanceof PersonMatchFragment);
		app.click(R.id.btn_top_left);
		app.settle();
		tap(app, list(app, R.id.lv_match), 2);
		assertTrue(app.center() instanceof TeamMatchFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void job9_individualRankingPaged_teamRankingAndMembers() throws Exception {
		AppDriver app = matchCentre(Pedo.ME, Pedo.MY_PWD);
		app.click(R.id.btn_tab1);
		tap(app, list(app, R.id.lv_match), 1); // 万步走个人挑战赛
		JSONObject body = (JSONObject) Pedo.server("/pedometer/loadEventCon", "comp_id", "1", "comp_type", "0", "page", "1");
		ListView lv = list(app, R.id.lv_match);
		View header = lv.getAdapter().getView(1, null, lv);
		assertEquals("参加人数:17人", Pedo.text(header, R.id.total));
		assertEquals("倒  计   时:20天", Pedo.text(header, R.id.time));
		assertEquals(body.getJSONObject("t_rank").getString("theyTotal") + "步", Pedo.text(header, R.id.step));
		assertEquals("第" + body.getJSONObject("t_rank").getString("show_seq") + "名", Pedo.text(header, R.id.rank));
		app.screenshot("match_person");
		assertEquals(15, rows(lv));
		JSONObject top = body.getJSONArray("list").getJSONObject(0);
		View first = lv.getAdapter().getView(2, null, lv);
		assertEquals(top.getString("nickname"), Pedo.text(first, R.id.name));
		assertEquals(top.getString("theyTotal"), Pedo.text(first, R.id.step));
		ListAdapter a = lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick(); // the footer: more
		app.settle();
		assertEquals(17, rows(lv));

		app.click(R.id.btn_top_left);
		app.settle();
		tap(app, list(app, R.id.lv_match), 2); // 部门健步走团队赛
		lv = list(app, R.id.lv_match);
		assertEquals(4, rows(lv)); // my team pinned, then all 3 teams
		View mine = lv.getAdapter().getView(2, null, lv);
		assertEquals("研发部", Pedo.text(mine, R.id.name));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.enter).getVisibility());
		assertEquals("6人", Pedo.text(mine, R.id.total));
		tap(app, lv, 2);
		assertTrue(app.center() instanceof TeamDetailFragment);
		assertEquals("研发部", Pedo.text(app, R.id.tv_center));
		lv = list(app, R.id.lv_match);
		assertEquals(6, rows(lv));
		assertEquals(ParamsConfig.walk_countdown, Pedo.text(lv.getAdapter().getView(1, null, lv), R.id.time));
	}

	@Test
	public void job10_addMatchPageFromTheMatchCentre() throws Exception {
		AppDriver app = matchCentre("13800000002", "654321");
		app.click(R.id.btn_top_right);
		assertTrue(app.center() instanceof WalkEmailFragment);
		app.click(R.id.btn_top_left);
		assertTrue(app.center() instanceof MatchFragment);
	}
}
