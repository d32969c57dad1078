/*
 * Stand-in for the Baidu map engine's location manager: no positioning device. Each listener that
 * asks for updates gets one fix at the configured point (see com.baidu.location.LocationClient),
 * posted to the main thread, unless it is removed first.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private final LocationClient client;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	MKLocationManager(Context context) {
		client = new LocationClient(context);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					BDLocation fix = client.getLastKnownLocation();
					Location location = new Location("baidu");
					location.setLatitude(fix.getLatitude());
					location.setLongitude(fix.getLongitude());
					location.setTime(System.currentTimeMillis());
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void removeAll() {
		listeners.clear();
	}
}
