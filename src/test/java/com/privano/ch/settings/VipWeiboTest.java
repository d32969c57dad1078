package com.privano.ch.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.advisory.AskFragment;
import com.privano.ch.more.VipCheckFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.weibo.ConnectWeiboFragment;
import com.privano.ch.weibo.OAuthParam;
import com.privano.ch.weibo.SinaOAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Service packages and weibo binding. */
@RunWith(RobolectricTestRunner.class)
public class VipWeiboTest {

	/** From the ask screen's "开通": the packages; a purchase is recorded once and stays unpaid. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void servicePackagesFromTheAskScreenAndAPurchaseStaysUnpaid() throws Exception {
		AppDriver app = Routes.login(Routes.LI);
		app.click(R.id.layout_yuyue);
		app.settle();
		app.click(R.id.messageexpert);
		app.settle();
		assertTrue(app.center() instanceof AskFragment);
		app.click(R.id.radio_doc_mean);
		Routes.press(app, R.id.btn_ok);
		assertTrue(app.center() instanceof VipCheckFragment);
		assertTrue(app.texts(), app.texts().contains(app.activity.getString(R.string.novip_message)
				+ " 健康管家套餐  30元 每月电话咨询4次，图文咨询10次 开通服务 图文咨询套餐  10元 每月图文咨询5次 开通服务"));
		app.screenshot("settings_vip");
		buy(app, "PICTEXT");
		Routes.untilToast(app, "已提交图文咨询套餐订购申请，请付款10元后开通");
		buy(app, "PICTEXT");
		Routes.untilToast(app, "您已申请图文咨询套餐，尚未付款");
		app.click(R.id.btn_top_left);
		Routes.menu(app, R.id.btn_server);
		assertTrue(app.center() instanceof VipCheckFragment);
		assertTrue(app.texts(), app.texts().contains(app.activity.getString(R.string.novip_message)));
	}

	/** A user with the package is told so, and cannot order it again. */
	@Test
	public void aMemberSeesItsPackage() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		AppDriver.grantPackage(Routes.ZHANG, "HEALTHBUTLER");
		Routes.menu(app, R.id.btn_server);
		assertTrue(app.texts(), app.texts().contains(app.activity.getString(R.string.isvip_message)));
		buy(app, "HEALTHBUTLER");
		Routes.untilToast(app, "您已开通健康管家套餐");
	}

	/** Binding Sina Weibo: the sign-in page's "授权", the token stored, the binding shown. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bindingSinaWeibo() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_weibo);
		assertTrue(app.center() instanceof ConnectWeiboFragment);
		assertEquals("未绑定", app.text(R.id.info1));
		app.click(R.id.layout1);
		signIn(app, "authorize");
		Routes.untilToast(app, "绑定成功");
		assertEquals("已绑定 1830462571", app.text(R.id.info1));
		assertEquals("未绑定", app.text(R.id.info2));
		assertEquals(32, MylySettingInfo.getSinaAccessToken(app.activity).length());
		assertTrue(MylySettingInfo.getSinaExpiresID(app.activity) > System.currentTimeMillis() / 1000 + 157000000);
		app.screenshot("settings_weibo");
	}

	/** Tencent Weibo answers its token as a form; a bound weibo is unbound after a confirmation. */
	@Test
	public void bindingAndUnbindingTencentWeibo() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_weibo);
		app.click(R.id.layout2);
		signIn(app, "authorize");
		Routes.untilToast(app, "绑定成功");
		assertEquals("已绑定 jiankangdaren", app.text(R.id.info2));
		assertEquals("B1C8E55D2A7F4F0C9A3E6D1B0C4F7A21", MylySettingInfo.getTxOpenID(app.activity));
		app.click(R.id.layout2);
		assertTrue(app.texts(), app.texts().contains("确定解除腾讯微博绑定？"));
		Routes.press(app, R.id.btn_ok);
		assertEquals("未绑定", app.text(R.id.info2));
		assertEquals("", MylySettingInfo.getTxAccessToken(app.activity));
	}

	/** "取消" on the sign-in page, or a token request the service refuses (wrong app secret), binds nothing. */
	@Test
	public void declinedOrRefusedSignInBindsNothing() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Routes.menu(app, R.id.btn_weibo);
		app.click(R.id.layout1);
		assertEquals(99, signIn(app, "cancel"));
		Routes.untilToast(app, "绑定失败");
		String secret = OAuthParam.strSinaWbAppSecret;
		OAuthParam.strSinaWbAppSecret = "wrong";
		try {
			app.click(R.id.layout1);
			assertEquals(21324, signIn(app, "authorize"));
		} finally {
			OAuthParam.strSinaWbAppSecret = secret;
		}
		Routes.untilToast(app, "绑定失败");
		assertEquals("未绑定", app.text(R.id.info1));
		assertEquals("", MylySettingInfo.getSinaAccessToken(app.activity));
	}

	/**
	 * The sign-in activity the weibo screen started: its page fetched from the stand-in, the link with
	 * this id followed (the web view reports the new address as it starts), and its result handed back.
	 * Returns the result's errorcode (0 when bound).
	 */
	private static int signIn(AppDriver app, String link) throws Exception {
		IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(SinaOAuthActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<SinaOAuthActivity> c = Robolectric.buildActivity(SinaOAuthActivity.class, started.intent).setup();
		WebView web = c.get().findViewById(R.id.oauth_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		String html = Routes.get(page);
		int at = html.indexOf("id=\"" + link + "\" href=\"") + link.length() + 12;
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, page);
		client.onPageStarted(web, html.substring(at, html.indexOf('"', at)), null);
		app.until("sign-in result", () -> c.get().isFinishing());
		int code = shadowOf(c.get()).getResultCode();
		shadowOf(app.activity).receiveResult(started.intent, code, shadowOf(c.get()).getResultIntent());
		app.idle(200);
		return code == Activity.RESULT_OK ? 0 : shadowOf(c.get()).getResultIntent().getIntExtra("errorcode", -1);
	}

	/** Presses the "开通服务" button of a package. */
	private static void buy(AppDriver app, String packageCode) {
		ViewGroup list = app.view(R.id.vip_package);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (packageCode.equals(v.getTag())) {
				v.performClick();
				app.idle(200);
				return;
			}
		}
		throw new AssertionError("no package " + packageCode + ": " + app.texts());
	}
}
