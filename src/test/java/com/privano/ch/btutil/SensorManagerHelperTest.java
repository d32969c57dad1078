package com.privano.ch.btutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

/** The device screens start measuring when the phone is shaken: once per shake, not while it is carried. */
@RunWith(RobolectricTestRunner.class)
public class SensorManagerHelperTest {

	private int shakes;

	/** Accelerometer samples every 20 ms for the given time: x swings with amplitude a at f Hz. */
	private void move(ShadowSensorManager sensors, Sensor sensor, long millis, double a, double f) {
		for (long t = 0; t < millis; t += 20) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			float x = (float) (a * Math.sin(2 * Math.PI * f * t / 1000.0));
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { x, 0, 9.8f }).setTimestamp(t * 1000000L).build());
		}
	}

	@Test
	public void aShakeFiresOnceAndCarryingOrStoppedDoesNot() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(sensor);
		SensorManagerHelper helper = SensorManagerHelper.getInstance(app);
		helper.stop(); // the helper is app-wide: begin as a screen does, after the previous one stopped it
		helper.setOnShakeListener(() -> shakes++);

		move(sensors, sensor, 3000, 2, 2); // carried while walking
		assertEquals(0, shakes);
		move(sensors, sensor, 800, 20, 5); // one shake of the hand
		assertEquals(1, shakes);
		helper.stop(); // screen left
		move(sensors, sensor, 800, 20, 5);
		assertEquals(1, shakes);
	}
}
