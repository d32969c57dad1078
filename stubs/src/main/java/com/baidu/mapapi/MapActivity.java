/*
 * Stand-in for the Baidu map activity: a plain Activity; the stand-in MapView needs nothing from
 * the map engine, so initMapActivity has nothing to bind.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager mapManager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
