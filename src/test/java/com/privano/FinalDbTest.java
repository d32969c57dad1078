package com.privano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.privano.ch.mode.BloodPressure;

/** The device screens keep their history in FinalDb and chart what their where clause selects. */
@RunWith(RobolectricTestRunner.class)
public class FinalDbTest {

	private static BloodPressure row(String code, String time, String value) {
		BloodPressure bp = new BloodPressure();
		bp.setCode(code);
		bp.setTime(time);
		bp.setValue(value);
		bp.setType("1");
		bp.setInsertDt("2024-03-06 10:00:00");
		return bp;
	}

	@Test
	public void savedRowsComeBackByTheScreensClauseAndGoByDelete() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "wojk.db");
		db.save(row("high_blood_pressure", "2024-03-01 08:00:00", "120"));
		db.save(row("high_blood_pressure", "2024-03-05 08:00:00", "130"));
		db.save(row("high_blood_pressure", "2023-12-01 08:00:00", "110")); // before the period
		db.save(row("pulse", "2024-03-03 08:00:00", "70")); // another measure

		// as BloodPressureFragment builds it for the last days
		String where = "code='high_blood_pressure' and date(time)>date('2024-02-01 00:00:00') order by time desc";
		List<BloodPressure> list = db.findAllByWhere(BloodPressure.class, where);
		assertEquals(2, list.size());
		assertEquals("130", list.get(0).getValue());
		assertEquals("2024-03-05 08:00:00", list.get(0).getTime());
		assertEquals("1", list.get(0).getType());
		assertEquals("2024-03-06 10:00:00", list.get(0).getInsertDt());
		assertEquals("120", list.get(1).getValue());

		db.deleteByWhere(BloodPressure.class, ""); // as the screens clear the history on leaving
		assertTrue(db.findAllByWhere(BloodPressure.class, "code='pulse'").isEmpty());
	}
}
