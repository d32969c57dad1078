package com.privano.ch.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.RemindDialogActivity;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.assess.AssessFragment;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.mode.PushInfo;
import com.privano.ch.more.WebFragment;
import com.privano.ch.news.NewsDetailFragment;
import com.privano.ch.pedometer.PedometerMainFragment;
import com.privano.ch.person.MyAppointFragment;
import com.privano.ch.person.MyAskFragment;
import com.privano.ch.person.Routes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Push: the push service's broadcasts reaching PushMessageReceiver, the main screen and RemindDialogActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String PAGE = Routes.PUSH_PAGE;

	/**
	 * Home binds (ids stored, BIND_PUSH kept by the server); in front a message shows the dialog whose
	 * "查看" opens its target; behind, each message is a notification whose tap opens the app at its own target.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pushBindsAndMessagesOpenTheirTargets() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		String channel = PreferenceManager.getDefaultSharedPreferences(app.activity).getString("channel_id", "");
		assertFalse(channel.isEmpty());
		app.until("binding", () -> !AppDriver.pushBindings().equals("[]"));
		JSONArray bindings = new JSONArray(AppDriver.pushBindings());
		assertEquals(1, bindings.length());
		JSONObject binding = bindings.getJSONObject(0);
		assertEquals(channel, binding.getString("channelId"));
		assertEquals("1001", binding.getString("userId"));

		message(app, "新资讯", "控制血糖的五个习惯", 9, 3, 0, PAGE);
		assertTrue(app.texts(), app.texts().contains("| dialog: 新资讯 控制血糖的五个习惯 我知道了 查看"));
		// the open screen takes pushes and push clicks only from holders of the app's own permission
		assertEquals(List.of(WojkAndroidActivity.PUSH_PERMISSION), shadowOf(app.activity.getApplication())
				.getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction("dialog"))
				.map(w -> w.broadcastPermission).collect(Collectors.toList()));
		app.screenshot("settings_push_dialog");
		Routes.press(app, R.id.btn_ok);
		assertTrue(app.center() instanceof NewsDetailFragment);

		app.controller.pause();
		message(app, "预约提醒", "您明天有一个预约", 11, 21, 0, PAGE);
		message(app, "新资讯", "控制血糖的五个习惯", 9, 3, 0, PAGE);
		List<Notification> shown = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		Map<Integer, Intent> taps = new HashMap<>();
		for (Notification n : shown) {
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			taps.put(((PushInfo) tap.getSerializableExtra("push")).busi_type, tap);
		}
		assertEquals("each notification its own target", 2, taps.size());
		Intent tap = taps.get(11);
		AppDriver opened = AppDriver.launch(tap);
		opened.settle();
		assertTrue(opened.center() + "", opened.center() instanceof MyAppointFragment);
	}

	/** Every busi_type to its screen (the "查看" of a push, or a push click broadcast): jump. */
	@Test
	public void eachPushTypeOpensItsScreen() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		Object[][] targets = { { 1, MyAskFragment.class }, { 7, WebFragment.class }, { 9, NewsDetailFragment.class },
				{ 10, PedometerMainFragment.class }, { 11, MyAppointFragment.class }, { 12, AssessFragment.class },
				{ 0, IndexFragment.class } };
		for (Object[] t : targets) {
			Routes.pushClick(app, (Integer) t[0]);
			assertTrue(t[0] + " opened " + app.center(), ((Class<?>) t[1]).isInstance(app.center()));
			if (t[1] == WebFragment.class) {
				assertEquals(PAGE, Routes.loaded(app, R.id.webView));
				assertTrue(app.texts().contains("标题"));
			}
		}
		Routes.pushClick(app, 6);
		assertTrue(app.center() instanceof IndexFragment);
		assertTrue(app.texts(), app.texts().contains("| dialog: 标题 内容 我知道了"));
	}

	/**
	 * A push of type 1 while the app is behind opens RemindDialogActivity with the push's title,
	 * message and buttons; for busi_type 8 the first button opens the main screen, for 6 the main screen
	 * with the push's page.
	 */
	@Test
	public void remindDialogShowsThePushAndOpensTheApp() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		app.controller.pause();
		message(app, "健康提醒", "今天的步数还差2000步", 8, 31, 1, PAGE);
		RemindDialogActivity remind = remind(app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("健康提醒", shadowOf(dialog).getTitle().toString());
		assertEquals("今天的步数还差2000步", shadowOf(dialog).getMessage().toString());
		assertEquals("打开", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle(100);
		Intent main = shadowOf(remind).getNextStartedActivity();
		assertEquals(WojkAndroidActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(remind.isFinishing());

		message(app, "健康讲座", "本周六的健康讲座", 6, 34, 1, PAGE);
		RemindDialogActivity page = remind(app);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle(100);
		AppDriver opened = AppDriver.launch(shadowOf(page).getNextStartedActivity());
		opened.settle();
		assertTrue(opened.center() + "", opened.center() instanceof WebFragment);
		assertEquals(PAGE, Routes.loaded(opened, R.id.webView));
	}

	/** The open-service type (5): "打开" claims the service at the push's url, once per user; "关闭" closes. */
	@Test
	public void remindDialogOpenServiceClaimsOnce() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		app.controller.pause();
		String claim = backend.Backend.HOST + "/push/claim?userID=1001";
		for (String answer : new String[] { "恭喜您成功领取健康", "慢了一步，领取失败了" }) {
			claim(app, 32, claim, answer);
		}
		message(app, "免费领取", "领取健康套餐", 5, 33, 1, claim);
		RemindDialogActivity second = remind(app);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.idle(100);
		assertTrue(second.isFinishing());
	}

	/** A claim whose reply is not the envelope (a page) still ends in the failure dialog and closes. */
	@Test
	public void remindDialogClaimWithAnUnreadableReplyShowsTheFailure() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		app.controller.pause();
		claim(app, 35, PAGE, "慢了一步");
	}

	/** A type-5 offer at url: "打开" claims, the result dialog starting with answer is confirmed, and RemindDialogActivity finishes. */
	private static void claim(AppDriver app, long id, String url, String answer) throws Exception {
		message(app, "免费领取", "领取健康套餐", 5, id, 1, url);
		RemindDialogActivity remind = remind(app);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.until(answer, () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(answer));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle(100);
		assertTrue(remind.isFinishing());
	}

	/** What the push service broadcasts for a message (custom_content with the push's target and buttons). */
	private static void message(AppDriver app, String title, String text, int busiType, long id, int type, String url)
			throws Exception {
		JSONObject custom = new JSONObject().put("busi_type", busiType).put("id", id).put("type", type)
				.put("url", url).put("okStr", "打开").put("noStr", "关闭");
		Intent i = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.activity.getPackageName());
		i.putExtra("message_string", new JSONObject().put("title", title).put("description", text)
				.put("custom_content", custom).toString());
		app.activity.getApplication().sendBroadcast(i);
		app.settle();
	}

	/** The RemindDialogActivity that the receiver started. */
	private static RemindDialogActivity remind(AppDriver app) {
		Intent started = shadowOf(app.activity.getApplication()).getNextStartedActivity();
		assertEquals(RemindDialogActivity.class.getName(), started.getComponent().getClassName());
		RemindDialogActivity a = Robolectric.buildActivity(RemindDialogActivity.class, started).setup().get();
		app.idle(100);
		return a;
	}
}
