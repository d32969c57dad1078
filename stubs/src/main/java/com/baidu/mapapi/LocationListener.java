package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in for the Baidu map engine's location callback (see MKLocationManager).
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
