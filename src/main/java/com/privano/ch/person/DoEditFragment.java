/*
 * Edits one profile field chosen by type: 1 is nickname, 3 is email, 4 is motto; any other type
 * shows no field and saves nothing. initValue shows the matching input and title, saveEditData
 * checks the trimmed text, and savePersonData posts it to UrlMrg.SAVE_PERSON_DATA along with the
 * other two fields read from MylySettingInfo, so each request carries all three. A reply with
 * resultCode 1 stores the edited field through save and leaves the screen. Other codes, parse
 * errors and HTTP failures show a message and keep the screen open.
 */
package com.privano.ch.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UITool;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.EmailEdit;
import com.privano.ch.widget.TitleBarView;

import java.util.regex.Pattern;

public class DoEditFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	private TitleBarView mTitleBarView;
	private EditText etNickname, etMotto;
	private EmailEdit etEmail;
	/**
	 * Both type and value are set by newInstance before onCreateView reads them in initValue.
	 */
	private int type;
	private String value;

	public static DoEditFragment newInstance(int type, String value) {
		DoEditFragment fragment = new DoEditFragment();
		fragment.setType(type);
		fragment.setValue(value);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_do_edit, container, false);
		init();

		return mRoot;
	}

	private void init() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title);
		mTitleBarView.setLeftButtonText("返回", this);
		mTitleBarView.setRightButtonText("保存", this);
		etNickname = (EditText) findViewById(R.id.edt_nickname);
		etEmail = (EmailEdit) findViewById(R.id.edt_emal);
		etMotto = (EditText) findViewById(R.id.edt_motto);
		UITool.setEditWithClearButton(etNickname, R.drawable.btn_txt_clear);
		UITool.setEditWithClearButton(etEmail, R.drawable.btn_txt_clear);
		UITool.setEditWithClearButton(etMotto, R.drawable.btn_txt_clear);
		initValue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			saveEditData();
			break;
		default:
			break;
		}
	}

	private void saveEditData() {
		switch (type) {
		case 1:
			String usernc = nullToString(etNickname.getText().toString());
			if (usernc.equals("")) {
				showToast("昵称不能为空!");
				return;
			}
			// Allows 2 to 15 characters from the CJK range U+4E00–U+9FA5, ASCII letters and
			// digits: "ab" passes, while "a" and "a b" fail.
			String patternName = "^[\u4e00-\u9fa5a-zA-Z0-9]{2,15}$";
			Boolean matched = Pattern.matches(patternName, usernc);
			if (!matched) {
				showToast("请输入2-15个字母、数字或者汉字");
				return;
			}
			savePersonData(type, usernc);
			break;
		case 3:

			String userEmail = nullToString(etEmail.getText().toString());
			String patternEmail = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_\\-]+(\\.[a-zA-Z]+){1,2}$";
			Boolean matchedEmail = Pattern.matches(patternEmail, userEmail);
			if (userEmail != null && !userEmail.equals("") && !matchedEmail) {
				showToast("你输入的邮箱格式有误,请重新输入!");
				return;
			}
			savePersonData(type, userEmail);
			break;
		case 4:

			String privateWrite = nullToString(etMotto.getText().toString());
			// length counts UTF-16 units, so 40 CJK characters pass and 41 are rejected.
			if (privateWrite != null && !privateWrite.equals("") && privateWrite.length() > 40) {
				showToast("座右铭需在40字以内!");
				return;
			}
			// This temporary value is stored before the request is sent, so it is set even when
			// the save fails.
			MylySettingInfo.setTmpPersonValue(mContext, "motto", privateWrite);
			savePersonData(type, privateWrite);
			break;
		default:
			break;
		}
	}

	public String nullToString(String value) {
		String result = "";
		// Null, whitespace-only text and the literal "null" all become ""; other text is trimmed,
		// so "  Tom " gives "Tom".
		if (value != null && !value.equals("null") && !value.trim().equals("")) {
			result = value.trim();
		}
		return result;
	}

	private void initValue() {
		switch (type) {
		case 1:
			etNickname.setVisibility(View.VISIBLE);
			mTitleBarView.setTitle("昵称修改");
			etNickname.setText(value);
			break;
		case 3:
			etEmail.setVisibility(View.VISIBLE);
			mTitleBarView.setTitle("邮箱修改");
			etEmail.setText(value);
			break;
		case 4:
			etMotto.setVisibility(View.VISIBLE);
			mTitleBarView.setTitle("座右铭修改");
			etMotto.setText(value);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	private void savePersonData(int type, String content) {
		System.out.println("type=" + type);
		showProDialog("保存资料中，请稍后...");

		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.SAVE_PERSON_DATA);
		// The edited field takes content; the other two fields come from the values stored in
		// MylySettingInfo.
		if (type == 1) {
			http.setPostValueForKey("nickName", content);
			http.setPostValueForKey("signature", MylySettingInfo.getUserSimpleIntro(mContext));
			http.setPostValueForKey("email", MylySettingInfo.getUserEmailName(mContext));
		} else if (type == 3) {
			http.setPostValueForKey("email", content);
			http.setPostValueForKey("nickName", MylySettingInfo.getUserNichen(mContext));
			http.setPostValueForKey("signature", MylySettingInfo.getUserSimpleIntro(mContext));
		} else if (type == 4) {
			http.setPostValueForKey("signature", content);
			http.setPostValueForKey("nickName", MylySettingInfo.getUserNichen(mContext));
			http.setPostValueForKey("email", MylySettingInfo.getUserEmailName(mContext));
		}
		// "type" is "1" for every field; listener id 1 is the only one onSussece handles.
		http.setPostValueForKey("type", "1");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();

	}

	/**
	 * Runs only after resultCode 1. It stores the trimmed field text, the same text the request sent.
	 */
	private void save() {
		if (type == 1) {
			MylySettingInfo.setUserNichen(mContext, nullToString(etNickname.getText().toString()));
		} else if (type == 3) {
			MylySettingInfo.setUserEmailName(mContext, nullToString(etEmail.getText().toString()));
		} else if (type == 4) {
			MylySettingInfo.setUserSimpleIntro(mContext, nullToString(etMotto.getText().toString()));
		}

	}

	private void parsePersonData(int what, byte[] b, boolean fromCache) {
		try {
			// Closed before parsing, so the dialog also closes when parsing throws.
			cancelProDialog();
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				save();
				showToast("保存成功");
				// Leaves the screen only on success; on failure the user stays and can retry.
				onBackPress();
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			showToast("保存失败");
		}
	  }
		
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The progress dialog is closed inside parsePersonData, not here.
		switch (what) {
		case 1:
			parsePersonData(what, b, fromCache);
			break;
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}
}
