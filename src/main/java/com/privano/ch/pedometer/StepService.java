/*
 * Counts steps in a long-running started service. An accelerometer listener feeds StepDetector,
 * which calls back onStep, onMove and onNoMove. onStep adds to the static daily total, resets it
 * when the formatted date changes, saves it through StepMrg and broadcasts it with the "zkjk_step"
 * action. onNoMove rearms a wake-up alarm and, when the pedometer switch reads "open", requests a
 * location and appends or extends a stay record for the day. Screen-off registers the sensor
 * again, takes a wake lock, rearms the alarm and posts an ongoing notification, which screen-on
 * removes.
 */
package com.privano.ch.pedometer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.privano.ch.MyReceiver;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.mode.CoordInfo;
import com.privano.ch.util.LocationMrg;
import com.privano.ch.util.ParamsConfig;

import java.util.ArrayList;
import java.util.Calendar;

import org.chenai.util.StringUtil;
import org.chenai.util.TimeUtil;

/**
 * 
 * @ClassName: StepService
 * @Description: 计步的服务类，通过广播与activity交互
 *
 * 
 */
@SuppressWarnings("deprecation")
public class StepService extends Service implements StepListener {
	private static final String TAG = "chenai";

	/**
	 * Static so other classes can read it without binding; onCreate sets it true and onDestroy
	 * sets it false.
	 */
	public static boolean isRunning = false;

	/**
	 * Kept current by mReceiver from the screen-off and screen-on broadcasts.
	 */
	public static boolean isScreenOn = true;

	

	private Sensor mSensor;
	private SensorManager mSensorManager;
	private NotificationManager mNM;
	private StepDetector mStepDetector;
	private StepBuzzer mStepBuzzer;
	private String moveStartTime;
	/**
	 * True from onMove until the next onNoMove.
	 */
	public static boolean isWalking;

	/**
	 * Reused for every step broadcast; the action and the int extra key are both "zkjk_step".
	 */
	private Intent mIntent = new Intent("zkjk_step");
	private final IBinder mBinder = new StepBinder();
	/**
	 * The "yyyy-MM-dd" day that mSteps belongs to; onStep compares the current date against it to
	 * detect a new day.
	 */
	private String mToday;
	/**
	 * Static running total for mToday, shared with other classes and seeded from StepMrg in
	 * onCreate.
	 */
	public static int mSteps;

