/*
 * Stand-in for the Baidu MapView: it draws no map tiles but keeps the map's state (centre, zoom
 * level, overlays). Child views given a MapView.LayoutParams point are placed at that point of the
 * map (a local Mercator projection around the centre, 256 px world at zoom 0), aligned by the
 * params' gravity; a tap is handed to the overlays, topmost first, as a map point.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 12;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in map shows no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The stand-in map does not animate zooming. */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	void moveTo(GeoPoint point, int zoom) {
		center = point;
		zoomLevel = zoom;
		requestLayout();
		invalidate();
	}

	/** Pixels per microdegree of longitude, and the stretch of latitude at the centre. */
	private double scale() {
		return 256 * Math.pow(2, zoomLevel) / 360e6;
	}

	private double latStretch() {
		return 1 / Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6));
	}

	Point toPixels(GeoPoint p) {
		double x = getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) * scale();
		double y = getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) * scale() * latStretch();
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	GeoPoint fromPixels(float x, float y) {
		double lon = center.getLongitudeE6() + (x - getWidth() / 2.0) / scale();
		double lat = center.getLatitudeE6() - (y - getHeight() / 2.0) / (scale() * latStretch());
		return new GeoPoint((int) Math.round(lat), (int) Math.round(lon));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			int gravity = Gravity.TOP | Gravity.LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				gravity = lp.alignment;
				if (lp.point != null) {
					Point at = toPixels(lp.point);
					x = at.x;
					y = at.y;
				}
			}
			switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				x -= w / 2;
				break;
			case Gravity.RIGHT:
				x -= w;
				break;
			}
			switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				y -= h / 2;
				break;
			case Gravity.BOTTOM:
				y -= h;
				break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = fromPixels(event.getX(), event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	/** Places a child view at a map point (null: the view's top left corner), aligned by gravity. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP = Gravity.TOP;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
