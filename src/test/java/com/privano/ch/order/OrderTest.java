package com.privano.ch.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.ch.AppDriver;
import com.privano.ch.R;
import com.privano.ch.baidu.BaiduPoiSearchActivity;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.person.MyAppointFragment;
import com.privano.ch.person.Routes;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;

/** Hospital booking from my appointments' "book" button, and the nearby hospitals and pharmacies. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	static final String ID_CARD = "350102199001011238";
	private final Map<Activity, Intent> started = new HashMap<>();

	@Before
	public void noSavedCity() {
		ParamsConfig.strChoiceCity = null;
		ParamsConfig.nHasLocation = 0;
	}

	/** The hub takes the located city and lights the next step; later steps wait for earlier ones. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hubStartsFromTheLocatedCity() throws Exception {
		AppDriver app = hub();
		assertEquals("福州市", app.text(R.id.value_0));
		assertTrue(app.text(R.id.label_0).contains("GPS定位城市"));
		assertEquals("", app.text(R.id.value_1));
		assertEquals(R.drawable.yygh_sign_1, shadowOf(app.view(R.id.sign_1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.yygh_sign_0, shadowOf(app.view(R.id.sign_2).getBackground()).getCreatedFromResId());
		app.click(R.id.btn_tab2);
		assertEquals("请先选择医院", Routes.toast());
		app.click(R.id.btn_submit);
		assertEquals("请选择完整后提交", Routes.toast());
		app.screenshot("order-hub");
	}

	/** Located row, hot cities, A-Z with the letter bar; a city goes back to the hub and is kept. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cityPickerReturnsAndKeepsTheCity() throws Exception {
		AppDriver app = hub();
		app.click(R.id.btn_tab0);
		CityListActivity cities = open(app, CityListActivity.class);
		ListView list = cities.findViewById(R.id.citylist);
		app.until("cities", () -> list.getAdapter().getCount() > 0);
		assertTrue(texts(cities), texts(cities).startsWith("返回 选择地区 自动定位城市 福州市 热点城市 北京市 上海市 广州市 福州市 厦门市 A 安庆市 B"));
		assertEquals(View.VISIBLE, cities.findViewById(R.id.scrollbar).getVisibility());
		AppDriver.screenshot(cities, "order-cities");
		View bar = cities.findViewById(R.id.scrollbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, bar.getHeight() * 6.5f / 23, 0));
		app.idle(100);
		assertEquals("F", AppDriver.texts(list.getChildAt(0)));
		tap(app, list, "厦门市");
		back(app, cities);
		assertEquals("厦门市", app.text(R.id.value_0));
		assertEquals("", app.text(R.id.label_0));

		app.click(R.id.btn_top_left);
		assertTrue(app.center() instanceof IndexFragment);
		toHub(app);
		assertEquals("厦门市", app.text(R.id.value_0));
	}

	/** Hospitals (with the detail), departments, doctors, slots; each pick moves on; the hub shows them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wizardPicksHospitalDepartmentDoctorAndSlot() throws Exception {
		AppDriver app = hub();
		YYGH_TaskActivity task = toSlots(app, "福州市第一人民医院", true);
		AppDriver.screenshot(task, "order-slots");
		String time = pickSlot(app, task);
		back(app, task);
		assertEquals("福州市第一人民医院", app.text(R.id.value_1));
		assertEquals("心血管内科", app.text(R.id.value_2));
		assertEquals("陈建国", app.text(R.id.value_3));
		assertTrue(app.text(R.id.value_4).endsWith(time));
		app.screenshot("order-hub-done");
	}

	/** "收藏" on the slot page; the doctor then shows in the personal centre's favourite doctors. */
	@Test
	public void favouriteDoctorShowsInPersonalCentre() throws Exception {
		AppDriver app = hub();
		YYGH_TaskActivity task = toSlots(app, "福州市第一人民医院", false);
		assertEquals(View.VISIBLE, task.findViewById(R.id.btn_top_right).getVisibility());
		task.findViewById(R.id.btn_top_right).performClick();
		Routes.untilToast(app, "收藏成功!");
		task.findViewById(R.id.btn_top_left).performClick();
		back(app, task);
		app.click(R.id.btn_top_left);
		app.click(R.id.btn_top_right);
		app.click(R.id.btn_person);
		app.click(R.id.layout_fav);
		app.click(R.id.btn_tab1);
		app.until("favourite doctor", () -> app.texts().contains("陈建国"));
	}

	/** Loading the slot page offers the phone; the hub's submit then dials the number it gives. */
	@Test
	public void phoneBookingDialsTheGivenNumber() throws Exception {
		AppDriver app = hub();
		YYGH_TaskActivity task = toSlots(app, "福州市第一人民医院", false);
		assertEquals("预约电话:116114转9（免费）", AppDriver.text(task.findViewById(R.id.btn_tel0)));
		task.findViewById(R.id.btn_top_left).performClick();
		back(app, task);
		assertEquals("电话咨询预约时间", app.text(R.id.value_4));
		app.click(R.id.btn_submit);
		AlertDialog dialog = (AlertDialog) app.dialog();
		assertEquals("预约电话:116114转9（免费）", dialog.getListView().getAdapter().getItem(0));
		dialog.getListView().performItemClick(null, 0, 0);
		Intent call = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:116114转9", call.getData().toString());
	}

	/** The confirmation refuses a bad ID card before any request, books, and my appointments lists it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void confirmationBooksAndMyAppointmentsListsIt() throws Exception {
		AppDriver app = hub();
		YYGH_ResponseActivity confirm = confirmation(app, "福州市第一人民医院");
		assertEquals(View.GONE, confirm.findViewById(R.id.jzView).getVisibility());
		confirm.findViewById(R.id.yyqr_historypic).performClick();
		assertEquals("目前没有历史预约人记录！", Routes.toast());
		((TextView) confirm.findViewById(R.id.yyqr_namevalue)).setText("张三");
		((TextView) confirm.findViewById(R.id.yyqr_sfzvalue)).setText("350102199001011239");
		confirm.findViewById(R.id.yyqr_submit).performClick();
		app.idle(300);
		assertEquals("您输入的身份证号码有误，请重新输入!", Routes.toast());
		assertEquals(0, bookings().length());
		((TextView) confirm.findViewById(R.id.yyqr_sfzvalue)).setText(ID_CARD);
		AppDriver.screenshot(confirm, "order-confirm");
		confirm.findViewById(R.id.yyqr_submit).performClick();
		app.until("success", () -> app.dialog() != null && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("预约成功"));
		app.dialog().findViewById(R.id.btn_ok).performClick();
		back(app, confirm);
		assertTrue(app.center() + " " + app.texts(), app.center() instanceof MyAppointFragment);
		app.until("my appointments", () -> app.texts().contains("福州市第一人民医院"));
		assertTrue(app.texts().contains("陈建国"));
		app.screenshot("order-my-appointments");
	}

	/** A booked slot is taken until the booking is cancelled; a past patient is offered next time. */
	@Test
	public void bookedSlotIsTakenUntilCancelled() throws Exception {
		Routes.login(Routes.ZHANG);
		JSONObject slot = firstSlot("10121");
		String[] booking = { "docId", "10121", "regId", slot.getString("regId"), "regName", "李四", "paperId", ID_CARD,
				"attendCard", "" };
		JSONObject first = Routes.call("/yygh/bookReg", booking);
		assertEquals(1, first.getInt("resCode"));
		assertEquals("该号源已被预约，请选择其他时间", Routes.call("/yygh/bookReg", booking).getString("resMsg"));
		assertFalse(firstSlot("10121").getString("regId").equals(slot.getString("regId")));
		JSONObject patients = Routes.call("/yygh/getUsersInfoByComveeui").getJSONObject("body");
		assertEquals("李四", patients.getJSONArray("list").getJSONObject(0).getString("name"));
		Routes.call("/yygh/cancelBook", "regId", first.getJSONObject("body").getString("RegNoteId"));
		assertEquals(slot.getString("regId"), firstSlot("10121").getString("regId"));
	}

	/** A 妇幼 hospital asks for the visit card and refuses the booking without one. */
	@Test
	public void visitCardNeededWhereTheHospitalAsks() throws Exception {
		AppDriver app = hub();
		YYGH_ResponseActivity confirm = confirmation(app, "福州市妇幼保健院");
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.jzView).getVisibility());
		((TextView) confirm.findViewById(R.id.yyqr_namevalue)).setText("张三");
		((TextView) confirm.findViewById(R.id.yyqr_sfzvalue)).setText(ID_CARD);
		confirm.findViewById(R.id.yyqr_submit).performClick();
		assertEquals("就诊卡不能为空!", Routes.toast());
		((TextView) confirm.findViewById(R.id.yyqr_jzkvalue)).setText("123");
		confirm.findViewById(R.id.yyqr_submit).performClick();
		assertEquals("请输入7-20位就诊卡号。", Routes.toast());
		assertEquals(0, bookings().length());
	}

	/** The confirmation shows the network-error toast when its request fails. */
	@Test
	public void confirmationReportsNetworkFailure() throws Exception {
		AppDriver.backend();
		String path = UrlMrg.ORDER_USER_LIST;
		UrlMrg.ORDER_USER_LIST = backend.Backend.HOST + "/yygh/none";
		try {
			TaskInfo info = new TaskInfo();
			info.hName = "福州市中医院";
			Robolectric.buildActivity(YYGH_ResponseActivity.class,
					new Intent(AppDriver.context(), YYGH_ResponseActivity.class).putExtra("obj", info)).setup();
			long end = System.currentTimeMillis() + 10000;
			while (!"访问网络失败".equals(Routes.toast()) && System.currentTimeMillis() < end) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals("访问网络失败", Routes.toast());
		} finally {
			UrlMrg.ORDER_USER_LIST = path;
		}
	}

	/** Home "hospital" and "yaodian": the places within 3 km, nearest first; a row shows it on the map. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nearbyPlacesListThenMap() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		BaiduPoiSearchActivity map = nearby(app, R.id.layout_hospital);
		ListView list = map.findViewById(R.id.listview);
		assertEquals("返回 附近医院 地图模式 鼓楼区人民医院 0.92km 西湖社区医院 1.40km 五四路口腔医院 1.74km 台江区医院 1.76km",
				texts(map));
		tap(app, list, "西湖社区医院");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.bmapView).getVisibility());
		assertEquals("返回 附近医院 列表模式 西湖社区医院 地址: 鼓楼区湖滨路3号 电话:0591-87000102", texts(map));
		AppDriver.screenshot(map, "order-nearby-map");
		map.finish();

		BaiduPoiSearchActivity shops = nearby(app, R.id.layout_yaodian);
		assertEquals("返回 附近药店 地图模式 福康药店 0.66km 百姓大药房(东街店) 1.00km 仁心药店(五一店) 1.38km 益寿堂药房 2.22km",
				texts(shops));
	}

	// Routes

	/** A home tile of places nearby: the activity it starts, once its 4 places are listed. */
	private static BaiduPoiSearchActivity nearby(AppDriver app, int tile) {
		app.click(tile);
		BaiduPoiSearchActivity a = Robolectric
				.buildActivity(BaiduPoiSearchActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
		ListView list = a.findViewById(R.id.listview);
		app.until("places", () -> list.getAdapter().getCount() == 4);
		return a;
	}

	/** The seed user logs in; then the hub. */
	private static AppDriver hub() throws Exception {
		AppDriver app = Routes.login(Routes.ZHANG);
		toHub(app);
		return app;
	}

	/** "My appointments" (a push of type 11 is its way in), then its "book" button. */
	private static void toHub(AppDriver app) {
		Routes.appointments(app).click(R.id.btn_to_appoint);
		app.settle();
		assertTrue(app.center() instanceof OrderMainFragment);
	}

	/** Hub "hospital": the hospital (its detail first if asked), its first department and doctor: the slots. */
	private YYGH_TaskActivity toSlots(AppDriver app, String hospital, boolean detail) {
		app.click(R.id.btn_tab1);
		YYGH_TaskActivity task = open(app, YYGH_TaskActivity.class);
		if (detail) {
			Object[] at = find(task.getWindow().getDecorView(), hospital, app);
			ListView list = (ListView) at[0];
			list.getAdapter().getView((Integer) at[1], null, list).findViewById(R.id.btn_detail).performClick();
			app.until("detail", () -> app.dialog() != null && AppDriver.texts(app.dialog().getWindow().getDecorView()).contains("电话:"));
			assertTrue(AppDriver.texts(app.dialog().getWindow().getDecorView()).startsWith(hospital + " 关闭 等级:三级甲等 电话:0591-"));
			app.dialog().findViewById(R.id.btn_close).performClick();
		}
		tap(app, task.getWindow().getDecorView(), hospital);
		tap(app, task.getWindow().getDecorView(), hospital.contains("妇幼") ? "妇科" : "心血管内科");
		tap(app, task.getWindow().getDecorView(), hospital.contains("妇幼") ? "周敏" : "陈建国");
		app.until("slots", () -> task.findViewById(R.id.ScrollView01).getVisibility() == View.VISIBLE);
		return task;
	}

	/** A slot of the hospital's first doctor picked: the confirmation the hub opens, its past patients loaded. */
	private YYGH_ResponseActivity confirmation(AppDriver app, String hospital) {
		YYGH_TaskActivity task = toSlots(app, hospital, false);
		pickSlot(app, task);
		back(app, task);
		YYGH_ResponseActivity confirm = open(app, YYGH_ResponseActivity.class);
		app.until("patients", () -> confirm.findViewById(R.id.ScrollView01).getVisibility() == View.VISIBLE);
		return confirm;
	}

	/** Taps the first half-day with slots, then its first slot; returns the slot's time. */
	private static String pickSlot(AppDriver app, YYGH_TaskActivity task) {
		int[] cells = { R.id.tv_am_1, R.id.tv_pm_1, R.id.tv_am_2, R.id.tv_pm_2, R.id.tv_am_3, R.id.tv_pm_3, R.id.tv_am_4,
				R.id.tv_pm_4, R.id.tv_am_5, R.id.tv_pm_5, R.id.tv_am_6, R.id.tv_pm_6, R.id.tv_am_7, R.id.tv_pm_7 };
		for (int id : cells) {
			if (AppDriver.text(task.findViewById(id)).equals("预约")) {
				task.findViewById(id).performClick();
				AdapterView<?> grid = task.findViewById(R.id.gridAM).getVisibility() == View.VISIBLE
						? task.findViewById(R.id.gridAM) : task.findViewById(R.id.gridPM);
				String time = AppDriver.texts(grid.getAdapter().getView(0, null, grid));
				grid.performItemClick(null, 0, 0);
				app.idle(200);
				assertTrue(task.isFinishing());
				return time;
			}
		}
		throw new AssertionError("no slot: " + texts(task));
	}

	/** The activity that the main one started last, created and shown. */
	private <T extends Activity> T open(AppDriver app, Class<T> cls) {
		IntentForResult it = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(cls.getName(), it.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, it.intent).setup().get();
		started.put(a, it.intent);
		app.idle(200);
		return a;
	}

	/** The finished activity's result goes back to the main one. */
	private void back(AppDriver app, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(app.activity).receiveResult(started.remove(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		app.settle();
	}

	/** Taps the list row showing the text. */
	private static void tap(AppDriver app, View root, String text) {
		Object[] at = find(root, text, app);
		ListView list = (ListView) at[0];
		int position = (Integer) at[1];
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		app.idle(300);
	}

	/** The list (shown) and position of the row showing the text, waiting for it. */
	private static Object[] find(View root, String text, AppDriver app) {
		Object[][] hit = new Object[1][];
		app.until(text, () -> (hit[0] = find(root, text)) != null);
		return hit[0];
	}

	private static Object[] find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if ((" " + AppDriver.texts(list.getAdapter().getView(i, null, list)) + " ").contains(" " + text + " ")) {
					return new Object[] { list, i };
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Object[] hit = find(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** The user's bookings, as my appointments asks for them. */
	private static org.json.JSONArray bookings() throws Exception {
		return Routes.call("/yygh/getOrderList", "myRegTp", "1").getJSONObject("body").getJSONArray("list");
	}

	/** The doctor's first free slot, as the slot page asks for them. */
	private static JSONObject firstSlot(String doctor) throws Exception {
		org.json.JSONArray days = Routes.call("/yygh/getDocSource", "docId", doctor, "areaName", "福州市")
				.getJSONObject("body").getJSONArray("source");
		for (int i = 0; i < days.length(); i++) {
			for (String half : new String[] { "am", "pm" }) {
				if (days.getJSONObject(i).getJSONArray(half).length() > 0) {
					return days.getJSONObject(i).getJSONArray(half).getJSONObject(0);
				}
			}
		}
		return null;
	}

	private static String texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}
}
