/*
 * Shows a centered loading dialog with a message and lets callers reuse one instance across calls.
 */
package com.privano.ch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.privano.ch.R;

/**
 * c:加载中对话框：转圈加提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * c:显示提示文字msg: dialog为null时先为context新建一个(点击外部不关闭)
	 * 
	 * @return c:显示的对话框
	 */
	public static CustomProgressDialog show(Context context, CustomProgressDialog dialog, String msg) {
		// Callers pass back the dialog returned by an earlier call, and a new one is made only
		// when it is null.
		if (dialog == null) {
			dialog = createDialog(context);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		// A visible dialog is not shown again, so repeated calls only change the text.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * c:设置提示文字
	 */
	public CustomProgressDialog setMessage(String msg) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// The text view is found only once a content view is set, as createDialog does; without
		// one the text is skipped.
		if (tvMsg != null) {
			tvMsg.setText(msg);
		}
		return this;
	}
}
