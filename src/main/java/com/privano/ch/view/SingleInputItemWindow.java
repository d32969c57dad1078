package com.privano.ch.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.R;

import org.chenai.util.Util;

/**
 * 单选弹窗 (layout window_input_item): a title and one row per item; the selected row shows
 * checkedRes, the others uncheckedRes. A tap on a row reports its index to the listener given to
 * setOnItemClick (as which, with a null dialog) and closes the window.
 */
public class SingleInputItemWindow extends ItemListWindow {

	public SingleInputItemWindow(Context context, String[] items, String title, int selectedIndex,
			int checkedRes, int uncheckedRes) {
		super(context, View.inflate(context, R.layout.window_input_item, null));
		View view = getContentView();
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		LinearLayout layoutItems = (LinearLayout) view.findViewById(R.id.layout_items);
		int height = Util.dip2px(context, 50);
		for (int i = 0; i < items.length; i++) {
			TextView tv = addItem(layoutItems, i, items[i], 16, height);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(height / 3, 0, height / 3, 0);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, i == selectedIndex ? checkedRes : uncheckedRes, 0);
		}
		setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
	}

	/** Whether a touch outside the window closes it. */
	public void setOutTouchCancel(boolean cancel) {
		setOutsideTouchable(cancel);
		setFocusable(cancel);
	}
}
