package com.privano.ch;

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
		makeToast(msg).show();
	}

	/**
	 * @param gravity
	 *            c:显示位置，如Gravity.CENTER
	 */
	public void showToast(String msg, int gravity) {
		Toast toast = makeToast(msg);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	private Toast makeToast(String msg) {
		View v = LayoutInflater.from(this).inflate(R.layout.mytoast_view, null);
		((TextView) v.findViewById(R.id.text)).setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(v);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	public void showProDialog(String msg) {
		if (mProDialog == null) {
			mProDialog = CustomProgressDialog.createDialog(this);
			mProDialog.setCanceledOnTouchOutside(false);
		}
		mProDialog.setMessage(msg);
		if (!mProDialog.isShowing()) {
			mProDialog.show();
		}
	}

	public void cancelProDialog() {
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
	}
}
