/*
 * Feeds BluetoothModel readings to LimitUtil and checks the band index in each returned Message's
 * what. Some tests also check the band limits in its data or the advice text in obj. pressure and
 * person build models holding only the fields a check reads. The tests pin band edges: which bound
 * a band includes, and that blood pressure takes the worse of its two sides. They also check that
 * women's fat bands depend on age, and that metabolism and bone are judged against a reference
 * derived from sex and weight.
 */
package com.privano.ch.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.privano.ch.btutil.BluetoothModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bands and advice that the measuring screens show for a reading. */
@RunWith(RobolectricTestRunner.class)
public class LimitUtilTest {

	private static BluetoothModel pressure(int systolic, int diastolic) {
		BluetoothModel m = new BluetoothModel();
		m.bloodpressuresystolic = systolic;
		m.bloodpressurediastolic = diastolic;
		return m;
	}

	private static BluetoothModel person(int sex, int age, float weight) {
		BluetoothModel m = new BluetoothModel();
		m.sex = sex;
		m.age = age;
		m.weight = weight;
		return m;
	}

	@Test
	public void bloodPressureJudgesTheHighValueBySystolicTheLowByDiastolicAndTakesTheWorse() {
		// 120/80 is band 1; 150 systolic alone or 95 diastolic alone each lift the result to 3, so
		// the worse side decides.
		assertEquals(1, LimitUtil.getBloodPressure(pressure(120, 80)).what);
		assertEquals(3, LimitUtil.getBloodPressure(pressure(150, 80)).what); // high systolic alone
		assertEquals(3, LimitUtil.getBloodPressure(pressure(120, 95)).what); // high diastolic alone
		assertEquals(5, LimitUtil.getBloodPressure(pressure(185, 100)).what);
		assertEquals(0, LimitUtil.getBloodPressure(pressure(85, 70)).what);
		// Judged apart, 150/80 gives band 3 for the high value and band 1 for the low.
		assertEquals(3, LimitUtil.getHighBloodPressure(pressure(150, 80)).what);
		assertEquals(1, LimitUtil.getLowBloodPressure(pressure(150, 80)).what);
		// The high value's five limits run from 90 to 180; delta 0 requires an exact match.
		assertArrayEquals(new float[] { 90, 130, 140, 160, 180 },
				LimitUtil.getHighBloodPressure(pressure(150, 80)).getData().getFloatArray("limit"), 0);
	}

	@Test
	public void bloodSugarBandsIncludeTheirLowerBound() {
		BluetoothModel m = new BluetoothModel();
		m.blood = 7.8;
		// Type 0, after a meal: 7.8 opens band 1 and 11.2 opens band 2, each band including its
		// lower bound.
		assertEquals(1, LimitUtil.getBloodSugarLimit(0, m).what); // after a meal: raised from 7.8
		m.blood = 11.2;
		assertEquals(2, LimitUtil.getBloodSugarLimit(0, m).what);
		m.blood = 3.9;
		// Type 1, fasting, uses other edges: 3.9 is band 2, 6.9 band 4, 2.7 band 0.
		assertEquals(2, LimitUtil.getBloodSugarLimit(1, m).what); // fasting: normal from 3.9
		m.blood = 6.9;
		assertEquals(4, LimitUtil.getBloodSugarLimit(1, m).what);
		m.blood = 2.7;
		assertEquals(0, LimitUtil.getBloodSugarLimit(1, m).what);
	}

