/*
 * Stand-in for a Baidu overlay of markers: populate() takes the items from size() and
 * createItem(i); a tap on the map that falls on an item's marker (the marker's bounds around the
 * item's point, or 20 px around it without a marker) calls onTap(index), topmost item first.
 */
package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int HIT = 20;
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that it is centred on its point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = Math.max(marker.getIntrinsicWidth(), 0);
		int h = Math.max(marker.getIntrinsicHeight(), 0);
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	public abstract int size();

	protected abstract Item createItem(int i);

	protected void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.toPixels(point);
		for (int i = items.size() - 1; i >= 0; i--) {
			Rect hit = defaultMarker == null || defaultMarker.getBounds().isEmpty()
					? new Rect(-HIT, -HIT, HIT, HIT) : new Rect(defaultMarker.getBounds());
			Point at = mapView.toPixels(items.get(i).getPoint());
			hit.offset(at.x, at.y);
			if (hit.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
