/*
 * Robolectric tests that drive the advisory and expert screens through AppDriver and Routes,
 * mixing taps on the running app with direct backend calls that set up state or read the result
 * back. Most tests log in with Routes.login, open a home tile with open(), then act on the screen
 * and assert on texts, the centre fragment, toasts and started intents. The backend calls come
 * first where the screen must show their effect, such as spending the free ask or posting a
 * question before the list is pulled. The private helpers at the end post questions, open a second
 * session for an account and fetch ids for later calls.
 */
package com.privano.ch.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.ch.AppDriver;
import com.privano.ch.ImagePagerActivity;
import com.privano.ch.R;
import com.privano.ch.more.VipCheckFragment;
import com.privano.ch.person.MyAskFragment;
import com.privano.ch.person.Routes;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Questions to doctors and the experts, from the home tiles "yuyue" and "zixun". */
@RunWith(RobolectricTestRunner.class)
public class AdvisoryTest {

	/**
	 * ZHANG is the account given a package in the package tests and whose questions are answered;
	 * LI is the account left without a package and the other party who answers.
	 */
	private static final String ZHANG = Routes.ZHANG, LI = Routes.LI;

	/** The public questions: 10 a page, newest first; the footer loads the rest; a pull reloads and the footer loads again; a row opens. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void publicQuestionsPageAndOpen() throws Exception {
		AppDriver app = open(Routes.login(ZHANG), R.id.layout_yuyue, AdvisoryFragment.class);
		ListView list = app.view(R.id.listview);
		// The first page holds exactly 10 rows.
		assertEquals(10, Routes.rows(list));
		assertEquals("维生素D需要补吗", AppDriver.text(Routes.row(app, list, 1), R.id.myTitleText));
		app.screenshot("advisory_list");
		Routes.more(app, list);
		// One footer load adds only 2 rows, so the second page is the last; the next assertion
		// checks the footer content is hidden because nothing is left.
		assertEquals(12, Routes.rows(list));
		assertEquals("血压偏高怎么办", AppDriver.text(Routes.row(app, list, 12), R.id.myTitleText));
		assertFalse(Routes.footer(list).findViewById(R.id.xlistview_footer_content).isShown());
		Routes.pull(app, list);
		// A pull drops back to the first page's 10 rows instead of keeping 12, and the following
		// load shows the footer works again after it was hidden.
		assertEquals(10, Routes.rows(list));
		Routes.more(app, list);
		assertEquals(12, Routes.rows(list));
		Routes.tap(app, list, 1);
		assertTrue(app.center() instanceof AdvisoryDetailFragment);
		assertTrue(app.texts(), app.texts().contains("维生素D需要补吗？平时很少晒太阳。"));
	}

	/** A pull empties the list at once; a flick before the first page is back leaves the list whole. */
	@Test
	public void questionsScrollWhileRefreshing() throws Exception {
		AppDriver app = open(Routes.login(ZHANG), R.id.layout_yuyue, AdvisoryFragment.class);
		ListView list = app.view(R.id.listview);
		long t = SystemClock.uptimeMillis();
		// A drag down the list: DOWN at y 0, then MOVE i lands at y 60*i at t+10*i ms (y 600 at
		// t+100), then UP at y 600 at t+120.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 60 * i, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 600, 0));
		// Scrolls a full list height right away, before settle lets the reload finish; the list
		// must still end with its 10 rows.
		list.scrollListBy(list.getHeight());
		app.settle();
		assertEquals(10, Routes.rows(list));
	}

