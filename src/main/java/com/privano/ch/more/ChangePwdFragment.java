/*
 * Changes the signed-in user's password. onCreateView wires the submit button. requestChangePwd
 * checks the three fields, posts MD5 digests of the old and new passwords, and keeps the plain new
 * password in strNewPwd. onSussece or onFialed then closes the progress dialog. On result code 1
 * it stores strNewPwd through UserMrg and leaves the screen; otherwise it shows the server's
 * message.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.util.UITool;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;

import org.chenai.util.MD5Util;

/**
 * 修改密码：原密码、新密码、确认新密码
 */
public class ChangePwdFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	private EditText edtOld, edtNew, edtRepeat;
	/**
	 * Set just before the request starts and read in onSussece, so the stored login password is
	 * the one that was sent.
	 */
	private String strNewPwd;

	public static ChangePwdFragment newInstance() {
		ChangePwdFragment fragment = new ChangePwdFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_change_pwd, container, false);
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("修改密码", bar);
		bar.setLeftButtonText("返回", this);
		edtOld = (EditText) findViewById(R.id.edt_pwd_old);
		edtNew = (EditText) findViewById(R.id.edt_pwd_new);
		edtRepeat = (EditText) findViewById(R.id.edt_pwd_repeat);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		return mRoot;
	}

	/**
	 * Does not trim, so a field holding only spaces passes this check.
	 */
	private boolean checkEdit(EditText edt) {
		if (TextUtils.isEmpty(edt.getText().toString())) {
			UITool.showEditError(edt, "不能为空！");
			return false;
		}
		return true;
	}

	private void requestChangePwd() {
		// The || short-circuits, so only the first empty field in top-to-bottom order gets an
		// error mark.
		if (!checkEdit(edtOld) || !checkEdit(edtNew) || !checkEdit(edtRepeat)) {
			return;
		}
		String strOld = edtOld.getText().toString();
		strNewPwd = edtNew.getText().toString();
		// The match check runs before any request, so a mismatch never reaches the server and no
		// dialog is shown.
		if (!strNewPwd.equals(edtRepeat.getText().toString())) {
			UITool.showEditError(edtRepeat, "两次输入的新密码不一致");
			return;
		}
		showProDialog("正在修改密码...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.MODIFY_PWD);
		// Only MD5 digests are posted; the plain new password stays on the device for the later
		// UserMrg call.
		http.setPostValueForKey("oldPassword", MD5Util.getMD5String(strOld));
		http.setPostValueForKey("newPassword", MD5Util.getMD5String(strNewPwd));
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
		// The keyboard is hidden only once a request is really under way; every validation failure
		// returns before this line with the keyboard still open.
		closeInputMethodManager(edtRepeat.getWindowToken());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_submit:
			requestChangePwd();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean isCache) {
		cancelProDialog();
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			// Only result code 1 counts as success; any other code leaves the screen open with the
			// server's message.
			if (packet.getResultCode() == 1) {
				// 自动登录使用保存的密码
				UserMrg.setLoginPwd(getApplicationContext(), strNewPwd);
				showToast("密码修改成功");
				FragmentMrg.toBack(this);
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