	/**
	 * 监听锁屏的消息 锁屏是unregisterDetector 图标
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On screen-off the sensor listener is removed and added again, and the alarm is
			// cancelled before it is set, so only one ACTION_CHECK_MOVE check is pending.
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOn = false;
				unregisterDetector();
				registerDetector();
				acquireWakeLock();
				canAlarm(getApplicationContext());
				setAlarm(getApplicationContext());
				showNotification();
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOn = true;
				// mNM is set in onCreate; the check guards a broadcast that arrives before it.
				if (mNM != null) {
					mNM.cancel(R.string.app_name);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		isRunning = true;
		Log.i(TAG, "[SERVICE] onCreate");
		super.onCreate();
		// Fixes today's date before any step arrives, so the first onStep on the same day adds to
		// the restored count.
		mToday = TimeUtil.fomateTime(System.currentTimeMillis(), "yyyy-MM-dd");
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		acquireWakeLock();
		mStepDetector = new StepDetector();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 设置灵敏度
		mStepDetector.setSensitivity(1.9f);
		registerDetector();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("ACTION_CHECK_MOVE");
		registerReceiver(mReceiver, filter);
		// The step listener is attached only after this restore, so no onStep call can change the
		// count before it is seeded.
		mSteps = StepMrg.restoreStep(getApplicationContext());
		mStepDetector.addStepListener(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "[SERVICE] onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// restores the saved count.
		return START_STICKY;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		StepMrg.saveStep(getApplicationContext(), mSteps);
		super.unbindService(conn);
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		// Undoes what onCreate and onNoMove set up: the receiver, the sensor listener, the
		// notification id and location listener key "12".
		unregisterReceiver(mReceiver);
		unregisterDetector();
		mNM.cancel(R.string.app_name);
		mSensorManager.unregisterListener(mStepDetector);
		LocationMrg.getInstance(getApplicationContext()).removeLocationListener("12");
		// When StepMrg.isStepAlive returns true the service starts itself again, so a stop lasts
		// only if that check returns false.
		if (StepMrg.isStepAlive(getApplicationContext())) {
			Intent localIntent = new Intent();
			localIntent.setClass(StepService.this, StepService.class); // 销毁时重新启动Service
			startService(localIntent);
		}
	}

	/**
	 * 注册传感器
	 */
	private void registerDetector() {
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_FASTEST delivers samples at the highest rate the device supports.
		mSensorManager.registerListener(mStepDetector, mSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * 撤销注册
	 */
	private void unregisterDetector() {
		mSensorManager.unregisterListener(mStepDetector);
	}

	@Override
	public IBinder onBind(Intent t) {
		Log.i(TAG, "[SERVICE] onBind");
		return mBinder;
	}

	/**
	 * 状态栏中开启图标
	 */
	private void showNotification() {
		CharSequence text = getText(R.string.app_name);
		// Built with the deprecated constructor, then rebuilt through
		// Notification.Builder.recoverBuilder to add title, text and tap action; the id
		// R.string.app_name is the one cancelled on screen-on and in onDestroy.
		Notification notification = new Notification(R.drawable.share_icon,
				null, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;
		// Tapping the notification launches WojkAndroidActivity as the launcher would.
		Intent pedometerIntent = new Intent();
		pedometerIntent.setAction(Intent.ACTION_MAIN);
		pedometerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pedometerIntent.setComponent(new ComponentName(this,
				WojkAndroidActivity.class));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				pedometerIntent, 0);
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(text)
				.setContentText(getText(R.string.notification_subtitle)).setContentIntent(contentIntent).build();
		mNM.notify(R.string.app_name, notification);
	}

	/**
	 * 
	 * @Description: 采取PowerManager防止cpu休眠
	 * 
	 */
	private void acquireWakeLock() {
		PowerMrg.acquireWakeLock(getApplicationContext());
	}

	/**
	 * @ClassName: StepBinder
	 * @Description: 活动和服务之间进行连接的纽带
	 * 
	 */
	public class StepBinder extends Binder {
		StepService getService() {
			// Gives a client bound in the same package direct access to this instance.
			return StepService.this;
		}
	}

	@Override
	public void onStep(int step) {

		String time = TimeUtil.fomateTime(System.currentTimeMillis(),
				"yyyy-MM-dd");
		// Example: mSteps is 5000 and a callback with step 3 arrives on a new day, so mToday takes
		// the new date, mSteps becomes 3 and StepDataMrg.checkUpdateData runs; on the same day it
		// would become 5003.
		if (!time.equals(mToday)) {
			mToday = time;
			mSteps = step;
			StepDataMrg instanceMrg = new StepDataMrg(getApplicationContext());
			instanceMrg.checkUpdateData();
		} else {
			mSteps += step;
		}

		// 每一步更新一次
		StepMrg.saveStep(getApplicationContext(), time, mSteps);
		// The total is saved under the date just computed, then sent to receivers.
		mIntent.putExtra("zkjk_step", mSteps);
		sendBroadcast(mIntent);

	}

	/**
	 * 向activity融入计步的方法的接口,解耦
	 */
	public interface ICallback {
		public void stepsChanged(int value);

		public void paceChanged(int value);

		public void distanceChanged(float value);

		public void speedChanged(float value);

		public void caloriesChanged(float value);
	}

	@Override
	public void onNoMove() {
		String key = ParamsConfig.getSwitchPedo(getApplicationContext());
		isWalking = false;
		// Cancel then set rearms the single ACTION_CHECK_MOVE alarm at the delay for the current
		// hour.
		canAlarm(getApplicationContext());
		setAlarm(getApplicationContext());
		System.gc();
		if (key.equals("open")) {
			LocationMrg.OnLocationListener listener = new LocationMrg.OnLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					StringBuilder sb = new StringBuilder();
					sb.append(location.getLatitude());
					String latitude = sb.toString();
					sb = new StringBuilder();
					sb.append(location.getLongitude());
					String longitude = sb.toString();
					sb = new StringBuilder();
					sb.append(StringUtil.nullToString(location.getDistrict()));
					sb.append(StringUtil.nullToString(location.getStreet()));
					String address = sb.toString();
					String time = TimeUtil.fomateTime(
							System.currentTimeMillis(), "yyyy-MM-dd");
					ArrayList<CoordInfo> list = StepLocMrg.getCoord(
							getApplicationContext(), time);
					// An empty address becomes "未知" before the comparison below, so consecutive
					// unknown fixes merge into one record.
					if (TextUtils.isEmpty(address)) {
						address = "未知";
					}
					// Same address as the day's last record: only its end_time moves to now, e.g.
					// 09:00–09:20 becomes 09:00–09:40. Otherwise a new record opens at
					// moveStartTime, which stays null if onMove has not run since the service was
					// created.
					if (!list.isEmpty()
							&& list.get(list.size() - 1).address.equals(address)) {
						list.get(list.size() - 1).end_time = TimeUtil
								.fomateTime(System.currentTimeMillis(),
										"HH:mm");
						Log.e(TAG, address + "           与上次地点一样");
					} else {
						CoordInfo info = new CoordInfo();
						info.start_time = moveStartTime;
						info.coord_value = latitude + "," + longitude;
						info.address = address;
						info.end_time = TimeUtil.fomateTime(
								System.currentTimeMillis(), "HH:mm");
						list.add(info);
						Log.e(TAG, address);
					}
					// The whole list is written back under the day's date key after each fix.
					StepLocMrg.addCoord(getApplicationContext(), time, list);
					Log.i("", "加入定位坐标");
				}
			};
			LocationMrg instance = LocationMrg.getInstance(getApplicationContext());
			// onDestroy removes the listener under this same key "12".
			instance.addLocationListener("12",
					listener);
			instance.requestLocation();
		} else {
			Log.i("", "不加入定位坐标");
		}

	}

