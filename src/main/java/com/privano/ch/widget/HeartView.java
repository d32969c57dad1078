package com.privano.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.chenai.util.Util;

/**
 * 心电波形: draws the ECG samples it is given as one trace. The trace starts one screen width
 * (iScreenWidth) from the left edge, so that the scroll view around it can bring the newest
 * samples in from the right; getRateWidth() is the width drawn so far. The vertical scale follows
 * the smallest and largest sample received. addPoints may be called from any thread.
 */
public class HeartView extends View {

	/** 屏幕宽度(px) */
	public int iScreenWidth;

	/** 相邻采样点的水平间距(px) */
	private int mStep;
	private final List<Integer> mPoints = new ArrayList<Integer>();
	private int mMin = Integer.MAX_VALUE;
	private int mMax = Integer.MIN_VALUE;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public HeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mStep = Math.max(1, Util.dip2px(getContext(), 1));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
	}

	public void addPoints(List<Integer> points) {
		synchronized (mPoints) {
			for (Integer p : points) {
				mPoints.add(p);
				mMin = Math.min(mMin, p);
				mMax = Math.max(mMax, p);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
				invalidate();
			}
		});
	}

	/** 已绘制波形的宽度(px) */
	public int getRateWidth() {
		synchronized (mPoints) {
			return mPoints.size() * mStep;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One empty screen before the trace and one after it, so the trace can scroll in from the
		// right and the scroll position may run past its end.
		int width = 2 * iScreenWidth + getRateWidth();
		int height = resolveSize(Util.dip2px(getContext(), 150), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] points;
		int min, max;
		synchronized (mPoints) {
			points = new int[mPoints.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = mPoints.get(i);
			}
			min = mMin;
			max = mMax;
		}
		if (points.length == 0) {
			return;
		}
		float top = getPaddingTop() + mPaint.getStrokeWidth();
		float h = getHeight() - getPaddingBottom() - mPaint.getStrokeWidth() - top;
		float range = max - min;
		mPath.reset();
		for (int i = 0; i < points.length; i++) {
			float x = iScreenWidth + i * mStep;
			float y = range == 0 ? top + h / 2 : top + h - (points[i] - min) / range * h;
			if (i == 0) {
				mPath.moveTo(x, y);
			} else {
				mPath.lineTo(x, y);
			}
		}
		canvas.drawPath(mPath, mPaint);
	}
}
