/*
 * Exercises the news tile with the seed or a new account logged in, driving the app through
 * AppDriver and the shared Routes helpers. It covers paging the article list, changing
 * subscriptions and opening an article, as well as favouriting and sharing it. It also opens an
 * article from a push with no one logged in. The two helpers at the end open the news list and
 * read a row's title.
 */
package com.privano.ch.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.mode.PushInfo;
import com.privano.ch.person.Routes;
import com.privano.ch.user.LoginFragment;
import com.privano.ui.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** News from the home tile: the list, the subscriptions, the article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** Home "news": 10 of the 13 subscribed articles, newest first; "more" brings the rest; pull down reloads. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listPagesAndOpensArticle() throws Exception {
		AppDriver app = news(Routes.login(Routes.ZHANG));
		XListView list = app.view(R.id.listview);
		// The list adapter counts two rows beyond the articles, so the article count is the
		// adapter count minus 2. That puts the first article at position 1 and the thirteenth at
		// position 13.
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertEquals("跑步前要热身", title(app, list, 1));
		app.screenshot("news_list");
		// After more, the remaining 3 of the 13 articles follow the first page, so the oldest is
		// last at position 13.
		Routes.more(app, list);
		assertEquals(13, list.getAdapter().getCount() - 2);
		assertEquals("世界卫生日关注糖尿病", title(app, list, 13));
		// Pulling down reloads from the first page, dropping the rows that more had added.
		Routes.pull(app, list);
		assertEquals(10, list.getAdapter().getCount() - 2);
		Routes.tap(app, list, 2);
		assertTrue(app.center() instanceof NewsDetailFragment);
		assertTrue(app.texts(), app.texts().contains("控制血糖的五个习惯 时间 ： 2014-04-18 09:00:00 定时定量进餐"));
	}

	/** "订阅": the types with the default subscription (0-9) checked; the choice saved filters the list. */
	@Test
	public void subscriptionsFilterTheList() throws Exception {
		AppDriver app = news(Routes.login(Routes.ZHANG));
		app.click(R.id.btn_top_right);
		app.settle();
		assertTrue(app.center() instanceof NewsMenuFragment);
		ListView types = app.view(R.id.listview);
		// The 11 types come back with the first 10 (indexes 0 to 9) checked and the last
		// unchecked.
		assertEquals(11, types.getAdapter().getCount());
		for (int i = 0; i < 11; i++) {
			assertEquals("type " + i, i < 10, ((CheckBox) Routes.row(app, types, i).findViewById(R.id.add_two)).isChecked());
		}
		// Tapping types 0 to 9 except 4 unchecks them, and tapping 10 checks it, leaving only
		// types 4 and 10 subscribed. Going back must then show just their 3 articles in the order
		// checked below.
		for (int i = 0; i < 10; i++) {
			if (i != 4) {
				Routes.tap(app, types, i);
			}
		}
		Routes.tap(app, types, 10);
		app.click(R.id.btn_top_left);
		app.settle();
		assertTrue(app.center() instanceof NewsFragment);
		XListView list = app.view(R.id.listview);
		assertEquals(3, list.getAdapter().getCount() - 2);
		assertEquals("社区健步走活动报名", title(app, list, 1));
		assertEquals("跑步前要热身", title(app, list, 2));
		assertEquals("每天走一万步", title(app, list, 3));
	}

	/** The article: favourite and share from the page and from "更多"; a visitor's "更多" asks to log in. */
	@Test
	public void articleFavouriteAndShare() throws Exception {
		AppDriver app = news(Routes.login(Routes.newAccount()));
		Routes.tap(app, app.view(R.id.listview), 1);
		// The first favourite comes from the page's star button, and the second, through row 1 of
		// the 更多 popup, must be refused as a duplicate.
		app.click(R.id.news_fav);
		Routes.untilToast(app, "收藏成功");
		app.click(R.id.btn_top_right);
		Routes.tap(app, (ListView) Routes.popup().findViewById(R.id.listView), 1);
		Routes.untilToast(app, "您已收藏过该资讯");
		// The server's favourites list must start with newsID 13, the article at row 1.
		assertEquals("13", Routes.call("/info/getCollectNewsList", "page", "1", "rows", "10").getJSONObject("body")
				.getJSONArray("list").getJSONObject(0).getString("newsID"));
		app.click(R.id.news_share);
		Routes.tap(app, ((AlertDialog) app.dialog()).getListView(), 0);
		Routes.untilToast(app, "分享成功");
		// Row 0 of the 更多 popup leads to the same share dialog as the page's button.
		app.click(R.id.btn_top_right);
		Routes.tap(app, (ListView) Routes.popup().findViewById(R.id.listView), 0);
		Routes.tap(app, ((AlertDialog) app.dialog()).getListView(), 0);
		Routes.untilToast(app, "分享成功");
	}

	/** A visitor opens an article from a news push; "更多" then "收藏" asks to log in first. */
	@Test
	public void visitorGetsLoginPrompt() throws Exception {
		PushInfo push = new PushInfo();
		push.busi_type = 9;
		push.id = 12;
		// A push with busi_type 9 and id 12 launches straight into that article, with no login.
		AppDriver app = AppDriver.launch(new Intent().putExtra("push", push));
		app.settle();
		assertTrue(app.center() instanceof NewsDetailFragment);
		assertTrue(app.texts(), app.texts().contains("控制血糖的五个习惯"));
		app.click(R.id.btn_top_right);
		Routes.tap(app, (ListView) Routes.popup().findViewById(R.id.listView), 1);
		// 下次再说 marks the login prompt, whose btn_ok goes on to LoginFragment.
		assertTrue(app.texts(), app.texts().contains("下次再说"));
		Routes.press(app, R.id.btn_ok);
		assertTrue(app.center() instanceof LoginFragment);
	}

	/**
	 * Taps the home news tile and checks that the news list is now the centre fragment before
	 * handing the driver back.
	 */
	static AppDriver news(AppDriver app) {
		app.click(R.id.layout_news);
		app.settle();
		assertTrue(app.center() instanceof NewsFragment);
		return app;
	}

	/**
	 * Builds the row's view from the adapter at that position and reads its title text, so it
	 * counts the extra first row.
	 */
	static String title(AppDriver app, ListView list, int position) {
		return AppDriver.text(Routes.row(app, list, position), R.id.newExpressTitleText);
	}
}
