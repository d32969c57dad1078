/*
 * Stand-in for a Baidu map overlay: a layer of a MapView that may take taps. The stand-in map
 * draws nothing, so draw does nothing.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at the given point of the map; true when this layer took it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
