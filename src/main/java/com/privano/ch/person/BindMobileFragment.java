/*
 * Registers a mobile number in two requests. The code button posts the number to
 * UrlMrg.BIND_MOBILE with request id 1 to get an SMS code, and the submit button posts number and
 * code to UrlMrg.BIND_MOBILE2 with id 2. Both replies reach onSussece, which dispatches on that
 * id, while failures go to PrivanoHttpErrorControl. Each request opens a progress dialog that
 * either callback closes, and a successful bind stores the number in MylySettingInfo.
 */
package com.privano.ch.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;

public class BindMobileFragment extends BaseFragment implements View.OnClickListener,OnHttpListener{
	
	private TextView grzxconnecttel_tel;
	/**
	 * Defaults to "" so init can compare it with equals; newInstance(String) sets it before the
	 * view is built.
	 */
	private String mobile = "";
	private Button getCode,bindButton;
	private EditText etMobile,edCode;
	
	public static BindMobileFragment newInstance() {
		BindMobileFragment fragment = new BindMobileFragment();
		return fragment;
	}
	public static BindMobileFragment newInstance(String mobile) {
		BindMobileFragment fragment = new BindMobileFragment();
		fragment.setMobile(mobile);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_bind_mobile,container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title);
		mTitleBarView.setTitle("登记手机");
		mTitleBarView.setLeftButtonText("返回", this);
		grzxconnecttel_tel = (TextView) findViewById(R.id.grzxconnecttel_tel);
		// Only a non-empty number passed in replaces the label's layout text.
		if (!getMobile().equals(""))
			grzxconnecttel_tel.setText(getMobile());
		getCode = (Button)findViewById(R.id.grzxconnecttel_yzmpic);
		getCode.setOnClickListener(this);
		etMobile = (EditText)findViewById(R.id.grzxconnecttel_teltext);
		edCode = (EditText)findViewById(R.id.grzxconnecttel_yzmtextputin);
		bindButton = (Button)findViewById(R.id.grzxconnecttel_submit);
		bindButton.setOnClickListener(this);
	}
	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		cancelProDialog();
		switch (what) {
		case 1:
			parseMobile(data);
			break;
		case 2:
			parseBindMobile(data);
			break;
		default:
			break;
		}
	}
	private void parseBindMobile(byte[] data) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			// resultCode 1 means success; other codes show the server message. The number saved is
			// read from the field when the reply arrives, not when the request was sent.
			if (packet.getResultCode() == 1) {
				showToast("绑定成功");
				MylySettingInfo.setUserMobile(mContext, etMobile.getText().toString());
			}else{
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			showToast("绑定结果未知，请稍后重试");
		}
	}
	private void parseMobile(byte[] data) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				showToast("验证码下发成功");
			}else{
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}
	}
	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.grzxconnecttel_yzmpic:
			requestCode();
			break;
		case R.id.grzxconnecttel_submit:
			bindMobile();
			break;
		default:
			break;
		}
	}
	private void requestCode() {
		// Only emptiness and a minimum of 11 characters are checked: a 10-character entry gets the
		// length toast, while 12 characters or non-digits go to the server.
		if(etMobile.getText().toString().equals("")){
			showToast("请输入手机号");
		}else if(etMobile.getText().toString().length() < 11){
			showToast("手机号小于11位");
		}else{
			showProDialog("获取验证码中，请稍后...");
			PrivanoHttp http = new PrivanoHttp(getApplicationContext(),UrlMrg.BIND_MOBILE);
			http.setOnHttpListener(1, this);
			http.setPostValueForKey("mobile", etMobile.getText().toString());
			http.startAsynchronous();
		}
	}
	private void bindMobile() {
		if(etMobile.getText().toString().equals("")){
			showToast("请输入手机号");
		}else if(etMobile.getText().toString().length() < 11){
			showToast("手机号小于11位");
		}else if(edCode.getText().toString().equals("")){
			showToast("验证码不能为空");
		}else{
			showProDialog("绑定手机中，请稍后...");
			PrivanoHttp http = new PrivanoHttp(getApplicationContext(),UrlMrg.BIND_MOBILE2);
			http.setPostValueForKey("smsValidCode", edCode.getText().toString());
			http.setPostValueForKey("mobile", etMobile.getText().toString());
			
			// Id 2 routes this reply to parseBindMobile in onSussece.
			http.setOnHttpListener(2, this);
			http.startAsynchronous();
		}
	}
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
