package com.privano.ch.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privano.ch.AppDriver;
import com.privano.ch.PrivanoPageAdapter;
import com.privano.ch.R;
import com.privano.ch.more.FeedbackContactFragment;
import com.privano.ch.more.FeedbackFragment;
import com.privano.ch.more.Web114116;
import com.privano.ch.more.WebFragment;
import com.privano.ch.person.Routes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Left menu "意见反馈" and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackWebTest {

	/** A message joins the conversation; the contact saved on the contact screen is shown there again. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void feedbackConversationAndContact() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_suggest);
		assertTrue(app.center() instanceof FeedbackFragment);
		box(app).setText("希望增加用药提醒");
		app.click(R.id.umeng_fb_send);
		ListView list = app.view(R.id.umeng_fb_reply_list);
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("希望增加用药提醒", ((TextView) row.findViewById(R.id.umeng_fb_reply_content)).getText().toString());
		assertEquals("", box(app).getText().toString());
		app.screenshot("settings_feedback");

		app.click(R.id.umeng_fb_conversation_contact_entry);
		assertTrue(app.center() instanceof FeedbackContactFragment);
		assertEquals(View.GONE, app.view(R.id.umeng_fb_contact_update_at).getVisibility());
		app.type(R.id.umeng_fb_contact_info, "QQ 12345");
		app.click(R.id.umeng_fb_save);
		assertTrue(app.center() instanceof FeedbackFragment);
		app.click(R.id.umeng_fb_conversation_contact_entry);
		assertEquals("QQ 12345", app.text(R.id.umeng_fb_contact_info));
		assertTrue(app.text(R.id.umeng_fb_contact_update_at).startsWith("最后更新："));
		app.click(R.id.umeng_fb_back);
		assertTrue(app.center() instanceof FeedbackFragment);
	}

	/** First visit: the empty contact field has the keyboard; gender and age saved once show again and stay when only the contact changes. */
	@Test
	public void contactKeepsGenderAndAge() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_suggest);
		app.click(R.id.umeng_fb_conversation_contact_entry);
		assertTrue(app.center() instanceof FeedbackContactFragment);
		assertTrue(shadowOf((InputMethodManager) app.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		app.type(R.id.umeng_fb_contact_info, "QQ 12345");
		((Spinner) app.view(R.id.umeng_fb_gender_spinner)).setSelection(1); // 女
		((Spinner) app.view(R.id.umeng_fb_age_spinner)).setSelection(2); // 30-40
		app.idle(200);
		app.click(R.id.umeng_fb_save);
		app.click(R.id.umeng_fb_conversation_contact_entry);
		app.type(R.id.umeng_fb_contact_info, "QQ 54321");
		app.click(R.id.umeng_fb_save);
		app.click(R.id.umeng_fb_conversation_contact_entry);
		assertEquals("QQ 54321", app.text(R.id.umeng_fb_contact_info));
		assertEquals("女", ((Spinner) app.view(R.id.umeng_fb_gender_spinner)).getSelectedItem().toString());
		assertEquals("30-40", ((Spinner) app.view(R.id.umeng_fb_age_spinner)).getSelectedItem().toString());
	}

	/** The report from the home tip, and the ad page from the home pager and from the left menu. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void webPagesFromHomeAndTheLeftMenu() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		app.click(R.id.tv_tips);
		assertTrue(app.center() instanceof WebFragment);
		assertTrue(app.texts(), app.texts().contains("评估报告"));
		String url = Routes.loaded(app, R.id.webView);
		assertTrue(url, url.contains("instanceId=1001-1"));
		assertTrue(Routes.get(url).contains("风险等级：2"));
		app.click(R.id.btn_top_left);

		ViewPager pager = app.view(R.id.view_pager);
		app.idle(100);
		pager.setCurrentItem(1, false); // the pager also advances by itself, so page 1 is set right before the tap
		((PrivanoPageAdapter) pager.getAdapter()).getCacheView(1).performClick();
		app.settle();
		assertTrue(app.center() instanceof Web114116);
		String ad = backend.Backend.HOST.replace("/mobile", "/pages/ad116114.html");
		assertEquals(ad + "?key=wjkandroid", Routes.loaded(app, R.id.webView1));
		pageTitle(app, ad + "?key=wjkandroid");
		assertTrue(app.texts(), app.texts().contains("114/116预约挂号"));
		app.screenshot("settings_ad");
		app.click(R.id.btn_top_left);

		Routes.menu(app, R.id.ad_116114);
		assertTrue(app.center() instanceof Web114116);
		assertEquals(ad, Routes.loaded(app, R.id.webView1));
	}

	/** The reply box (the rows of the list above it use the same id for their text). */
	private static EditText box(AppDriver app) {
		return ((View) app.view(R.id.umeng_fb_send).getParent()).findViewById(R.id.umeng_fb_reply_content);
	}

	/** What the web view reports once the page has loaded: its title (fetched from the stand-in). */
	private static void pageTitle(AppDriver app, String url) throws Exception {
		String html = Routes.get(url);
		String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
		WebView web = app.view(R.id.webView1);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		app.idle(100);
	}
}
