package com.privano.ch.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privano.ch.R;

import org.chenai.util.Util;

/**
 * 血糖时段选择 (layout window_sugar_item): a list of rows 40dp tall, one per item, so the caller
 * can shift the window by whole rows. A tap reports the row's index to the listener given to
 * setOnItemClick (as which, with a null dialog) and closes the window.
 */
public class BloodSugarItemWindow extends PopupWindow implements View.OnClickListener {

	private DialogInterface.OnClickListener mListener;

	public BloodSugarItemWindow(Context context, String[] items) {
		super(context);
		View view = View.inflate(context, R.layout.window_sugar_item, null);
		LinearLayout layoutItems = (LinearLayout) view.findViewById(R.id.layout_items);
		int height = Util.dip2px(context, 40);
		int padding = Util.dip2px(context, 15);
		for (int i = 0; i < items.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(items[i]);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 0, padding, 0);
			tv.setTag(i);
			tv.setOnClickListener(this);
			layoutItems.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, height);
		}
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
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
