package com.privano.ch.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Tells once whether the phone is moving: it samples the accelerometer for SAMPLE_COUNT events
 * (about 1.2 s at SENSOR_DELAY_GAME) and reports a move when the magnitude of the acceleration
 * swings by more than MOVE_RANGE within that window. Then it starts a new window, so events still
 * queued after the listener unregisters do not report again.
 */
public class CheckMoveDetector implements SensorEventListener {

	/** Events sampled before deciding. */
	private static final int SAMPLE_COUNT = 60;
	/** Swing of the acceleration magnitude, in m/s², that counts as moving. */
	private static final float MOVE_RANGE = 2.0f;

	private OnMoveListener mOnMoveListener;
	private int mCount;
	private float mMin;
	private float mMax;

	public interface OnMoveListener {
		public void onIsMove(boolean isMove);
	}

	public void setStepListener(OnMoveListener listener) {
		mOnMoveListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (mCount == 0) {
			mMin = magnitude;
			mMax = magnitude;
		} else {
			mMin = Math.min(mMin, magnitude);
			mMax = Math.max(mMax, magnitude);
		}
		mCount++;
		if (mCount >= SAMPLE_COUNT) {
			boolean isMove = mMax - mMin > MOVE_RANGE;
			mCount = 0;
			if (mOnMoveListener != null) {
				mOnMoveListener.onIsMove(isMove);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
