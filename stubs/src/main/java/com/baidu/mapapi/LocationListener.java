/*
 * Stand-in for the Baidu map engine's location callback (see MKLocationManager).
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
