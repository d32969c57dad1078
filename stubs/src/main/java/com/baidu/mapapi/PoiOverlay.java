/*
 * Stand-in for the Baidu overlay of search results: one marker per MKPoiInfo given to setData.
 */
package com.baidu.mapapi;

import android.app.Activity;

import java.util.ArrayList;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		super(null);
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois.clear();
		pois.addAll(data);
		populate();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	@Override
	public int size() {
		return pois.size();
	}

	@Override
	protected OverlayItem createItem(int i) {
		MKPoiInfo poi = pois.get(i);
		return new OverlayItem(poi.pt, poi.name, poi.address);
	}
}
