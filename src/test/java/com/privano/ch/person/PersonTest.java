package com.privano.ch.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.advisory.AdvisoryDetailFragment;
import com.privano.ch.advisory.AskFragment;
import com.privano.ch.assess.AssessListFragment;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.order.OrderMainFragment;
import com.privano.ch.order.YYGH_TaskActivity;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UserMrg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** The personal centre (right panel → personal centre) and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/** Nickname, motto, the badges PERSON_CNETER gives (answered question, saved news, an assessment); past assessments. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void centreShowsUserAndBadges() throws Exception {
		AppDriver app = Routes.person(Routes.ZHANG);
		assertEquals("张健康", app.text(R.id.username));
		assertEquals("每天走一万步", app.text(R.id.person_desc));
		for (int badge : new int[] { R.id.red_ask, R.id.red_fav, R.id.red_assess }) {
			assertEquals(View.VISIBLE, app.view(badge).getVisibility());
		}
		app.screenshot("person_centre");
		app.click(R.id.layout_assess);
		assertTrue(app.center() instanceof AssessListFragment);
	}

	/** A new account: no badges. */
	@Test
	public void newAccountHasNoBadges() throws Exception {
		AppDriver app = Routes.person(Routes.newAccount());
		for (int badge : new int[] { R.id.red_ask, R.id.red_fav, R.id.red_assess }) {
			assertEquals(View.GONE, app.view(badge).getVisibility());
		}
	}

	/** The photo: 相册, crop, upload, MODIFY_HEAD with the key; the stand-in serves the new photo. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeAvatar() throws Exception {
		String phone = Routes.newAccount();
		AppDriver app = Routes.person(phone);
		// The app's picture folder, which its image caches make once they have stored a picture.
		new File(Environment.getExternalStorageDirectory(), "zkjk").mkdirs();
		app.click(R.id.head);
		Routes.tap(app, ((AlertDialog) app.dialog()).getListView(), 0);
		ShadowActivity activity = shadowOf(app.activity);
		Intent pick = activity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = activity.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(72, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		activity.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView head = app.view(R.id.head);
		app.until("new photo shown", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(0, 0) == Color.BLUE);
		app.screenshot("person_avatar");
		String url = MylySettingInfo.getUserPhotoUrl(app.activity);
		assertEquals(url, Routes.loginOn("test", phone).getJSONObject("body").getString("userPhotoUrl"));
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(80, BitmapFactory.decodeStream(in).getHeight());
		}
	}

	/** Profile: a bad nickname is refused before any request; a good nickname and motto are saved (type 1). */
	@Test
	public void profileEdits() throws Exception {
		String phone = Routes.newAccount();
		AppDriver app = Routes.person(phone);
		app.click(R.id.btn_edit);
		assertEquals(phone, app.text(R.id.tv_phone));
		assertEquals("请输入2-15个字母、数字或者汉字", edit(app, R.id.layout_nickname, R.id.edt_nickname, "王"));
		assertEquals("保存成功", edit(app, R.id.layout_nickname, R.id.edt_nickname, "小王2号"));
		assertEquals("座右铭需在40字以内!", edit(app, R.id.layout_motto, R.id.edt_motto, "好".repeat(41)));
		assertEquals("保存成功", edit(app, R.id.layout_motto, R.id.edt_motto, "天天向上"));
		assertEquals("你输入的邮箱格式有误,请重新输入!", edit(app, R.id.layout_email, R.id.edt_emal, "wang@"));
		assertEquals("保存成功", edit(app, R.id.layout_email, R.id.edt_emal, "wang@example.com"));
		assertEquals("小王2号 天天向上 wang@example.com", app.text(R.id.tv_nickname) + " " + app.text(R.id.tv_motto)
				+ " " + app.text(R.id.tv_email));
		JSONObject user = Routes.loginOn("test", phone).getJSONObject("body");
		assertEquals("小王2号 天天向上", user.getString("userNichen") + " " + user.getString("userSimpleIntro"));
	}

	/** Bind mobile: SMS code (BIND_MOBILE), a wrong code is refused, the right one binds (BIND_MOBILE2); the login stays. */
	@Test
	public void bindMobile() throws Exception {
		String phone = Routes.newAccount();
		AppDriver app = Routes.person(phone);
		app.click(R.id.btn_edit);
		app.click(R.id.layout_phone);
		assertEquals(phone, app.text(R.id.grzxconnecttel_tel));
		String mobile = "137" + phone.substring(3);
		app.type(R.id.grzxconnecttel_teltext, mobile);
		app.click(R.id.grzxconnecttel_yzmpic);
		Routes.untilToast(app, "验证码下发成功");
		String code = backend.Backend.lastSmsCode(mobile);
		app.type(R.id.grzxconnecttel_yzmtextputin, code.substring(1) + (code.charAt(0) == '1' ? '2' : '1'));
		app.click(R.id.grzxconnecttel_submit);
		Routes.untilToast(app, "验证码错误");
		app.type(R.id.grzxconnecttel_yzmtextputin, code);
		app.click(R.id.grzxconnecttel_submit);
		Routes.untilToast(app, "绑定成功");
		assertEquals(mobile, MylySettingInfo.getUserMobile(app.activity));
		// the next start logs in with the app's login name, as before; the account shows the bound mobile
		JSONObject next = Routes.loginOn("test", UserMrg.getLoginName(app.activity));
		assertEquals(mobile, next.getJSONObject("body").getString("userMobilePhone"));
	}

	/** Health record: a new account's 0 cm opens the picker at 160; sex, birthday and height picked are saved (type 2). */
	@Test
	public void healthRecord() throws Exception {
		AppDriver app = Routes.person(Routes.newAccount());
		app.click(R.id.layout_health);
		app.settle();
		assertEquals("0 cm 0 kg", app.text(R.id.tv_heigth) + " " + app.text(R.id.tv_weigth));
		app.click(R.id.layout_height);
		NumberPicker height = app.dialog().findViewById(R.id.wheel_num0);
		assertEquals(160, 20 + height.getValue());
		height.setValue(175 - 20);
		Routes.press(app, R.id.btn_ok);
		app.click(R.id.layout_gender);
		((ViewGroup) Routes.popup().findViewById(R.id.layout_items)).getChildAt(1).performClick();
		app.click(R.id.layout_birthday);
		((NumberPicker) app.dialog().findViewById(R.id.wheel_year)).setValue(1990);
		((NumberPicker) app.dialog().findViewById(R.id.wheel_month)).setValue(3);
		((NumberPicker) app.dialog().findViewById(R.id.wheel_day)).setValue(7);
		Routes.press(app, R.id.btn_ok);
		assertEquals("女 1990-3-7 175 cm", app.text(R.id.tv_gender) + " " + app.text(R.id.tv_birthday) + " "
				+ app.text(R.id.tv_heigth));
		app.click(R.id.btn_top_right);
		Routes.untilToast(app, "保存成功");
		assertTrue(app.center() instanceof PersonFragment);
		assertEquals("{\"sex\":\"1\",\"birthday\":\"1990-3-7\",\"height\":\"175\",\"weight\":\"0\"}",
				Routes.call("/userCenter/healthArchives").getJSONObject("body").toString());
	}

	/** My questions: the user's questions, newest first, with their answer counts; a row opens its detail. */
	@Test
	public void myQuestions() throws Exception {
		AppDriver app = Routes.person(Routes.ZHANG);
		app.click(R.id.layout_ask);
		app.settle();
		ListView list = app.view(R.id.listview);
		assertEquals(6, list.getAdapter().getCount() - 2);
		assertEquals("心跳偶尔漏一拍", AppDriver.text(Routes.row(app, list, 1), R.id.myTitleText));
		View oldest = Routes.row(app, list, 6);
		assertEquals("血压偏高怎么办 张健康 回答2个", AppDriver.text(oldest, R.id.myTitleText) + " "
				+ AppDriver.text(oldest, R.id.myTilteName) + " " + AppDriver.text(oldest, R.id.myTitle2));
		Routes.tap(app, list, 6);
		assertTrue(app.center() instanceof AdvisoryDetailFragment);
		assertTrue(app.texts(), app.texts().contains("最近几次量血压都在145/95左右"));
	}

	/** No questions yet: the tips and "去提问", which opens the ask screen. */
	@Test
	public void noQuestionsOffersAsk() throws Exception {
		AppDriver app = Routes.person(Routes.newAccount());
		app.click(R.id.layout_ask);
		app.settle();
		assertEquals(View.VISIBLE, app.view(R.id.showanstips).getVisibility());
		app.click(R.id.btn_to_ask);
		assertTrue(app.center() instanceof AskFragment);
	}

	/** Saved news: listed (FAV_NEWS_LIST), a row opens it, a long press removes it (FAV_NEWS_REMOVE). */
	@Test
	public void favouriteNews() throws Exception {
		AppDriver app = Routes.login(Routes.newAccount());
		Routes.call("/info/collectNews", "newsID", "7");
		Routes.person(app);
		assertEquals(View.VISIBLE, app.view(R.id.red_fav).getVisibility());
		app.click(R.id.layout_fav);
		app.settle();
		ListView list = app.view(R.id.lv_news);
		assertEquals("宝宝辅食添加顺序", AppDriver.text(Routes.row(app, list, 1), R.id.newExpressTitleText));
		Routes.tap(app, list, 1);
		assertTrue(app.texts(), app.texts().contains("先加强化铁米粉"));
		app.click(R.id.btn_top_left);
		app.settle();
		Routes.longPress(app, app.view(R.id.lv_news), 1);
		Routes.press(app, R.id.btn_ok);
		Routes.untilToast(app, "删除文章成功");
		assertEquals(View.VISIBLE, app.view(R.id.showanstips).getVisibility());
		assertEquals(0, Routes.call("/info/getCollectNewsList").getJSONObject("body").getJSONArray("list").length());
	}

	/** Saved news, the phone offline: a long-press delete fails; the wait dialog goes, the row stays. */
	@Test
	public void favouriteNewsDeleteOffline() throws Exception {
		AppDriver app = Routes.login(Routes.newAccount());
		Routes.call("/info/collectNews", "newsID", "7");
		Routes.person(app);
		app.click(R.id.layout_fav);
		app.settle();
		shadowOf((ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Routes.longPress(app, app.view(R.id.lv_news), 1);
		Routes.press(app, R.id.btn_ok);
		assertNull(app.texts(), AppDriver.dialog());
		assertEquals(1, Routes.rows((ListView) app.view(R.id.lv_news)));
	}

	/** Saved doctors (the "医生" tab): a row books that doctor; a long press removes one (FAV_REMOVE_DOCTOR). */
	@Test
	public void favouriteDoctors() throws Exception {
		AppDriver app = Routes.person(Routes.LI);
		app.click(R.id.layout_fav);
		app.click(R.id.btn_tab1);
		app.settle();
		ListView list = app.view(R.id.lv_doctor);
		assertEquals("陈建国 周敏", AppDriver.text(Routes.row(app, list, 1), R.id.name) + " "
				+ AppDriver.text(Routes.row(app, list, 2), R.id.name));
		Routes.tap(app, list, 1);
		Intent book = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(YYGH_TaskActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("10111 3 4", ((TaskInfo) book.getSerializableExtra("obj")).did + " "
				+ ((TaskInfo) book.getSerializableExtra("obj")).progress + " " + book.getIntExtra("index", 0));
		YYGH_TaskActivity task = Robolectric.buildActivity(YYGH_TaskActivity.class, book).setup().get();
		app.until("the doctor's slots", () -> task.findViewById(R.id.ScrollView01).getVisibility() == View.VISIBLE);
		Routes.longPress(app, list, 2);
		Routes.press(app, R.id.btn_ok);
		Routes.untilToast(app, "删除医生成功");
		assertEquals(1, list.getAdapter().getCount() - 2);
		assertEquals("10111", Routes.call("/yygh/collectDoctorList").getJSONObject("body").getJSONArray("list")
				.getJSONObject(0).getString("doctorID"));
	}

	/** My appointments from a push (type 11): the bookings; a row's detail cancels it, so does a long press. */
	@Test
	public void myAppointments() throws Exception {
		AppDriver app = Routes.appointments(Routes.login(Routes.LI));
		ListView list = app.view(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		Routes.tap(app, list, 0);
		assertTrue(app.texts(), app.texts().contains("订单号 : YY20300618001 预约医院 : 市第一人民医院"));
		((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Routes.untilToast(app, "退约成功");
		assertEquals(1, list.getAdapter().getCount());
		Routes.longPress(app, list, 0);
		Routes.press(app, R.id.btn_ok);
		Routes.untilToast(app, "退约成功");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, Routes.call("/yygh/getOrderList", "myRegTp", "1").getJSONObject("body").getJSONArray("list").length());
	}

	/** No bookings: the tip and "去预约", which opens the booking hub. */
	@Test
	public void noAppointmentsOffersBooking() throws Exception {
		AppDriver app = Routes.appointments(Routes.login(Routes.newAccount()));
		assertTrue(app.texts(), app.texts().contains("您还没有预约记录"));
		app.click(R.id.btn_to_appoint);
		assertTrue(app.center() instanceof OrderMainFragment);
	}

	/** What the stand-in refuses: no session, an unknown article (code 0), a number in use, another's booking, an unknown photo key, a bad record. */
	@Test
	public void standInRefusals() throws Exception {
		AppDriver.backend();
		assertEquals(200001, Routes.call("/userCenter/getMyLeyuan").getInt("resCode"));
		String s = Routes.loginOn("test", Routes.ZHANG).getString("sessionID");
		String[][] refused = { { "/info/collectNews", "newsID", "99" }, { "/userCenter/checkBindingMobile", "mobile", Routes.LI },
				{ "/yygh/cancelBook", "regId", "YY20300618001" }, { "/userCenter/updateLoadImg", "url", "http://x/fileuploader/files/198_9.png" },
				{ "/userCenter/userSaveEdit", "type", "2", "sex", "2" } };
		for (String[] r : refused) {
			assertEquals(r[0], r[0].equals("/info/collectNews") ? 0 : 100000,
					Routes.callAs(s, r[0], java.util.Arrays.copyOfRange(r, 1, r.length)).getInt("resCode"));
		}
	}

	/** Opens a profile row's editor, types, saves; the toast that follows (the editor closes on success). */
	private static String edit(AppDriver app, int row, int field, String value) {
		app.click(row);
		app.type(field, value);
		app.click(R.id.btn_top_right);
		app.until("toast", () -> Routes.toast() != null);
		String toast = Routes.toast();
		org.robolectric.shadows.ShadowToast.reset();
		if (!(app.center() instanceof PersonEditFragment)) {
			app.click(R.id.btn_top_left);
		}
		app.settle();
		return toast;
	}

}
