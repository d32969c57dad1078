/*
 * Tests StepDetector on its own by calling onSensorChanged with made-up accelerometer events,
 * without the service or the sensor manager. The listener built in detector() adds to the fields
 * steps, stops and moved, and the tests assert on those fields. feed moves Robolectric's clock
 * forward 50 ms before each event, so the detector's currentTimeMillis and the event timestamps
 * advance together.
 */
package com.privano.ch.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** The detector that StepService registers counts one step per swing of a walking rhythm, and none at rest. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.privano.ch.pedometer") // so that its System.currentTimeMillis() follows the test's clock
public class StepDetectorTest {

	/**
	 * JUnit creates a new instance for each test, so these counters start at zero every time.
	 */
	private int steps, stops;
	private boolean moved;

	private StepDetector detector() {
		StepDetector detector = new StepDetector();
		detector.setSensitivity(1.9f); // as StepService sets it
		detector.addStepListener(new StepListener() {
			public void onMove() { moved = true; }
			public void onNoMove() { stops++; }
			public void onStep(int step) { steps += step; }
		});
		return detector;
	}

	private void feed(StepDetector detector, long millis, boolean walking) {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (long t = 0; t < millis; t += 50) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			// The walking signal is 9.8 plus a 3-unit sine with a 500 ms period, sampled 10 times
			// per period. For example t = 125 gives 12.8 and t = 375 gives 6.8, which is two
			// swings a second. Resting is a constant 9.8.
			float g = walking ? (float) (9.8 + 3 * Math.sin(2 * Math.PI * t / 500.0)) : 9.8f;
			detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { 0, 0, g }).setTimestamp(t * 1000000L).build());
		}
	}

	@Test
	public void walkingCountsAboutOneStepPerSwing() {
		StepDetector detector = detector();
		feed(detector, 60000, true);
		assertTrue("moved", moved);
		// 60 s at 500 ms per swing is 120 swings. The bound allows counting to start late, but no
		// more than one step per swing.
		assertTrue("steps " + steps, steps > 100 && steps <= 121);
	}

	@Test
	public void aStopIsTwoMinutesWithoutAStep_notTwoMinutesOfWalking() {
		StepDetector detector = detector();
		// Walking for 150 s, longer than two minutes, raises no stop. The stop comes only after
		// 121 s with no step.
		feed(detector, 150000, true);
		assertEquals(0, stops);
		feed(detector, 121000, false);
		assertEquals(1, stops);
	}

	@Test
	public void restingCountsNoStep() {
		StepDetector detector = detector();
		feed(detector, 20000, false);
		assertEquals(0, steps);
	}
}
