/*
 * Compound widget that inflates R.layout.bt_item_img and exposes four text labels plus the
 * tendency child. Each setter puts text and a left-side drawable on one label and makes it
 * visible, while hideLable hides the first two labels; init binds the fields in every constructor,
 * so they are ready before any setter runs.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privano.ch.R;

public class CustomTendency extends RelativeLayout {

	/**
	 * Public so callers can work with the inflated child directly.
	 */
	public Tendency tendency;
	private TextView lable1;
	private TextView lable2;

	private TextView high;
	private TextView low;

	public CustomTendency(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomTendency(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTendency(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.bt_item_img, this);
		lable1 = (TextView) findViewById(R.id.lable1);
		lable2 = (TextView) findViewById(R.id.lable2);
		tendency = (Tendency) findViewById(R.id.tendency);
		high = (TextView) findViewById(R.id.high);
		low = (TextView) findViewById(R.id.low);
	}

	public void hideLable() {
		// The null checks cover a layout that lacks either label id.
		if (lable1 != null)
			lable1.setVisibility(View.GONE);
		if (lable2 != null)
			lable2.setVisibility(View.GONE);
	}

	public void setLable1(String lable, int drawableLeft) {
		// Passing 0 as drawableLeft shows no icon; the other three sides are always cleared.
		lable1.setText(lable);
		lable1.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
		lable1.setVisibility(View.VISIBLE);
	}

	public void setLable2(String lable, int drawableLeft) {
		lable2.setText(lable);
		lable2.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
		lable2.setVisibility(View.VISIBLE);
	}

	public void setHight(String lable, int drawableLeft) {
		high.setText(lable);
		high.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
		high.setVisibility(View.VISIBLE);
	}

	public void setLow(String lable, int drawableLeft) {
		low.setText(lable);
		low.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
		low.setVisibility(View.VISIBLE);
	}
}
