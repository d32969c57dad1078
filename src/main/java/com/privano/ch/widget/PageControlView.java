/*
 * A centred row of dot images. init stores the page count and the two image resources, and
 * generatePageControl rebuilds the row for the current page.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.chenai.util.Util;

/**
 * 分页指示器: one dot per page; the current page shows selectedRes, the others normalRes.
 */
public class PageControlView extends LinearLayout {

	private int count;
	private int normalRes;
	private int selectedRes;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Must run before generatePageControl; until then count is 0 and no dot is added.
	 */
	public void init(int count, int normalRes, int selectedRes) {
		this.count = count;
		this.normalRes = normalRes;
		this.selectedRes = selectedRes;
	}

	public void generatePageControl(int currentIndex) {
		// Each call rebuilds every dot, and an index outside 0..count-1 leaves all dots on
		// normalRes.
		removeAllViews();
		int margin = Util.dip2px(getContext(), 3);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(i == currentIndex ? selectedRes : normalRes);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(dot, lp);
		}
	}
}
