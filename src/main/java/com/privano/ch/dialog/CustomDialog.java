/*
 * Builds the app's alert dialog from an inflated layout with a title, a message and up to two
 * buttons. The Builder stores texts and listeners until create, which hides each part whose text
 * is absent, attaches click handlers and applies the cancelable flag. Each visible button calls
 * its listener, if there is one, and then dismisses the dialog.
 */
package com.privano.ch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privano.ch.R;

/**
 * c:应用统一样式的提示对话框，用Builder创建
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * c:按钮回调的which为被点击按钮的id：R.id.btn_ok / R.id.btn_no；点击后对话框关闭
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * @param listener
		 *            c:为null时点击只关闭对话框
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * @param listener
		 *            c:为null时点击只关闭对话框
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
			// The title is hidden when null or empty, while the message below is hidden only when
			// null, so an empty message still takes its place.
			if (TextUtils.isEmpty(title)) {
				tvTitle.setVisibility(View.GONE);
			} else {
				tvTitle.setText(title);
			}
			TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
			if (message == null) {
				tvMsg.setVisibility(View.GONE);
			} else {
				tvMsg.setText(message);
			}

			setButton(dialog, (Button) layout.findViewById(R.id.btn_ok), positiveText, positiveListener);
			setButton(dialog, (Button) layout.findViewById(R.id.btn_no), negativeText, negativeListener);
			// The divider between the buttons is kept only when both buttons have text.
			if (positiveText == null || negativeText == null) {
				layout.findViewById(R.id.dialog_v_line).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		/**
		 * A null text hides the button and leaves it without a click handler. Otherwise a click
		 * passes the button's view id as which, R.id.btn_ok or R.id.btn_no, and the dismiss comes
		 * after the listener returns.
		 */
		private void setButton(final CustomDialog dialog, final Button btn, String text,
				final DialogInterface.OnClickListener listener) {
			if (text == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, v.getId());
					}
					dialog.dismiss();
				}
			});
		}
	}
}
