/*
 * Passes each scroll offset change on to one optional listener, after the base class has handled
 * it.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change to an OnScrollChangedListener.
 */
public class RuleHorizontalScrollView extends HorizontalScrollView {

	private OnScrollChangedListener mListener;

	public RuleHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, changes are handled only by the base class.
		if (mListener != null) {
			mListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