	@Test
	public void bodyMeasuresHaveABandForEveryValue() {
		BluetoothModel m = person(1, 35, 70);
		// Values at and between the band edges must each get advice text; a gap between bands
		// would leave obj null.
		for (float bmi : new float[] { 18.4f, 23.95f, 27.95f, 30f }) {
			m.bmi = bmi;
			assertTrue("BMI " + bmi, LimitUtil.getBmiLimit(m).obj != null);
		}
		m.bmi = 23.95f;
		assertEquals(2, LimitUtil.getBmiLimit(m).what);
		m.fat = 46;
		Message fat = LimitUtil.getFatLimit(m);
		// 46% is above every listed edge and still lands in band 4.
		assertEquals(4, fat.what); // the top band has no cap
		assertTrue(fat.obj.toString().contains("必须立即开始减脂"));
		m.fat = 15;
		assertEquals(1, LimitUtil.getFatLimit(m).what);
	}

	/** Women are judged on their age band: 22.5% fat is in the normal band at 45 and low at 65. */
	@Test
	public void womensFatBandsFollowTheirAge() {
		BluetoothModel m = person(0, 45, 60);
		m.fat = 22.5f;
		assertEquals(1, LimitUtil.getFatLimit(m).what);
		m.age = 65;
		assertEquals(0, LimitUtil.getFatLimit(m).what);
	}

	@Test
	public void basalMetabolismIsMeasuredAgainstTheReferenceForTheWeight() {
		BluetoothModel m = person(1, 35, 70); // 22.3 kcal per kg: 1561
		m.bone = 2.9f;
		m.metabolism = 1650;
		// 1650 is above the 1561 reference and gives 0; 1500 below it gives 1.
		assertEquals(0, LimitUtil.getMetabolismLimit(m).what);
		m.metabolism = 1500;
		assertEquals(1, LimitUtil.getMetabolismLimit(m).what);
		m = person(0, 25, 55); // 23.6: 1298
		m.metabolism = 1250;
		// For a 55 kg woman 55 x 23.6 gives 1298, and 1250 below it gives 1.
		assertEquals(1, LimitUtil.getMetabolismLimit(m).what);
	}

	@Test
	public void boneIsNormalWithinATenthOfTheReference() {
		BluetoothModel m = person(1, 35, 70); // reference 2.9 kg
		// 2.8, 2.9 and 3.0 all lie within 0.1 of the 2.9 reference, so both edges count as normal;
		// 1.9 is low (0) and 3.1 high (2).
		for (float bone : new float[] { 2.8f, 2.9f, 3.0f }) {
			m.bone = bone;
			assertEquals("bone " + bone, 1, LimitUtil.getBoneLimit(m).what);
		}
		m.bone = 1.9f;
		assertEquals(0, LimitUtil.getBoneLimit(m).what);
		m.bone = 3.1f;
		assertEquals(2, LimitUtil.getBoneLimit(m).what);
		// A 40 kg woman has the lighter reference, 1.8 kg.
		m = person(0, 35, 40); // reference 1.8 kg
		m.bone = 1.8f;
		assertEquals(1, LimitUtil.getBoneLimit(m).what);
	}

	@Test
	public void pulseHeartAndOxygenBands() {
		BluetoothModel m = new BluetoothModel();
		// Pulse 60 and 100 are both normal, so the normal band includes both ends.
		int[][] pulse = { { 59, 0 }, { 60, 1 }, { 100, 1 }, { 101, 2 } };
		for (int[] p : pulse) {
			m.heartRate = p[0];
			assertEquals("pulse " + p[0], p[1], LimitUtil.getPulseLimit(m).what);
		}
		// Heart rate has five bands, with 40, 60, 101 and 160 as the first values of bands 1 to 4.
		int[][] heart = { { 39, 0 }, { 40, 1 }, { 60, 2 }, { 101, 3 }, { 160, 4 } };
		for (int[] h : heart) {
			m.heartRate = h[0];
			assertEquals("heart " + h[0], h[1], LimitUtil.getHeartLimit(m).what);
		}
		// 94 is the lowest normal oxygen value; 93 falls into band 0.
		m.HO2 = 94;
		assertEquals(1, LimitUtil.getOxygenLimit(m).what);
		m.HO2 = 93;
		assertEquals(0, LimitUtil.getOxygenLimit(m).what);
	}
}