	/** Asking: the free count shows; one character is refused before any request; a photo, then my questions show it, also after a question is opened and left. */
	@Test
	public void askWithPhotoShowsInMyQuestions() throws Exception {
		// Reports external storage as mounted so the photo step does not meet an unmounted storage
		// state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver app = ask(Routes.login(LI));
		assertTrue(app.texts(), app.texts().contains("剩余1个免费询问号"));
		app.type(R.id.askQuestionContentEdit, "头");
		app.click(R.id.btn_submit);
		assertEquals("请输入2-500字符，包含汉字、字母、数字、符号", Routes.toast());
		// useCount is still 1, so the refused one-character submit spent nothing on the backend.
		assertEquals(1, Routes.call("/yewd/getAboutInfo").getJSONObject("body").getInt("useCount"));
		app.click(R.id.btn_add_img);
		// Item 1 of the image chooser; the test then answers the activity it started with
		// RESULT_OK and a file URI of the PNG written by png().
		Routes.tap(app, ((AlertDialog) app.dialog()).getListView(), 1);
		Intent pick = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		app.until("thumbnail", () -> ((ViewGroup) app.view(R.id.layout_img_content)).getChildCount() == 1);
		app.type(R.id.askQuestionContentEdit, "头疼三天了，吃了止痛药也不管用，需要做什么检查？");
		app.click(R.id.btn_submit);
		app.until("my questions", () -> app.center() instanceof MyAskFragment);
		app.settle();
		assertTrue(app.texts(), app.texts().contains("头疼三天了，吃了止痛药也不管用，需要做什么检查？"));
		Routes.tap(app, app.view(R.id.listview), 1);
		app.activity.getSupportFragmentManager().popBackStackImmediate();
		app.settle();
		assertTrue("back from the question: " + app.texts(), app.texts().contains("头疼三天了，吃了止痛药也不管用，需要做什么检查？"));
		// The question id is fixed at 13, so this read depends on how many questions exist before
		// the test.
		JSONObject q = Routes.call("/yewd/quesInfo", "questionId", "13").getJSONObject("body");
		// The stored image URL points into the upload file path, so the picked photo was uploaded
		// with the question.
		assertTrue(q.getJSONArray("imgList").getJSONObject(0).getString("attUrl").contains("/fileuploader/files/"));
		// The free ask is now spent: useCount went from 1 to 0.
		assertEquals(0, Routes.call("/yewd/getAboutInfo").getJSONObject("body").getInt("useCount"));
	}

	/** No free ask left and no package: submitting offers the packages, "开通套餐" opens them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void noFreeAskNoPackageOffersPackages() throws Exception {
		AppDriver app = Routes.login(LI);
		// Spends today's free ask through a direct call before the ask screen opens, so the screen
		// shows the package state instead of the free count.
		Routes.call("/yewd/ask", "questionContents", "今天的免费提问", "consultationType", "1");
		ask(app);
		assertTrue(app.texts(), app.texts().contains("健康管家套餐，未开通"));
		app.type(R.id.askQuestionContentEdit, "还有一个问题想问");
		app.screenshot("advisory_ask");
		app.click(R.id.btn_submit);
		assertTrue(app.texts(), app.texts().contains("开通套餐"));
		Routes.press(app, R.id.btn_ok);
		assertTrue(app.center() instanceof VipCheckFragment);
	}

	/** No free ask left: the package's picture-and-text count shows, and the question uses one. */
	@Test
	public void noFreeAskUsesThePackage() throws Exception {
		AppDriver app = Routes.login(ZHANG);
		AppDriver.grantPackage(ZHANG, "HEALTHBUTLER");
		// The package is granted first, then the free ask is spent, so the next question must draw
		// on the package.
		Routes.call("/yewd/ask", "questionContents", "今天的免费提问", "consultationType", "1");
		ask(app);
		assertTrue(app.texts(), app.texts().contains("健康管家套餐 剩余  10 次"));
		app.type(R.id.askQuestionContentEdit, "套餐里的提问");
		app.click(R.id.btn_submit);
		app.until("my questions", () -> app.center() instanceof MyAskFragment);
		app.settle();
		// Entry 1 of obj is the picture-and-text service (standInRules decrements it with
		// HB_PICTEXT); its count goes from 10 to 9 after one question.
		assertEquals("9", Routes.call("/packageInfo/getPackageServer", "mobile", ZHANG, "type", "1", "packageCode",
				"HEALTHBUTLER").getJSONObject("body").getJSONArray("obj").getJSONObject(1).getString("serverNum"));
	}

