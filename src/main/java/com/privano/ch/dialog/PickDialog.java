/*
 * Shares the cancel and OK button handling and the wheel setup among the picker dialogs. Any
 * layout passed to setPickView must contain btn_cancel and btn_ok.
 */
package com.privano.ch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.privano.ch.R;

/**
 * c:滚轮选择对话框的共同部分: 布局中的btn_cancel关闭对话框; btn_ok关闭对话框后回调
 */
abstract class PickDialog extends Dialog {

	PickDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * c:显示layout; btn_ok关闭对话框后执行onOk
	 */
	void setPickView(View layout, final Runnable onOk) {
		layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first; the wheels keep their values, so onOk can still
				// read them.
				dismiss();
				onOk.run();
			}
		});
		setContentView(layout);
	}

	/**
	 * c:滚轮的范围(含)与当前值; 滚轮内的数字不可编辑
	 */
	static void initWheel(NumberPicker wheel, int min, int max, int value) {
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		// Keeps the wheel's inner text field from taking focus, so values can only be scrolled,
		// not typed.
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}
}
