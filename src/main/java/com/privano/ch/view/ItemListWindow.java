package com.privano.ch.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of rows, one per item, with a transparent background. A tap on a row reports its index
 * to the listener given to setOnItemClick (as which, with a null dialog) and closes the window.
 */
abstract class ItemListWindow extends PopupWindow implements View.OnClickListener {

	private DialogInterface.OnClickListener mListener;

	ItemListWindow(Context context, View content) {
		super(context);
		setContentView(content);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
	}

	/** Adds the row of item index to layoutItems: black text of textSize sp, height px tall. */
	TextView addItem(LinearLayout layoutItems, int index, String text, int textSize, int height) {
		TextView tv = new TextView(layoutItems.getContext());
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(textSize);
		tv.setTag(index);
		tv.setOnClickListener(this);
		layoutItems.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, height);
		return tv;
	}

	public void setOnItemClick(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onClick(null, (Integer) v.getTag());
		}
		dismiss();
	}
}
