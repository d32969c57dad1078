/*
 * Drives each of the five device screens end to end, with every reading fed through device.*
 * system properties that each test sets before it builds its Measuring session. A test opens a
 * tile from the hub, measures with a shake (the heart screen streams without one), then checks the
 * shown value, the evaluation text and the uploaded record. It then reopens the tile to check that
 * the last record comes back and that the history list or curve holds it. The @After method clears
 * those properties so that no reading carries into the next test.
 */
package com.privano.ch.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.privano.ch.R;
import com.privano.ch.person.Routes;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.HeartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The measuring jobs from the start: the seed user logs in, opens 健康设备 on the home screen and
 * measures on the stand-in device (values set through the device.* properties).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasuringJobsTest {

	/**
	 * Runs after every test whether it passed or failed, so a test that sets no device property
	 * sees what the device gives with none set.
	 */
	@After
	public void deviceDefaults() {
		// stringPropertyNames returns a set that is not backed by the properties, so clearing
		// entries during the stream does not disturb the iteration.
		System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("device."))
				.forEach(System::clearProperty);
	}

	/**
	 * The guide overlay shows on the first visit. Once closed, it stays hidden after a round trip
	 * to a device screen and back.
	 */
	@Test
	public void hubShowsTheFiveDevicesAndTheGuideUntilDismissed() throws Exception {
		Measuring m = new Measuring();
		String texts = m.app.texts();
		for (String device : new String[] { "体脂秤", "血糖仪", "血压计", "血氧仪", "心电仪" }) {
			assertTrue(texts, texts.contains(device));
		}
		assertEquals(View.VISIBLE, m.app.view(R.id.layout_guide).getVisibility());
		m.app.screenshot("bt_hub");
		m.app.click(R.id.guide_close);
		assertEquals(View.GONE, m.app.view(R.id.layout_guide).getVisibility());
		// Leaving for a device screen and returning rebuilds the hub, which is what makes the
		// later GONE check mean the dismissal was kept.
		m.open(R.id.btn_4, BloodOxygenFragment.class);
		m.app.click(R.id.btn_top_left);
		m.app.until("hub", () -> m.app.center() instanceof BluetoothFragment);
		assertEquals(View.GONE, m.app.view(R.id.layout_guide).getVisibility());
	}

	@Test
	public void bodyFatAsksForTheProfileThenMeasuresEvaluatesAndKeepsTheReading() throws Exception {
		// 1900 kcal over 81.3 kg is about 23.4 kcal per kg, which clears both thresholds in the
		// comment below, so the metabolism verdict must read 达标.
		System.setProperty("device.scale.weight", "81.3");
		System.setProperty("device.scale.fat", "15.0");
		System.setProperty("device.scale.metabolism", "1900"); // above 21.5 or 22.3 kcal per kg
		Measuring m = new Measuring();
		// The body-fat tile first lands on the profile form, which must be filled before
		// btn_top_right moves on to the measuring screen.
		m.open(R.id.btn_1, PerfectInfoFragment.class);
		m.app.click(R.id.layout_gender);
		m.app.clickText("男");
		m.app.click(R.id.layout_birthday);
		Dialog date = m.app.dialog();
		((NumberPicker) date.findViewById(R.id.wheel_year)).setValue(1985);
		date.findViewById(R.id.btn_ok).performClick();
		m.app.click(R.id.layout_height);
		Dialog height = m.app.dialog();
		((NumberPicker) height.findViewById(R.id.wheel_num0)).setValue(175 - 20); // from 20 cm
		height.findViewById(R.id.btn_ok).performClick();
		m.app.click(R.id.btn_top_right);
		m.app.until("body fat screen", () -> m.app.center() instanceof BodyFatFragment);
		m.app.settle();
		assertFalse(MylySettingInfo.getBodyFat(m.app.activity));
		assertEquals(175, UserMrg.getInfoHeight(m.app.activity));

		// The shake starts the measurement. The tip turning to 数据上传成功 marks the end of the upload,
		// and only then are the result rows filled.
		m.shake();
		m.waitText(R.id.bt_tips, "数据上传成功");
		m.app.settle();
		assertEquals("体重    81.3kg", m.app.text(R.id.item1));
		// 81.3 / (1.75 × 1.75) ≈ 26.5, using the 175 cm height entered on the profile form.
		assertTrue(m.app.text(R.id.child_item1_2), m.app.text(R.id.child_item1_2).contains("体重超标")); // BMI 26.5
		assertTrue(m.app.text(R.id.child_item3_2), m.app.text(R.id.child_item3_2).contains("脂肪率在标准范围内"));
		assertTrue(m.app.text(R.id.child_item6_2), m.app.text(R.id.child_item6_2).contains("达标"));
		m.app.screenshot("bt_body_fat");

		// Reopening the tile must show the just-saved reading as the screen's last record, which
		// proves it came back from the server and not from the screen's own state.
		m.reopen(R.id.btn_1, BodyFatFragment.class);
		m.waitText(R.id.item1, "体重    81.3kg"); // the last record
		m.historyList(0);
		// Column 1 of a body-fat history row holds the weight.
		assertEquals(m.rows().toString(), 1, m.rows().size());
		assertEquals("81.3", m.rows().get(0).get(1));
		m.tab(3); // this quarter: the seed's readings 5 and 40 days ago too
		assertEquals(m.rows().toString(), 3, m.rows().size());
		m.app.screenshot("bt_body_fat_history");

		// The blood-sugar history is read after the body-fat upload to show that the body-fat
		// reading did not land among the sugar rows.
		m.reopen(R.id.btn_2, BloodSugarFragment.class);
		m.historyPage();
		assertEquals(1, m.plotted()); // this week's fasting curve: the sugar of 3 days ago, no body-fat rows
	}

	/** A birthday in the current year (age 0) is refused like any under 18. */
	@Test
	public void theProfileRefusesABirthdayInTheCurrentYear() throws Exception {
		Measuring m = new Measuring();
		m.open(R.id.btn_1, PerfectInfoFragment.class);
		// The shown birthday is kept so the refusal can be checked to leave it unchanged.
		String before = m.app.text(R.id.tv_birthday);
		m.app.click(R.id.layout_birthday);
		Dialog date = m.app.dialog();
		((NumberPicker) date.findViewById(R.id.wheel_year)).setValue(Calendar.getInstance().get(Calendar.YEAR));
		date.findViewById(R.id.btn_ok).performClick();
		// Age 0 is refused, showing that the under-18 check also covers the current year.
		assertEquals("年龄需大于18岁！", Routes.toast());
		assertEquals(before, m.app.text(R.id.tv_birthday));
	}

	@Test
	public void bloodSugarSendsThePickedMealPhaseAndShowsTheServersVerdict() throws Exception {
		System.setProperty("device.sugar", "7.2");
		Measuring m = new Measuring();
		m.open(R.id.btn_2, BloodSugarFragment.class);
		// Picking whichever phase the screen is not already showing makes the test change the
		// phase at any hour, so the upload must carry the picked phase.
		String phase = m.app.text(R.id.tv_label).equals("晚餐后血糖") ? "睡前" : "晚餐后"; // not the clock's label
		m.app.click(R.id.tv_label);
		m.app.clickText(phase + "血糖");
		m.shake();
		m.waitText(R.id.child_item1_2, phase + "7.2mmol/L，血糖正常"); // after a meal, under 7.8
		assertEquals("7.2mmol/L", m.app.text(R.id.item1));
		m.app.screenshot("bt_sugar");

		m.reopen(R.id.btn_2, BloodSugarFragment.class);
		m.waitText(R.id.item1, "血糖   7.2mmol/L");
		m.historyList(0);
		List<String> today = m.rows().get(0);
		// In the history row, 晚餐后 sits at index 6 and 睡前 at index 7, so the reading is looked for
		// in the column of the phase picked.
		assertEquals(today.toString(), "7.2", today.get(phase.equals("睡前") ? 7 : 6));
	}

	@Test
	public void bloodSugarBeforeAMealIsJudgedOnTheFastingScaleOnReopening() throws Exception {
		System.setProperty("device.sugar", "7.2");
		Measuring m = new Measuring();
		m.open(R.id.btn_2, BloodSugarFragment.class);
		m.app.click(R.id.tv_label);
		m.app.clickText("午餐前血糖");
		m.shake();
		m.waitText(R.id.child_item1_2, "午餐前7.2mmol/L");
		// Just after measuring, the verdict starts with the phase name. After reopening, the same
		// 7.2 taken before lunch is judged on the fasting scale, so it reads high rather than
		// normal.
		m.reopen(R.id.btn_2, BloodSugarFragment.class);
		m.waitText(R.id.item1, "血糖   7.2mmol/L");
		assertTrue(m.app.text(R.id.child_item1_2), m.app.text(R.id.child_item1_2).contains("空腹血糖偏高")); // 6.9 to 11.0
	}

	@Test
	public void bloodPressureOffersToRetryAFailedUploadWithTheSameReading() throws Exception {
		System.setProperty("device.bp.systolic", "150");
		System.setProperty("device.bp.diastolic", "95");
		System.setProperty("device.bp.pulse", "105");
		Measuring m = new Measuring();
		m.open(R.id.btn_3, BloodPressureFragment.class);
		// Going offline before the shake makes the upload fail after the reading is shown, which
		// is what brings up the 重试 offer.
		m.app.online(false);
		m.shake();
		m.app.until("retry offer", () -> m.app.texts().contains("重试"));
		assertTrue(m.app.text(R.id.child_item1_2), m.app.text(R.id.child_item1_2).contains("血压值偏高")); // 150/95
		assertTrue(m.app.text(R.id.child_item2_2), m.app.text(R.id.child_item2_2).contains("脉搏过快"));
		m.app.screenshot("bt_pressure_retry");
		// The retry goes out only after the connection is back, and the history below proves it
		// sent the same 150/95/105.
		m.app.online(true);
		m.app.clickText("重试");
		m.app.settle();

		m.reopen(R.id.btn_3, BloodPressureFragment.class);
		// The reopened screen shows diastolic before systolic.
		m.waitText(R.id.item1, "95/150mmHg");
		m.historyList(0);
		assertEquals(Arrays.asList("150", "95", "105"), m.rows().get(0).subList(1, 4)); // 收缩压 舒张压 脉搏
	}

	@Test
	public void bloodOxygenMeasuresAndTheHistoryKeepsEachReadingByDay() throws Exception {
		System.setProperty("device.oxygen", "92");
		System.setProperty("device.oxygen.pulse", "55");
		Measuring m = new Measuring();
		m.open(R.id.btn_4, BloodOxygenFragment.class);
		m.shake();
		// Unlike the scale, the oximeter screen reports 数据获取成功 once the reading arrives.
		m.waitText(R.id.bt_tips, "数据获取成功");
		assertEquals("血氧饱和度   92%", m.app.text(R.id.item1));
		assertTrue(m.app.text(R.id.child_item1_2), m.app.text(R.id.child_item1_2).contains("血氧饱和度不足"));
		assertTrue(m.app.text(R.id.child_item2_2), m.app.text(R.id.child_item2_2).contains("脉搏过缓"));
		m.app.screenshot("bt_oxygen");

		m.reopen(R.id.btn_4, BloodOxygenFragment.class);
		m.waitText(R.id.item1, "92%");
		m.historyPage();
		assertEquals(2, m.plotted()); // this week's curve: 4 days ago and today
		m.app.screenshot("bt_oxygen_curve");
		// The list under tab index 3 holds three oxygen rows, the first being today's with 92 and
		// 55 in columns 1 and 2. Tab 0 narrows it to today's row only.
		m.historyList(3);
		assertEquals(m.rows().toString(), 3, m.rows().size());
		assertEquals(Arrays.asList("92", "55"), m.rows().get(0).subList(1, 3));
		m.tab(0);
		assertEquals(m.rows().toString(), 1, m.rows().size());
	}

	@Test
	public void heartStreamsTheWaveformAndSavesTheSamplesWithTheRecord() throws Exception {
		System.setProperty("device.ecg.rate", "72");
		Measuring m = new Measuring();
		m.open(R.id.btn_5, HeartFragment.class);
		m.waitText(R.id.tv_heart_rate, "心率：72");
		assertEquals("未发现异常", m.app.text(R.id.tv_heart_rate_limit));
		assertTrue(((HeartView) m.app.view(R.id.view)).getRateWidth() > 0);
		// The trace must have scrolled past 400 px, so the screenshot shows a waveform and not an
		// empty strip.
		m.app.until("the trace scrolled in", () -> m.app.view(R.id.hScroll).getScrollX() > 400);
		// The hub left with a slide (a view animation, which moves on only as it is drawn): drop it.
		((ViewGroup) m.app.activity.findViewById(R.id.frame_center)).clearDisappearingChildren();
		m.app.screenshot("bt_heart");
		m.app.click(R.id.btn_save); // the samples to the uploader, then the record with the uploader's key
		m.waitText(R.id.item1, "心率   72");
		assertTrue(m.app.text(R.id.child_item1_2), m.app.text(R.id.child_item1_2).contains("心率正常"));
		// The saved samples are written to wojk/tmp.txt under external storage, and a non-empty
		// file shows that the stream's samples reached it.
		File samples = new File(Environment.getExternalStorageDirectory(), "wojk/tmp.txt");
		assertTrue(samples.length() > 0);

		m.reopen(R.id.btn_5, HeartFragment.class);
		m.waitText(R.id.item1, "心率   72");
		m.app.click(R.id.btn_top_left); // the device stops streaming
		// The check passes only when no live thread's class is named RateThread, so a trace thread
		// that keeps running after the screen is left fails the test.
		m.app.until("the trace's thread ended", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getSimpleName().equals("RateThread")));
	}

	@Test
	public void heartSaveWithoutNetworkClosesTheWaitAndSaysSo() throws Exception {
		System.setProperty("device.ecg.rate", "72");
		Measuring m = new Measuring();
		m.open(R.id.btn_5, HeartFragment.class);
		m.waitText(R.id.tv_heart_rate, "心率：72");
		m.app.online(false);
		m.app.click(R.id.btn_save);
		m.app.settle();
		assertEquals("访问网络失败", ShadowToast.getTextOfLatestToast());
		// A null dialog shows that the failure path also dismissed the saving wait.
		assertEquals(null, m.app.dialog()); // no "保存数据中" left up
		// Leaving the screen stops the stream so its thread does not run on into later tests.
		m.app.click(R.id.btn_top_left);
	}
}