	/** The detail: images open the viewer; the asker follows up, accepts an answer (it stays accepted) and shares. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailFollowUpAcceptShare() throws Exception {
		AppDriver app = open(Routes.login(ZHANG), R.id.layout_yuyue, AdvisoryFragment.class);
		// Posted with a null session; the app later follows up and accepts, which standInRules
		// shows only the asker may do, so this question belongs to the logged-in ZHANG.
		String id = ask(null, "[{\"attUrl\":\"http://img.uploader.example:8080/fileuploader/files/x.png\",\"isPrivate\":0}]");
		// The answer comes from LI's second session, so the app's user is not the answerer.
		Routes.callAs(session(LI), "/yewd/answer", "questionId", id, "answerContents", "建议先测量血压。");
		// A pull so the freshly posted question is at row 1.
		Routes.pull(app, app.view(R.id.listview));
		Routes.tap(app, app.view(R.id.listview), 1);
		assertTrue(app.texts(), app.texts().contains("建议先测量血压。"));
		app.click(R.id.img0);
		assertEquals(ImagePagerActivity.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
		app.type(R.id.et_reply_edit, "血压150/95，要吃药吗？");
		app.click(R.id.btn_send);
		Routes.untilToast(app, "提交成功");
		app.settle();
		assertTrue(app.texts(), app.texts().contains("血压150/95，要吃药吗？"));
		app.screenshot("advisory_detail");
		ListView answers = app.view(R.id.list);
		Routes.row(app, answers, 1).findViewById(R.id.btn_accept).performClick();
		Routes.press(app, R.id.btn_ok);
		app.settle();
		// Once accepted, the answer's accept button and the question's bottom bar are hidden, and
		// the backend records isAccept as "1".
		assertFalse(Routes.row(app, answers, 1).findViewById(R.id.btn_accept).isShown());
		assertFalse(app.view(R.id.questionBouttom).isShown());
		assertEquals("1", Routes.call("/yewd/quesInfo", "questionId", id).getJSONObject("body").getJSONArray("answers")
				.getJSONObject(0).getString("isAccept"));
		app.click(R.id.btn_top_right);
		// Item 0 of the share dialog.
		Routes.tap(app, ((AlertDialog) app.dialog()).getListView(), 0);
		Routes.untilToast(app, "分享成功");
	}

	/** The asker's follow-ups: after 10 in a row the app refuses the next one until someone else replies. */
	@Test
	public void tenFollowUpsInARowAreRefused() throws Exception {
		AppDriver app = open(Routes.login(ZHANG), R.id.layout_yuyue, AdvisoryFragment.class);
		String id = ask(null, "");
		Routes.callAs(session(LI), "/yewd/answer", "questionId", id, "answerContents", "多喝水。");
		String answer = answerId(null, id);
		// Ten follow-ups, with texts from 追问0 to 追问9, all on the same answer and with no reply in
		// between.
		for (int i = 0; i < 10; i++) {
			Routes.call("/yewd/addContinueQuestion", "questionId", id, "replayId", answer, "answerContents", "追问" + i);
		}
		Routes.pull(app, app.view(R.id.listview));
		Routes.tap(app, app.view(R.id.listview), 1);
		app.type(R.id.et_reply_edit, "再问一次");
		app.click(R.id.btn_send);
		// The eleventh follow-up, sent from the app, is refused with a toast.
		assertEquals("你问太快了，先休息一下等医生回复吧", Routes.toast());
	}

