package com.privano.ch.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.R;

import org.chenai.util.Util;

/**
 * 血糖时段选择 (layout window_sugar_item): a list of rows 40dp tall, one per item, so the caller
 * can shift the window by whole rows. A tap reports the row's index to the listener given to
 * setOnItemClick (as which, with a null dialog) and closes the window.
 */
public class BloodSugarItemWindow extends ItemListWindow {

	public BloodSugarItemWindow(Context context, String[] items) {
		super(context, View.inflate(context, R.layout.window_sugar_item, null));
		LinearLayout layoutItems = (LinearLayout) getContentView().findViewById(R.id.layout_items);
		int height = Util.dip2px(context, 40);
		int padding = Util.dip2px(context, 15);
		for (int i = 0; i < items.length; i++) {
			TextView tv = addItem(layoutItems, i, items[i], 15, height);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 0, padding, 0);
		}
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
	}
}
