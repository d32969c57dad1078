/*
 * Reads the two corner radii from XML, defaulting to 5dp each. At each draw it clips the canvas to
 * a rounded rectangle covering the whole view before ImageView draws the image.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privano.ch.R;

/**
 * 圆角图片: an ImageView whose corners are clipped with the radii roundWidth/roundHeight
 * (styleable RoundAngleImageView).
 */
public class RoundAngleImageView extends ImageView {

	private float roundWidth;
	private float roundHeight;
	private Path mClip = new Path();
	private RectF mRect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, 5 * density);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, 5 * density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		// roundWidth and roundHeight are the horizontal and vertical radii of each corner's
		// ellipse.
		mClip.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CW);
		int save = canvas.save();
		// The clip must be in place before super.onDraw and is undone afterwards so it does not
		// affect later drawing on this canvas.
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
