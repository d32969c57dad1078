/*
 * Re-arms the step service alarm on every broadcast. For a move-check broadcast while the user is
 * not walking and the screen is off, it holds a wake lock and samples the accelerometer through
 * CheckMoveDetector. onIsMove then stops sampling and either schedules another alarm or releases
 * the wake lock. StepService is restarted when step tracking is on but the service is not running.
 */
package com.privano.ch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.privano.ch.pedometer.CheckMoveDetector;
import com.privano.ch.pedometer.PowerMrg;
import com.privano.ch.pedometer.StepMrg;
import com.privano.ch.pedometer.StepService;

public class MyReceiver extends BroadcastReceiver implements CheckMoveDetector.OnMoveListener {
	private Context mContext;
	private CheckMoveDetector mDetector;
	private SensorManager mSensorManager;
	private Sensor mSensor;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("steplog", "重启" + intent.getAction());

		// mContext must be set first, since isMiui and onIsMove both read it.
		mContext = context;
		StepService.canAlarm(context);
		StepService.setAlarm(context);
		
		if (!isMiui() && !StepService.isWalking 
				&& "ACTION_CHECK_MOVE".equals(intent.getAction())
				&& !StepService.isScreenOn) {
			// The wake lock is taken before the sensor is registered so the device stays awake
			// while the detector decides.
			PowerMrg.acquireWakeLock(context);
			checkMove(context);
		}
		if(StepMrg.isStepAlive(mContext) && !StepService.isRunning){
			context.startService(new Intent(context, StepService.class));
		}
	}
	
	private boolean isMiui(){
		PackageManager localPackageManager = mContext.getPackageManager();
		Intent localIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
		ActivityInfo localActivityInfo = localIntent.resolveActivityInfo(localPackageManager, 0);
		// True when the default home launcher belongs to one vendor package or the manufacturer
		// string matches, ignoring case; such devices skip the move check.
		return localActivityInfo.packageName.equals("com.miui.home") || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
	}

	public void checkMove(Context context) {
		Log.e("steplog", "=====checkMove=====");
		// The detector, manager and sensor are created once and reused by later calls on the same
		// receiver instance.
		if (mDetector == null) {
			mDetector = new CheckMoveDetector();
			mDetector.setStepListener(this);
		}

		if (mSensorManager == null) {
			mSensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}
		if (mSensor == null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		mSensorManager.registerListener(mDetector, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onIsMove(boolean isMove) {
		mSensorManager.unregisterListener(mDetector);
		Log.e("steplog", "是否在动");
		if ( !StepService.isWalking && !StepService.isScreenOn) {
			if (isMove) {
				Log.e("steplog", "在动");
				PowerMrg.acquireWakeLock(mContext);
				StepService.canAlarm(mContext);
				// 1000 * 20L is 20000 milliseconds, so the next check comes 20 seconds later while
				// motion continues.
				StepService.setAlarm(mContext, 1000 * 20L);
			} else {
				Log.e("steplog", "不动在动");
				PowerMrg.releaseWakeLock();
			}
		} else {
			Log.e("steplog", "已经再走路");
		}
	}
}