	/** An answer's reply button opens the composer (@answerer, follow-ups left); "发送" posts it under that answer. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void replyComposerPostsUnderTheAnswer() throws Exception {
		AppDriver app = open(Routes.login(ZHANG), R.id.layout_yuyue, AdvisoryFragment.class);
		// Row 7 is a question that already has an answer to reply to.
		Routes.tap(app, app.view(R.id.listview), 7);
		assertTrue(app.texts(), app.texts().contains("胆固醇高要注意什么饮食？"));
		// The answer row's img_share view is what opens the reply composer.
		Routes.row(app, (ListView) app.view(R.id.list), 1).findViewById(R.id.img_share).performClick();
		app.settle();
		assertTrue(app.center() instanceof ReplyFragment);
		// The composer's hint names the answerer being replied to.
		assertEquals("@王建国:", ((TextView) app.view(R.id.et_reply)).getHint().toString());
		assertTrue(app.texts(), app.texts().contains("您还剩下5次追问机会哦！"));
		app.type(R.id.et_reply, "我也胆固醇高，谢谢医生");
		app.screenshot("advisory_reply");
		app.click(R.id.btn_top_right);
		Routes.untilToast(app, "提交成功");
		app.settle();
		assertTrue(app.center() instanceof AdvisoryDetailFragment);
		assertTrue(app.texts(), app.texts().contains("我也胆固醇高，谢谢医生"));
	}

	/** The experts: 10 a page, the footer brings the last 2 and then stops until a pull; a row opens the doctor. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void expertsPageToTheLastAndOpen() throws Exception {
		AppDriver app = open(Routes.login(ZHANG), R.id.layout_zixun, DoctorFragment.class);
		ListView list = app.view(R.id.listview);
		assertEquals(10, Routes.rows(list));
		app.screenshot("advisory_experts");
		Routes.more(app, list);
		assertEquals(12, Routes.rows(list));
		assertFalse(Routes.footer(list).findViewById(R.id.xlistview_footer_content).isShown());
		Routes.pull(app, list);
		Routes.more(app, list);
		// After a pull and another footer load the list is back at 12, so paging stops again at
		// the last 2.
		assertEquals(12, Routes.rows(list));
		Routes.tap(app, list, 1);
		assertTrue(app.center() instanceof DoctorAdvisoryFragment);
		assertTrue(app.texts(), app.texts().contains("王建国"));
	}

	/** The doctor's slots of tomorrow; a package holder's tap dials; the window ends at today + 6. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void slotWithPackageDials() throws Exception {
		AppDriver app = doctor(Routes.login(ZHANG));
		// The package is granted after the doctor screen opened but before the slot is tapped.
		AppDriver.grantPackage(ZHANG, "HEALTHBUTLER");
		app.click(R.id.expertindextomorrow);
		app.settle();
		GridView grid = app.view(R.id.view_grid);
		// Tomorrow has exactly 2 slots for this doctor.
		assertEquals(2, grid.getAdapter().getCount());
		TextView slot = grid.getAdapter().getView(0, null, grid).findViewById(R.id.expertindexlistbutton);
		assertEquals("预约咨询", slot.getText().toString());
		app.screenshot("advisory_slots");
		slot.performClick();
		app.until("call", () -> {
			Intent i = shadowOf(app.activity).getNextStartedActivity();
			// The tap must start ACTION_CALL with this exact tel: number; until polls the started
			// intents for it.
			return i != null && Intent.ACTION_CALL.equals(i.getAction()) && "tel:0100000000".equals(i.getDataString());
		});
		// Eight more taps forward, nine in all from today, yet the date shown stops at today + 6.
		for (int i = 0; i < 8; i++) {
			app.click(R.id.expertindextomorrow);
		}
		app.settle();
		String last = java.time.LocalDate.now().plusDays(6).toString();
		// LocalDate prints yyyy-MM-dd, so characters 5 to 6 are the month and from 8 the day,
		// joined as 月 and 日 with their leading zeros kept.
		assertTrue(app.texts(), app.texts().contains(last.substring(5, 7) + "月" + last.substring(8) + "日"));
	}

	/** Without a package a slot's tap offers the packages. */
	@Test
	public void slotWithoutPackageOffersPackages() throws Exception {
		AppDriver app = doctor(Routes.login(LI));
		app.click(R.id.expertindextomorrow);
		app.settle();
		GridView grid = app.view(R.id.view_grid);
		// The first slot of tomorrow, tapped without a package.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.expertindexlistbutton).performClick();
		app.settle();
		assertTrue(app.texts(), app.texts().contains("你还未开通套餐"));
		Routes.press(app, R.id.btn_ok);
		assertTrue(app.center() instanceof VipCheckFragment);
	}

