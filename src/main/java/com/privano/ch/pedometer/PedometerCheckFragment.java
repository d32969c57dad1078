/*
 * Checks whether the accelerometer can deliver 50 readings in under a second while the screen is
 * off. init registers a screen-off broadcast receiver. When the screen turns off, that receiver
 * takes a partial wake lock and starts listening at the fastest sensor rate. onSensorChanged times
 * the first reading to the fiftieth, then wakes the screen, stops listening, releases the wake
 * lock and shows the verdict. onDestroyView restores the keyguard that the wake-up disabled.
 */
package com.privano.ch.pedometer;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;

@SuppressLint("ValidFragment")
public class PedometerCheckFragment extends BaseFragment implements View.OnClickListener, SensorEventListener {
	private static final String TAG = "chenai";
	private String mDate;
	private SensorManager sensorManager_;// 加速度传感器管理器.
	private long startTime;
	private long endTime;
	private TextView tvMsg;
	private Sensor sensor_;// 传感器.

	/**
	 * Count of sensor events since listening began; it is never reset, so one fragment instance
	 * measures only once.
	 */
	private long frequencySize = 0;
	/**
	 * Partial lock that keeps the CPU running after the screen goes off, so sensor events keep
	 * arriving during the test.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Keyguard lock disabled by openScreeen, kept so onDestroyView can re-enable it.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	public PedometerCheckFragment(String date) {
		mDate = date;
	}

	public PedometerCheckFragment() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulled after re-enabling so a later call does not re-enable the same lock twice.
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_pedometer_check, container, false);
		init();
		return mRoot;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		tvMsg = (TextView) findViewById(R.id.tv_msg);

		sensorManager_ = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

		sensor_ = sensorManager_.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 加速度传感器.

		// The test starts only from the screen-off broadcast, not when the view is created.
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");  
        getActivity().registerReceiver(mReceiver, filter);  
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if(intent.getAction().equals("android.intent.action.SCREEN_OFF")){  
                System.out.println("关屏幕");
                try {
    				// The null check keeps a repeated screen-off from creating and acquiring a
    				// second wake lock.
    				if (wakeLock == null) {
    					wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
    					wakeLock.acquire();
    				}
    				sensorManager_.registerListener(PedometerCheckFragment.this, sensor_,
    						SensorManager.SENSOR_DELAY_FASTEST);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }  
        }  
    };  

	public static PedometerCheckFragment newInstance() {
		PedometerCheckFragment fragment = new PedometerCheckFragment();
		return fragment;
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Event 0 gives the start time and event 50 the end, so 50 intervals are timed; if the
		// fiftieth event arrives at 800 ms the rate is above 50 Hz and the text is "支持".
		if (frequencySize == 0) {
			startTime = System.currentTimeMillis();
		} else if (frequencySize == 50) {
			endTime = System.currentTimeMillis();
			// The screen is woken before the result is written, so the user sees it on return.
			openScreeen();
			sensorManager_.unregisterListener(PedometerCheckFragment.this);
			wakeLock.release();
			if (endTime - startTime < 1000) {
				tvMsg.setText("支持");
			} else {
				tvMsg.setText("不支持");
			}
		}
		System.out.println(frequencySize);
		frequencySize++;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Disables the keyguard, then briefly acquires a dim wake lock with ACQUIRE_CAUSES_WAKEUP,
	 * which turns the screen on; releasing it at once leaves the screen under its normal timeout.
	 */
	private void openScreeen() {
		KeyguardManager.KeyguardLock kl = ((KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("unLock");
		kl.disableKeyguard();
		mKeyguardLock = kl;
		PowerManager.WakeLock wl = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		wl.acquire();
		wl.release();
	}
}
