/*
 * Runs registration or password recovery as a three-step wizard inside one FrameLayout. showStep
 * swaps in the layout and title for the current step, and onNext checks that step's input and
 * posts its request with the phone number. onSussece advances only on result code 1: an SMS code
 * is sent (step 1 to 2), the code is accepted (2 to 3), and the password is set, after which
 * toLogin fills the login screen. Back goes to the previous step, and leaves the screen from step
 * 1.
 */
package com.privano.ch.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.UITool;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;

import org.chenai.util.MD5Util;

/**
 * 注册 / 找回密码：1 输入手机号取验证码，2 提交验证码，3 设置密码
 */
public class RegisterFragment1 extends BaseFragment implements View.OnClickListener, OnHttpListener {
	/**
	 * Indexed by step - 1, so step 1 uses entry 0; both arrays must have one entry per step.
	 */
	private static final int[] LAYOUTS = { R.layout.fragment_regest_1, R.layout.fragment_regest_2,
			R.layout.fragment_regest_3 };
	private static final int[] TITLES = { R.string.title_input_phone, R.string.title_input_sms_code,
			R.string.title_input_pwd };

	/**
	 * Starts as the prefill from newInstance and is replaced by the validated number in step 1;
	 * every request sends it.
	 */
	private String strPhone;
	private boolean isFindPwd;
	/**
	 * Saved at step 2 and sent again with the password in step 3.
	 */
	private String strSmsCode;
	private String strPwd;
	/**
	 * Always 1, 2 or 3; showStep is the only place that changes it.
	 */
	private int step = 1;
	private FrameLayout mFrame;

	/**
	 * @param phone
	 *            找回密码时预填的手机号，可为null
	 * @param isFindPwd
	 *            true 找回密码，false 注册
	 */
	public static RegisterFragment1 newInstance(String phone, boolean isFindPwd) {
		RegisterFragment1 fragment = new RegisterFragment1();
		fragment.strPhone = phone;
		fragment.isFindPwd = isFindPwd;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		// The frame stays the root for the fragment's whole life, and each step only replaces its
		// children.
		mFrame = new FrameLayout(getActivity());
		mRoot = mFrame;
		showStep(step);
		return mRoot;
	}

	private void showStep(int s) {
		step = s;
		mFrame.removeAllViews();
		// attachToRoot true puts the step's views into the frame, so the findViewById calls below
		// find the new step's views.
		LayoutInflater.from(getActivity()).inflate(LAYOUTS[s - 1], mFrame, true);
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle((isFindPwd ? "找回密码-" : "注册-") + getString(TITLES[s - 1]), bar);
		bar.setLeftButtonText("返回", this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		// The phone box is refilled on each return to step 1, so going back from step 2 shows the
		// number that was sent.
		if (s == 1 && !TextUtils.isEmpty(strPhone)) {
			((EditText) findViewById(R.id.edt_phone)).setText(strPhone);
		}
	}

	private boolean checkEdit(EditText edt) {
		// Trims, so whitespace-only input is rejected here.
		if (TextUtils.isEmpty(edt.getText().toString().trim())) {
			UITool.showEditError(edt, "不能为空！");
			return false;
		}
		return true;
	}

	private PrivanoHttp newHttp(String url, int what) {
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), url);
		// Every request carries the phone number, which the server needs to match the SMS code.
		http.setPostValueForKey("mobile", strPhone);
		http.setOnHttpListener(what, this);
		return http;
	}

	private void onNext() {
		PrivanoHttp http;
		switch (step) {
		case 1:
			EditText edtPhone = (EditText) findViewById(R.id.edt_phone);
			String phone = edtPhone.getText().toString().trim();
			if (!KWUtil.checkPhoneNum(phone)) {
				UITool.showEditError(edtPhone, "请输入正确的手机号");
				return;
			}
			// The field is overwritten only after the number passes the format check.
			strPhone = phone;
			showProDialog("正在发送验证码...");
			http = newHttp(UrlMrg.SEND_SMS, 1);
			// 1 注册，2 找回密码
			http.setPostValueForKey("type", isFindPwd ? "2" : "1");
			http.startAsynchronous();
			break;
		case 2:
			EditText edtCode = (EditText) findViewById(R.id.edt_sms_code);
			if (!checkEdit(edtCode)) {
				return;
			}
			strSmsCode = edtCode.getText().toString().trim();
			showProDialog("正在验证...");
			http = newHttp(UrlMrg.CHECK_SMS, 2);
			http.setPostValueForKey("smsValidCode", strSmsCode);
			http.startAsynchronous();
			break;
		case 3:
			EditText edtPwd = (EditText) findViewById(R.id.edt_pwd);
			EditText edtRepeat = (EditText) findViewById(R.id.edt_pwd_repeat);
			if (!checkEdit(edtPwd) || !checkEdit(edtRepeat)) {
				return;
			}
			// The password is taken untrimmed, so surrounding spaces are kept; only the empty
			// check above trims.
			strPwd = edtPwd.getText().toString();
			if (!strPwd.equals(edtRepeat.getText().toString())) {
				UITool.showEditError(edtRepeat, "两次输入的密码不一致");
				return;
			}
			showProDialog(isFindPwd ? "正在重置密码..." : "正在注册...");
			http = newHttp(isFindPwd ? UrlMrg.RESET_PWD : UrlMrg.REGIST, 3);
			// The code verified in step 2 is sent again, since step 3 posts it together with the
			// password.
			http.setPostValueForKey("smsValidCode", strSmsCode);
			// Only the MD5 digest is posted; the plain password is kept in strPwd for toLogin.
			http.setPostValueForKey("password", MD5Util.getMD5String(strPwd));
			http.startAsynchronous();
			break;
		}
		// Reached only after a request has started; every validation failure returns earlier with
		// the keyboard open.
		closeInputMethodManager(mRoot.getWindowToken());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_next:
			onNext();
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
			// Any code other than 1 shows the server's message and keeps the current step so the
			// user can retry.
			if (packet.getResultCode() != 1) {
				showToast(packet.getResultMsg());
				return;
			}
			// The what code equals the step that sent the request, so each reply moves the wizard
			// one step on.
			switch (what) {
			case 1:
				showToast("验证码已发送");
				showStep(2);
				break;
			case 2:
				showStep(3);
				break;
			case 3:
				showToast(isFindPwd ? "密码已重置，请登录" : "注册成功，请登录");
				toLogin();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that cannot be parsed leaves the step unchanged.
			showToast("数据异常，请稍后重试");
		}
	}

	/**
	 * 回到登录界面并填好手机号和密码
	 */
	private void toLogin() {
		// Activity, phone and password are copied into locals before toBack, because the posted
		// task runs after this fragment has left.
		final FragmentActivity act = getActivity();
		final String phone = strPhone;
		final String pwd = strPwd;
		FragmentMrg.toBack(this);
		// Posting delays the fill until toBack has returned and the fragment now in frame_center
		// can be looked up.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.frame_center);
				// Fills the fields only when the fragment there is a LoginFragment whose view
				// exists; otherwise nothing happens.
				if (f instanceof LoginFragment && f.getView() != null) {
					((LoginFragment) f).setValue(phone, pwd);
				}
			}
		});
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onBackPress() {
		// Each step's layout is inflated fresh, so going back drops what was typed on the step
		// being left, except the phone number.
		if (step > 1) {
			showStep(step - 1);
		} else {
			FragmentMrg.toBack(this);
		}
		return true;
	}
}
