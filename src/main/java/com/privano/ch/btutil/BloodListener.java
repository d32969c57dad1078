package com.privano.ch.btutil;

import java.util.ArrayList;

/**
 * Receives what BluetoothUtil hears from a measuring device. Every callback arrives on the main
 * thread and does nothing here, so a screen overrides only the ones it shows.
 */
public class BloodListener {

	/** The device answered and the link is up. */
	public void onConnectSuccess() {
	}

	/** No device answered. */
	public void onConnectFail() {
	}

	/** The device has started measuring (test strip in, cuff or probe on, person on the scale). */
	public void onToDo() {
	}

	/** One finished measurement. */
	public void onReceiveData(BluetoothModel value) {
	}

	/** The device could not finish the measurement (the scale refuses the user's age or height). */
	public void onReceiveDataFail() {
	}

	/** One packet of ECG samples and the heart rate the device counts, 0 when the signal is bad. */
	public void onRealTimeValue(ArrayList<Integer> value, int rate) {
	}
}
