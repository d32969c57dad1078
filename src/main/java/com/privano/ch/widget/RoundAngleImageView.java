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

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		roundWidth = 5 * density;
		roundHeight = 5 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
