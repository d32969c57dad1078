package com.privano.ch.btutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.privano.device.stub.HealthDevice;

import java.util.ArrayList;

/**
 * The link to the health-measuring devices, shared by the device screens. start(type) and
 * startBloodPress connect to a device; what it reports reaches the listener on the main thread,
 * readings as BluetoothModel. One device at a time: starting again closes the last session, and
 * nothing reaches the listener after close().
 */
public class BluetoothUtil {

	private static BluetoothUtil instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BloodListener mListener;
	/** age, height and sex of the person on the scale */
	private BluetoothModel mUserInfo;
	private HealthDevice mDevice;

	private BluetoothUtil() {
	}

	public static synchronized BluetoothUtil getInstance() {
		if (instance == null) {
			instance = new BluetoothUtil();
		}
		return instance;
	}

	/** Replaces the listener; the current one gets every later callback. */
	public void setListener(BloodListener listener) {
		mListener = listener;
	}

	/** The scale reads age and height from it; its age, height and sex come back with the reading. */
	public void setUserInfo(BluetoothModel model) {
		mUserInfo = model;
	}

	/**
	 * Connects to a device: 1 glucose meter, 3 oximeter, 4 body-fat scale, 5 ECG (which streams
	 * onRealTimeValue until sendHeatClose or close).
	 */
	public void start(int type) {
		connect(new HealthDevice(type), null);
	}

	/** Connects to the blood-pressure monitor; its callbacks run on the activity's UI thread. */
	public void startBloodPress(Activity activity) {
		connect(new HealthDevice(HealthDevice.BLOOD_PRESSURE_MONITOR), activity);
	}

	/** Asks the ECG to stop sending samples. */
	public void sendHeatClose() {
		if (mDevice != null) {
			mDevice.stopStream();
		}
	}

	/** Ends the session; may be called more than once. */
	public void close() {
		if (mDevice != null) {
			mDevice.disconnect();
			mDevice = null;
		}
	}

	private void connect(final HealthDevice device, final Activity activity) {
		close();
		if (mUserInfo != null) {
			device.setUser(mUserInfo.age, mUserInfo.height);
		}
		mDevice = device;
		device.connect(new HealthDevice.Callback() {
			@Override
			public void onConnected() {
				post(activity, new Event(device) {
					@Override
					void fire(BloodListener listener) {
						listener.onConnectSuccess();
					}
				});
			}

			@Override
			public void onConnectFailed() {
				post(activity, new Event(device) {
					@Override
					void fire(BloodListener listener) {
						listener.onConnectFail();
					}
				});
			}

			@Override
			public void onMeasuring() {
				post(activity, new Event(device) {
					@Override
					void fire(BloodListener listener) {
						listener.onToDo();
					}
				});
			}

			@Override
			public void onReading(final HealthDevice.Reading reading) {
				post(activity, new Event(device) {
					@Override
					void fire(BloodListener listener) {
						listener.onReceiveData(toModel(reading));
					}
				});
			}

			@Override
			public void onReadingFailed() {
				post(activity, new Event(device) {
					@Override
					void fire(BloodListener listener) {
						listener.onReceiveDataFail();
					}
				});
			}

			@Override
			public void onSamples(final int[] samples, final int rate) {
				post(activity, new Event(device) {
					@Override
					void fire(BloodListener listener) {
						ArrayList<Integer> value = new ArrayList<Integer>(samples.length);
						for (int sample : samples) {
							value.add(sample);
						}
						listener.onRealTimeValue(value, rate);
					}
				});
			}
		});
	}

	private void post(Activity activity, Runnable event) {
		if (activity != null) {
			activity.runOnUiThread(event);
		} else {
			mHandler.post(event);
		}
	}

	private BluetoothModel toModel(HealthDevice.Reading r) {
		BluetoothModel model = new BluetoothModel();
		model.bloodpressuresystolic = r.systolic;
		model.bloodpressurediastolic = r.diastolic;
		model.heartRate = r.pulse;
		model.blood = r.sugar;
		model.HO2 = r.oxygen;
		model.weight = (float) r.weight;
		model.fat = (float) r.fat;
		model.muscle = (float) r.muscle;
		model.hasletFat = r.visceralFat;
		model.metabolism = (float) r.metabolism;
		model.water = (float) r.water;
		model.bone = (float) r.bone;
		model.bmi = (float) r.bmi;
		if (mUserInfo != null) {
			model.age = mUserInfo.age;
			model.height = mUserInfo.height;
			model.sex = mUserInfo.sex;
		}
		return model;
	}

	/** A callback of one session, dropped when that session is no longer the current one. */
	private abstract class Event implements Runnable {
		private final HealthDevice device;

		Event(HealthDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			if (mDevice == device && mListener != null) {
				fire(mListener);
			}
		}

		abstract void fire(BloodListener listener);
	}
}
