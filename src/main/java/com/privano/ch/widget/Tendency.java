package com.privano.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.chenai.util.Util;

/**
 * 趋势图: history curves over a row of time labels. The horizontal axis is the list of labels
 * given to setHorizontalCoord (one column each, every pointSpace-th label written under the
 * axis); the vertical axis spans the values given to setVerticalCoord, one grid line each. Every
 * TendencyLine holds values keyed by the same kind of label; a value whose label is not on the
 * axis is not drawn. Call show() after setting the data.
 */
public class Tendency extends View {

	/**
	 * 一条曲线: values keyed by time label; values added under the same label are averaged. A point
	 * above the max limit is drawn with the high drawable, below the min limit with the low one.
	 */
	public class TendencyLine {
		private final Map<String, float[]> values = new LinkedHashMap<String, float[]>();
		private float maxLimitValue = Float.NaN;
		private float minLimitValue = Float.NaN;
		private int lineColor = Color.GREEN;
		private int normalRes, lowRes, highRes;

		/** Adds one value under its time label; a label already present gets the average. */
		public void addValue(String time, float value) {
			float[] sumCount = values.get(time);
			if (sumCount == null) {
				values.put(time, new float[] { value, 1 });
			} else {
				sumCount[0] += value;
				sumCount[1]++;
			}
		}

		/** @return the value under the label, or null when there is none */
		Float getValue(String time) {
			float[] sumCount = values.get(time);
			return sumCount == null ? null : sumCount[0] / sumCount[1];
		}

		/** 最小值; 0 when the line holds no value */
		public float getDataListMinValue() {
			if (values.isEmpty()) {
				return 0;
			}
			float min = Float.MAX_VALUE;
			for (float[] sumCount : values.values()) {
				min = Math.min(min, sumCount[0] / sumCount[1]);
			}
			return min;
		}

		/** 最大值; 0 when the line holds no value */
		public float getDataListMaxValue() {
			if (values.isEmpty()) {
				return 0;
			}
			float max = -Float.MAX_VALUE;
			for (float[] sumCount : values.values()) {
				max = Math.max(max, sumCount[0] / sumCount[1]);
			}
			return max;
		}

		public void setMaxLimitValue(float max) {
			maxLimitValue = max;
		}

		public void setMinLimitValue(float min) {
			minLimitValue = min;
		}

		public void setLineColor(int color) {
			lineColor = color;
		}

		/** Drawable resources for a point within, below and above the limits. */
		public void setPointBitmap(int normal, int low, int high) {
			normalRes = normal;
			lowRes = low;
			highRes = high;
		}

		int getPointRes(float value) {
			if (!Float.isNaN(maxLimitValue) && value > maxLimitValue) {
				return highRes;
			}
			if (!Float.isNaN(minLimitValue) && value < minLimitValue) {
				return lowRes;
			}
			return normalRes;
		}
	}

	private final List<TendencyLine> mLines = new ArrayList<TendencyLine>();
	private List<String> mHorizontalCoord = new ArrayList<String>();
	private float[] mVerticalCoord;
	private int mPointSpace = 1;

	private Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 绘图区 */
	private float left, top, right, bottom;
	private float minY = 0, maxY = 1;

	public Tendency(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mAxisPaint.setColor(0xffcccccc);
		mAxisPaint.setStrokeWidth(1);
		mTextPaint.setColor(0xff888888);
		mTextPaint.setTextSize(10 * density);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2 * density);
	}

	/** Removes the lines and both axes. */
	public void clear() {
		mLines.clear();
		mHorizontalCoord = new ArrayList<String>();
		mVerticalCoord = null;
		invalidate();
	}

	public void addCoordValues(TendencyLine line) {
		mLines.add(line);
	}

	/** Writes every space-th horizontal label (1 = all). */
	public void setPointSpace(int space) {
		mPointSpace = space;
	}

	public void setHorizontalCoord(List<String> coord) {
		mHorizontalCoord = coord;
	}

	/** The values of the vertical axis' grid lines, lowest first. */
	public void setVerticalCoord(float[] coord) {
		mVerticalCoord = coord;
	}

	/** Lays the chart out for the data set so far (its values span the vertical axis) and redraws it. */
	public void show() {
		minY = mVerticalCoord[0];
		maxY = mVerticalCoord[mVerticalCoord.length - 1];
		invalidate();
	}

	private String format(float v) {
		return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
	}

	private float yOf(float value) {
		return bottom - (value - minY) / (maxY - minY) * (bottom - top);
	}

	private float xOf(int index) {
		int n = mHorizontalCoord.size();
		return n <= 1 ? (left + right) / 2 : left + (right - left) * index / (n - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = Util.dip2px(getContext(), 8);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float textH = fm.descent - fm.ascent;

		float labelW = 0;
		if (mVerticalCoord != null) {
			for (float v : mVerticalCoord) {
				labelW = Math.max(labelW, mTextPaint.measureText(format(v)));
			}
		}
		left = getPaddingLeft() + labelW + pad;
		top = getPaddingTop() + pad;
		right = getWidth() - getPaddingRight() - pad;
		bottom = getHeight() - getPaddingBottom() - textH - pad / 2;
		if (right <= left || bottom <= top) {
			return;
		}

		// 纵轴: grid lines and their values
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		if (mVerticalCoord != null) {
			for (float v : mVerticalCoord) {
				float y = yOf(v);
				canvas.drawLine(left, y, right, y, mAxisPaint);
				canvas.drawText(format(v), left - pad / 2, y - (fm.ascent + fm.descent) / 2, mTextPaint);
			}
		}
		canvas.drawLine(left, top, left, bottom, mAxisPaint);
		canvas.drawLine(left, bottom, right, bottom, mAxisPaint);

		// 横轴: every pointSpace-th label
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mHorizontalCoord.size(); i += mPointSpace) {
			canvas.drawText(mHorizontalCoord.get(i), xOf(i), bottom + pad / 2 - fm.ascent, mTextPaint);
		}

		// 曲线
		for (TendencyLine line : mLines) {
			mLinePaint.setColor(line.lineColor);
			float lastX = 0, lastY = 0;
			boolean hasLast = false;
			for (int i = 0; i < mHorizontalCoord.size(); i++) {
				Float value = line.getValue(mHorizontalCoord.get(i));
				if (value == null) {
					continue;
				}
				float x = xOf(i), y = yOf(value);
				if (hasLast) {
					canvas.drawLine(lastX, lastY, x, y, mLinePaint);
				}
				lastX = x;
				lastY = y;
				hasLast = true;
			}
			for (int i = 0; i < mHorizontalCoord.size(); i++) {
				Float value = line.getValue(mHorizontalCoord.get(i));
				if (value == null) {
					continue;
				}
				int res = line.getPointRes(value);
				if (res == 0) {
					continue;
				}
				Drawable point = getResources().getDrawable(res);
				int w = point.getIntrinsicWidth() > 0 ? point.getIntrinsicWidth() : Util.dip2px(getContext(), 8);
				int h = point.getIntrinsicHeight() > 0 ? point.getIntrinsicHeight() : w;
				int x = (int) xOf(i), y = (int) yOf(value);
				point.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
				point.draw(canvas);
			}
		}
	}
}
