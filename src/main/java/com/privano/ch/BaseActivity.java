/*
 * Gives screens outside the main frame a styled short toast and one progress dialog that can be
 * shown and cancelled.
 */
package com.privano.ch;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.dialog.CustomProgressDialog;

/**
 * 不在主界面框架内的Activity的基类：提示与加载框
 */
public class BaseActivity extends FragmentActivity {
	private CustomProgressDialog mProDialog;

	public void showToast(String msg) {
		makeToast(this, msg).show();
	}

	/**
	 * @param gravity
	 *            c:显示位置，如Gravity.CENTER
	 */
	public void showToast(String msg, int gravity) {
		Toast toast = makeToast(this, msg);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * c:应用统一样式(mytoast_view)的短提示
	 */
	static Toast makeToast(Context context, String msg) {
		// Inflated with no parent; the layout must hold a TextView with id text, which gets msg.
		View v = LayoutInflater.from(context).inflate(R.layout.mytoast_view, null);
		((TextView) v.findViewById(R.id.text)).setText(msg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	public void showProDialog(String msg) {
		// The returned dialog is kept so cancelProDialog can dismiss it; the previous one is
		// passed in.
		mProDialog = CustomProgressDialog.show(this, mProDialog, msg);
	}

	public void cancelProDialog() {
		// Dismisses only a showing dialog; the reference stays for the next showProDialog.
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
	}
}
