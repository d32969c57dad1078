/*
 * Measures to the ring's diameter plus stroke and padding. It then draws, around the centre of the
 * padded area, a faint full ring, an opaque arc for the progress, and the text lines stacked about
 * the centre. Every setter stores its value and redraws, and only setRadius also asks for a new
 * layout.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import org.chenai.util.Util;

/**
 * 圆环数值显示: a ring in the circle colour with the text (one or more lines split on "\n")
 * centred inside. The arc covers progress percent of the ring, 100 (the default) being the full
 * ring; the rest of the ring is drawn faint.
 */
public class CircleView extends View {

	private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	/** 半径(px) */
	private int mRadius;
	/**
	 * This is also the initial text colour, and setCircleColor later changes only the ring.
	 */
	private int mCircleColor = 0xff3fa9f5;
	private int mProgress = 100;
	private String mText = "";

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = Util.dip2px(getContext(), 60);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(Util.dip2px(getContext(), 6));
		mRingPaint.setStrokeCap(Paint.Cap.ROUND);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(mCircleColor);
		setTextSize(15);
	}

	public void setRadius(int radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	/** @param size 字号(sp) */
	public void setTextSize(int size) {
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
		invalidate();
	}

	/** @param progress 0..100 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The stroke is centred on the oval, so half of it sticks out on each side; for example, a
		// 120px radius and a 12px stroke give 252px before padding.
		int size = 2 * mRadius + (int) Math.ceil(mRingPaint.getStrokeWidth());
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mOval.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);

		// 底环
		mRingPaint.setColor(mCircleColor);
		// setColor above resets the alpha to the colour's own, so the alpha is set again on every
		// draw.
		mRingPaint.setAlpha(0x40);
		canvas.drawOval(mOval, mRingPaint);
		// 进度
		mRingPaint.setAlpha(0xff);
		// The arc starts at 12 o'clock and runs clockwise, so progress 25 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);

		String[] lines = mText.split("\n");
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		// This is the baseline of the first line, chosen so the block of lines is centred on cy;
		// with two lines, a lineHeight of 20 and an ascent of -16, the baselines are cy-4 and
		// cy+16.
		float y = cy - lineHeight * lines.length / 2f - fm.ascent;
		for (String line : lines) {
			canvas.drawText(line, cx, y, mTextPaint);
			y += lineHeight;
		}
	}
}
