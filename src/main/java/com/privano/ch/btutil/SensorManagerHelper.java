package com.privano.ch.btutil;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detection on the accelerometer, shared by the device screens: a shake is a change of
 * acceleration faster than SPEED_THRESHOLD, measured between samples at least UPDATE_INTERVAL
 * apart. One listener at a time; the last one set wins.
 */
public class SensorManagerHelper implements SensorEventListener {

	/** Change of acceleration (m/s² summed over the axes, per 10 s) that counts as a shake. */
	private static final int SPEED_THRESHOLD = 3000;
	/** Shortest time between two samples that are compared, in ms. */
	private static final int UPDATE_INTERVAL = 70;
	/** After a shake, further shakes are ignored for this long, in ms. */
	private static final int SHAKE_GAP = 1000;

	private static SensorManagerHelper instance;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean isListening;

	private float lastX;
	private float lastY;
	private float lastZ;
	private boolean hasLastSample;
	private long lastUpdateTime;
	private long lastShakeTime = -SHAKE_GAP;

	public interface OnShakeListener {
		public void onShake();
	}

	private SensorManagerHelper(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized SensorManagerHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SensorManagerHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sets the listener and starts listening to the accelerometer. onShake is called on the main
	 * thread.
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
		if (!isListening) {
			hasLastSample = false;
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			isListening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** Stops listening and forgets the listener. */
	public void stop() {
		sensorManager.unregisterListener(this);
		isListening = false;
		onShakeListener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.elapsedRealtime();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!hasLastSample) {
			hasLastSample = true;
			lastUpdateTime = now;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;

		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && now - lastShakeTime > SHAKE_GAP && onShakeListener != null) {
			lastShakeTime = now;
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
