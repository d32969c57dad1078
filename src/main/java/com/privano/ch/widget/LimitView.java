/*
 * Draws a horizontal bar split into colored segments with a marker bitmap above the segment a
 * value falls in. setlimit gives thresholds + 1 segments and finds the marker by comparing the
 * value with each threshold; setLimitBloodPress gives six segments with fixed boundary labels and
 * places the marker at the given index. Both setters load the marker bitmap, configure the paints
 * and request a redraw, so one must be called before anything is drawn.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privano.ch.R;

import org.chenai.util.Util;

public class LimitView extends View {
	
	private Paint mPaint = new Paint();
	private Paint mPaintText = new Paint();
	private String[] color;
	
	/**
	 * -1 selects threshold mode; any other value is the marker's segment index in blood-pressure
	 * mode.
	 */
	private int mBloodPressLimit=-1;
	private Bitmap mSign ;
	private float mValue;
	private float[] mLimits;
	private String[] colors={"#53ffdd","#5ef7a3","#8bcc00","#ff8a00","#ff6666","#fb1919"};
	private String[] colors1={"#5ef7a3","#8bcc00","#ff8a00"};
	private String[] limitStrings={"61/91","85/130","90/140","100/160","110/180"};
	
	public LimitView(Context context) {
		super(context);
	}

	public LimitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LimitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public void setlimit(float value, float[] limits){
		
		BitmapDrawable bd=(BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_limit_sign);
		mSign=bd.getBitmap();
		
		mValue = value;
		mLimits = limits;
		// Reset so onDraw follows the thresholds rather than an earlier blood-pressure index.
		mBloodPressLimit = -1;
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Util.dip2px(getContext(), 10));
		
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(Color.BLACK);
		mPaintText.setStyle(Paint.Style.STROKE);
		mPaintText.setTextSize(20);
		
		postInvalidate();
	}
	
	public void setLimitBloodPress(float value, int limit) {
		
		BitmapDrawable bd=(BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_limit_sign);
		mSign=bd.getBitmap();
		
		mValue = value;
		mBloodPressLimit = limit;
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Util.dip2px(getContext(), 10));
		
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(Color.BLACK);
		mPaintText.setStyle(Paint.Style.STROKE);
		mPaintText.setTextSize(20);
		
		postInvalidate();
	}
	
	public void setColors(String[] color) {
		this.color = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int len;
		if (mBloodPressLimit != -1) {
			len = 6;//血压分6个区间
		} else if (mLimits != null) {
			len = mLimits.length + 1;
		} else {
			// Nothing is drawn until a setter has provided data.
			return;
		}
		
		String[] color = this.color;
		// Without custom colors, more than three segments use the six-color palette and three or
		// fewer use the three-color one; colors repeat by modulo when segments outnumber colors.
		if(null==color){
			if(len>3)
				color= colors;
			else if(len<=3)
				color= colors1;
		}
		

		// Each segment gets an equal integer width; with a 600-pixel view and six segments it is
		// 100, and a marker at index 2 is centered at x = 250.
		int width = getWidth() / len;
		
		int padding = Util.dip2px(getContext(), 2);
		int y = Util.dip2px(getContext(), 30);
		
		int indexSign = 0;
		int x;
		
		for (int i = 0; i < len; i++) {
			x = i * width;
			mPaint.setColor(Color.parseColor(color[i % color.length]));
			canvas.drawLine(x + padding, y, x + width - padding, y, mPaint);
			// The last segment has no right boundary, so labels are drawn only between segments.
			if (i < len - 1) {
				if (mLimits != null) {
					// The marker goes past every threshold the value reaches. With limits {4,7},
					// value 5 picks segment 1 and value 9 segment 2.
					if (mValue >= mLimits[i]) {
						indexSign = i + 1;
					}
					canvas.drawText(String.valueOf(mLimits[i]), x + width - padding*4, y * 2/3, mPaintText);
				} else {
					indexSign = mBloodPressLimit;
					canvas.drawText(limitStrings[i], x + width - padding*4, y * 2/3, mPaintText);
				}
			}
		}
		x = indexSign * width;
		canvas.drawBitmap(mSign, x+width/2 - mSign.getWidth()/ 2, padding, null);
	}
}