	/** The ask method opens the package choice; a row checks its box and clears the other. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void packageChoice() throws Exception {
		AppDriver app = ask(Routes.login(ZHANG));
		// The ask method radio opens the package choice screen.
		app.click(R.id.radio_doc);
		app.settle();
		assertTrue(app.center() instanceof AdvisoryPackageFragment);
		app.click(R.id.vip_package);
		app.screenshot("advisory_package");
		// Checking one row clears the other; the clicks below swap them back.
		assertTrue(((CheckBox) app.view(R.id.img_check2)).isChecked());
		assertFalse(((CheckBox) app.view(R.id.img_check)).isChecked());
		app.click(R.id.free_counsel);
		assertTrue(((CheckBox) app.view(R.id.img_check)).isChecked());
		assertFalse(((CheckBox) app.view(R.id.img_check2)).isChecked());
	}

	/** The stand-in's rules: free asks, package counts, who may accept or follow up, closed questions, slots. */
	@Test
	public void standInRules() throws Exception {
		// Brings up the backend without opening any screen; every check in this test is a direct
		// call.
		AppDriver.backend();
		AppDriver.grantPackage(ZHANG, "HEALTHBUTLER");
		// vip is the same session as b, named for the package calls.
		String a = session(LI), b = session(ZHANG), vip = b;
		// The first free ask of the day succeeds with resCode 1; the next with type 1 is refused,
		// and type -2 is refused for want of the package.
		assertEquals(1, Routes.callAs(a, "/yewd/ask", "questionContents", "第一个问题", "consultationType", "1").getInt("resCode"));
		assertEquals("今天的免费提问次数已用完", Routes.callAs(a, "/yewd/ask", "questionContents", "第二个问题", "consultationType", "1").getString("resMsg"));
		assertEquals("您还未开通健康管家套餐", Routes.callAs(a, "/yewd/ask", "questionContents", "第二个问题", "consultationType", "-2").getString("resMsg"));
		JSONObject services = Routes.callAs(vip, "/packageInfo/getPackageServer", "mobile", ZHANG, "type", "1",
				"packageCode", "HEALTHBUTLER", "insdate", "2014-03-01").getJSONObject("body");
		// The count before the decrement; setPackageServer must lower it by exactly one.
		int left = services.getJSONArray("obj").getJSONObject(1).getInt("serverNum");
		Routes.callAs(vip, "/packageInfo/setPackageServer", "mobile", ZHANG, "serverCode", "HB_PICTEXT");
		assertEquals(left - 1, Routes.callAs(vip, "/packageInfo/getPackageServer", "mobile", ZHANG, "type", "1",
				"packageCode", "HEALTHBUTLER").getJSONObject("body").getJSONArray("obj").getJSONObject(1).getInt("serverNum"));
		// The newest question is the one a just posted.
		String id = newest();
		Routes.callAs(b, "/yewd/answer", "questionId", id, "answerContents", "回答");
		// b answered but is not the asker, so both its follow-up and its accept are refused.
		assertEquals("只有提问者可以追问", Routes.callAs(b, "/yewd/addContinueQuestion", "questionId", id, "replayId", answerId(a, id),
				"answerContents", "追问").getString("resMsg"));
		assertEquals("只有提问者可以采纳回答", Routes.callAs(b, "/yewd/answerAccept", "questionId", id, "answerId", answerId(a, id)).getString("resMsg"));
		assertEquals(1, Routes.callAs(a, "/yewd/answerAccept", "questionId", id, "answerId", answerId(a, id)).getInt("resCode"));
		// After a's accept a second accept is refused and the question no longer takes answers.
		assertEquals("问题已结束，无法采纳", Routes.callAs(a, "/yewd/answerAccept", "questionId", id, "answerId", answerId(a, id)).getString("resMsg"));
		assertEquals("问题已关闭，无法回答！", Routes.callAs(b, "/yewd/answer", "questionId", id, "answerContents", "再答").getString("resMsg"));
		// Today + 7 is outside the slot window, so its list is empty.
		assertEquals(0, Routes.callAs(a, "/doctor/loadAdvisoryConsult", "doctorId", "d1", "dateStr",
				java.time.LocalDate.now().plusDays(7).toString()).getJSONObject("body").getJSONArray("list").length());
	}

	// ---- routes ----

	private static AppDriver open(AppDriver app, int tile, Class<?> screen) {
		// Clicks a home tile, settles, and fails with the screen's texts unless the centre
		// fragment is of the given class.
		app.click(tile);
		app.settle();
		assertTrue(app.texts(), screen.isInstance(app.center()));
		return app;
	}

	/** Home "yuyue", then "ask a doctor". */
	private static AppDriver ask(AppDriver app) {
		// Overload for the app path; ask(String, String) below posts through the backend instead.
		open(app, R.id.layout_yuyue, AdvisoryFragment.class);
		app.click(R.id.messageexpert);
		app.settle();
		return app;
	}

	private static AppDriver doctor(AppDriver app) {
		open(app, R.id.layout_zixun, DoctorFragment.class);
		// Opens the first expert's page from the list.
		Routes.tap(app, app.view(R.id.listview), 1);
		return app;
	}

	private static File png() throws Exception {
		// A blank 40 by 40 ARGB bitmap written as PNG into the app's cache dir; PNG is lossless,
		// so the quality 100 has no effect.
		File f = new File(AppDriver.context().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A session of the account on another device. */
	private static String session(String phone) throws Exception {
		// Logging in under a device name prefixed with other- yields a second session for the same
		// account, apart from the app's own.
		return Routes.loginOn("other-" + phone, phone).getString("sessionID");
	}

	/** Asks a free question with these images; its id. */
	private static String ask(String session, String images) throws Exception {
		// A free question (consultationType 1) whose imgParam is a JSON array of images or an
		// empty string for none.
		Routes.callAs(session, "/yewd/ask", "questionContents", "最近总是头晕乏力，需要检查什么？", "consultationType", "1", "imgParam", images);
		return newest();
	}

	private static String newest() throws Exception {
		// Page 1 with one row returns only the newest question, as the list is newest first.
		JSONObject list = Routes.call("/yewd/questions", "page", "1", "rows", "1").getJSONObject("body");
		return list.getJSONArray("question").getJSONObject(0).getString("questionID");
	}

	private static String answerId(String session, String id) throws Exception {
		// The replyId of the question's first answer, read under the given session.
		return Routes.callAs(session, "/yewd/quesInfo", "questionId", id).getJSONObject("body").getJSONArray("answers")
				.getJSONObject(0).getString("replyId");
	}
}
