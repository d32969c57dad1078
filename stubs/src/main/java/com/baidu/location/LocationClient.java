/*
 * Stand-in for the Baidu location client: no positioning device. Every fix is the configured point:
 * system property "stubs.location" = "lat,lon,city,district,street" (degrees), by default a point
 * in Fuzhou near the places of stubs/places.tsv. start() delivers a first fix and requestLocation()
 * one more, each posted to the main thread, to the registered listeners, while started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String DEFAULT_FIX = "26.0789,119.2965,福州市,鼓楼区,八一七北路";
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = getLastKnownLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
		return 0;
	}

	/** The configured point (see the class comment). */
	public BDLocation getLastKnownLocation() {
		String[] v = System.getProperty("stubs.location", DEFAULT_FIX).split(",", -1);
		String[] d = DEFAULT_FIX.split(",");
		return new BDLocation(Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()),
				v.length > 2 ? v[2] : d[2], v.length > 3 ? v[3] : d[3], v.length > 4 ? v[4] : d[4]);
	}
}