	@Override
	public void onMove() {
		canAlarm(getApplicationContext());
		isWalking = true;
		// This HH:mm time becomes start_time of the next new location record.
		moveStartTime = TimeUtil.fomateTime(System.currentTimeMillis(),
				"HH:mm");
	}

	/**
	 * 
	 * @Description: 根据时间动态设置下次要提醒的时间
	 * 
	 */
	public final static void setAlarm(Context cxt) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		long duration = 8000;
		// HOUR_OF_DAY runs 0–23, so only hours 0 through 4 use the 2-minute delay; all other hours
		// check again after 8 seconds.
		if (hour > 23 || hour < 5) {
			duration = 2 * 60 * 1000;
		}
		setAlarm(cxt, duration);
	}

	public final static void setAlarm(Context cxt, long duration) {
		AlarmManager aMrg = (AlarmManager) cxt
				.getSystemService(Context.ALARM_SERVICE);
		// setAlarm and canAlarm build the same PendingIntent (MyReceiver, action
		// "ACTION_CHECK_MOVE", request code 0), so canAlarm cancels what setAlarm scheduled, and
		// set replaces any earlier alarm for it.
		Intent localIntent = new Intent(cxt, MyReceiver.class);
		localIntent.setAction("ACTION_CHECK_MOVE");
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(cxt, 0,
				localIntent, 0);
		// RTC_WAKEUP counts against wall-clock time and wakes the device when it fires.
		aMrg.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration,
				localPendingIntent);
	}

	public final static void canAlarm(Context cxt) {
		AlarmManager aMrg = (AlarmManager) cxt
				.getSystemService(Context.ALARM_SERVICE);
		Intent localIntent = new Intent(cxt, MyReceiver.class);
		localIntent.setAction("ACTION_CHECK_MOVE");
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(cxt, 0,
				localIntent, 0);
		aMrg.cancel(localPendingIntent);
	}
}
