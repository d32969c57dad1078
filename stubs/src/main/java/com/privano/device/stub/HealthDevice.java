/*
 * Stand-in for the health-measuring devices (glucose meter, oximeter, body-fat scale, blood-pressure
 * monitor, ECG recorder) that the app reaches over Bluetooth. No hardware or radio is involved: a
 * device "answers" on its own thread, goes through the steps a real one does (connect, measure,
 * report) and reports the values set for the run as system properties:
 *
 *   device.found            true   false: no device answers the connection
 *   device.step.ms          500    pause before each step (connect, measuring, reading), in ms
 *   device.bp.systolic      120    blood-pressure monitor, mmHg
 *   device.bp.diastolic     80
 *   device.bp.pulse         72     beats per minute
 *   device.sugar            5.6    glucose meter, mmol/L
 *   device.oxygen           97     oximeter, SpO2 %
 *   device.oxygen.pulse     72
 *   device.scale.weight     70.0   body-fat scale: kg
 *   device.scale.fat        18.5   body fat %
 *   device.scale.muscle     52.0   muscle mass kg
 *   device.scale.visceral   8      visceral fat index
 *   device.scale.metabolism 1650   basal metabolism
 *   device.scale.water      58.0   body water %
 *   device.scale.bone       2.9    bone mass kg
 *   device.ecg.rate         72     ECG heart rate; 0 stands for a bad signal
 *   device.ecg.samplerate   250    ECG samples per second (one packet a second)
 *
 * The scale needs the user's age and height (setUser) and refuses to report without them; it works
 * out the BMI from the weight and the height. The ECG streams packets until stopStream() or
 * disconnect(). Callbacks run on the device's own thread; none follows disconnect().
 */
package com.privano.device.stub;

public class HealthDevice {

	public static final int GLUCOSE_METER = 1;
	public static final int OXIMETER = 3;
	public static final int BODY_FAT_SCALE = 4;
	public static final int ECG = 5;
	public static final int BLOOD_PRESSURE_MONITOR = 6;

	/** Mid-scale of the ECG's 8-bit samples (0..255). */
	private static final int ECG_BASELINE = 128;

	public interface Callback {
		/** The device answered. */
		void onConnected();

		/** No device of this kind answered. */
		void onConnectFailed();

		/** The device has started measuring. */
		void onMeasuring();

		/** One finished measurement. */
		void onReading(Reading reading);

		/** The measurement could not be finished. */
		void onReadingFailed();

		/** One packet of ECG samples (0..255) and the counted heart rate, 0 for a bad signal. */
		void onSamples(int[] samples, int rate);
	}

	/** The values of one measurement; only those of the device's kind are set. */
	public static class Reading {
		public int systolic;
		public int diastolic;
		public int pulse;
		public double sugar;
		public int oxygen;
		public double weight;
		public double fat;
		public double muscle;
		public int visceralFat;
		public double metabolism;
		public double water;
		public double bone;
		public double bmi;
	}

	private final int kind;
	private int age;
	private int height;
	private volatile boolean streaming = true;
	private volatile boolean connected;
	private Thread thread;

	public HealthDevice(int kind) {
		this.kind = kind;
	}

	/** The person measured: age in years, height in cm (scale only). */
	public void setUser(int age, int height) {
		this.age = age;
		this.height = height;
	}

	/** Starts the session; the device reports to callback from its own thread. */
	public void connect(final Callback callback) {
		connected = true;
		thread = new Thread("HealthDevice-" + kind) {
			@Override
			public void run() {
				try {
					session(callback);
				} catch (InterruptedException e) {
					// disconnected
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Asks the ECG to stop streaming; the link stays up. */
	public void stopStream() {
		streaming = false;
	}

	/** Ends the session; no callback follows. */
	public void disconnect() {
		connected = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	private void session(Callback callback) throws InterruptedException {
		long step = Long.getLong("device.step.ms", 500);
		Thread.sleep(step);
		if (!connected) {
			return;
		}
		if (!Boolean.parseBoolean(System.getProperty("device.found", "true"))) {
			callback.onConnectFailed();
			return;
		}
		callback.onConnected();

		if (kind == ECG) {
			stream(callback);
			return;
		}

		Thread.sleep(step);
		if (!connected) {
			return;
		}
		callback.onMeasuring();
		Thread.sleep(step);
		if (!connected) {
			return;
		}
		if (kind == BODY_FAT_SCALE && (age <= 0 || height <= 0)) {
			callback.onReadingFailed();
			return;
		}
		callback.onReading(measure());
	}

	private Reading measure() {
		Reading r = new Reading();
		if (kind == BLOOD_PRESSURE_MONITOR) {
			r.systolic = Integer.getInteger("device.bp.systolic", 120);
			r.diastolic = Integer.getInteger("device.bp.diastolic", 80);
			r.pulse = Integer.getInteger("device.bp.pulse", 72);
		} else if (kind == GLUCOSE_METER) {
			r.sugar = number("device.sugar", 5.6);
		} else if (kind == OXIMETER) {
			r.oxygen = Integer.getInteger("device.oxygen", 97);
			r.pulse = Integer.getInteger("device.oxygen.pulse", 72);
		} else if (kind == BODY_FAT_SCALE) {
			r.weight = number("device.scale.weight", 70.0);
			r.fat = number("device.scale.fat", 18.5);
			r.muscle = number("device.scale.muscle", 52.0);
			r.visceralFat = Integer.getInteger("device.scale.visceral", 8);
			r.metabolism = number("device.scale.metabolism", 1650);
			r.water = number("device.scale.water", 58.0);
			r.bone = number("device.scale.bone", 2.9);
			double meters = height / 100.0;
			r.bmi = Math.round(r.weight / (meters * meters) * 10) / 10.0;
		}
		return r;
	}

	/**
	 * One packet a second. Each beat is drawn as a P wave, a QRS spike and a T wave around the
	 * baseline; the beat length follows the rate. A rate of 0 gives a flat line.
	 */
	private void stream(Callback callback) throws InterruptedException {
		int rate = Integer.getInteger("device.ecg.rate", 72);
		int sampleRate = Integer.getInteger("device.ecg.samplerate", 250);
		long sample = 0;
		while (connected) {
			Thread.sleep(1000);
			if (!connected || !streaming) {
				continue;
			}
			int[] samples = new int[sampleRate];
			for (int i = 0; i < sampleRate; i++, sample++) {
				samples[i] = ECG_BASELINE;
				if (rate > 0) {
					double beat = sampleRate * 60.0 / rate;
					samples[i] += (int) Math.round(wave((sample % beat) / beat));
				}
			}
			callback.onSamples(samples, rate);
		}
	}

	/** Height of the trace at a point of the beat (0..1), in sample units. */
	private static double wave(double t) {
		return bump(t, 0.12, 0.025, 12) // P
				+ bump(t, 0.27, 0.008, -14) // Q
				+ bump(t, 0.30, 0.010, 110) // R
				+ bump(t, 0.33, 0.008, -25) // S
				+ bump(t, 0.55, 0.045, 24); // T
	}

	private static double bump(double t, double centre, double width, double height) {
		double d = (t - centre) / width;
		return height * Math.exp(-d * d / 2);
	}

	private static double number(String name, double defaultValue) {
		String value = System.getProperty(name);
		return value == null ? defaultValue : Double.parseDouble(value);
	}
}
