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
 * 单选弹窗 (layout window_input_item): a title and one row per item; the selected row shows
 * checkedRes, the others uncheckedRes. A tap on a row reports its index to the listener given to
 * setOnItemClick (as which, with a null dialog) and closes the window.
 */
public class SingleInputItemWindow extends PopupWindow implements View.OnClickListener {

	private DialogInterface.OnClickListener mListener;

	public SingleInputItemWindow(Context context, String[] items, String title, int selectedIndex,
			int checkedRes, int uncheckedRes) {
		super(context);
		View view = View.inflate(context, R.layout.window_input_item, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		LinearLayout layoutItems = (LinearLayout) view.findViewById(R.id.layout_items);
		int height = Util.dip2px(context, 50);
		for (int i = 0; i < items.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(items[i]);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(height / 3, 0, height / 3, 0);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, i == selectedIndex ? checkedRes : uncheckedRes, 0);
			tv.setTag(i);
			tv.setOnClickListener(this);
			layoutItems.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, height);
		}
		setContentView(view);
		setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
	}

	/** Whether a touch outside the window closes it. */
	public void setOutTouchCancel(boolean cancel) {
		setOutsideTouchable(cancel);
		setFocusable(cancel);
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
