/*
 * Shows the signed-in user's profile fields (nickname, phone, email, motto), read from
 * MylySettingInfo, and opens an editing screen when a row is tapped. The values are loaded in
 * onResume rather than init, so changes saved in a pushed editor appear when the user returns.
 */
package com.privano.ch.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class PersonEditFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Clickable rows; each one opens the editor for its own field.
	 */
	RelativeLayout nickname,phone,email,motto;
	/**
	 * Display labels; tvNickname may hold a shortened name, so it is not used as input for
	 * editing.
	 */
	TextView tvNickname,tvPhone,tvEmail,tvMotto;
	
	
	
	
	public static PersonEditFragment newInstance() {
		PersonEditFragment fgInstance = new PersonEditFragment();
		return fgInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_person_edit, container, false);
		init();// 初始化ui
		return mRoot;
	}

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setTitle("个人资料");
		bar.setLeftButtonText("返回", this);
		
		nickname = (RelativeLayout) findViewById(R.id.layout_nickname);
		phone = (RelativeLayout) findViewById(R.id.layout_phone);
		email = (RelativeLayout) findViewById(R.id.layout_email);
		motto = (RelativeLayout) findViewById(R.id.layout_motto);
		nickname.setOnClickListener(this);
		phone.setOnClickListener(this);
		email.setOnClickListener(this);
		motto.setOnClickListener(this);
		
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvMotto = (TextView) findViewById(R.id.tv_motto);
		// The analytics event is sent once for each time the view is built.
		MobclickAgent.onEvent(mContext, "609");
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Names longer than 8 characters are cut to the first 8 and given "...", so a 10-character
		// name shows as 8 characters plus "...".
		if (MylySettingInfo.getUserNichen(mContext).length()>8) {
			tvNickname.setText(new StringBuilder(MylySettingInfo.getUserNichen(mContext).substring(0,8)).append("...").toString()) ;
			
		} else {
			tvNickname.setText(MylySettingInfo.getUserNichen(mContext));
		}
		tvPhone.setText(MylySettingInfo.getUserMobile(mContext));
		tvEmail.setText(MylySettingInfo.getUserEmailName(mContext));
		tvMotto.setText(MylySettingInfo.getUserSimpleIntro(mContext));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
			
		case R.id.layout_nickname:
			// The full stored nickname is passed, because tvNickname may show only the shortened
			// form.
			toFragment(DoEditFragment.newInstance(1,MylySettingInfo.getUserNichen(mContext)), true);
			break;
		case R.id.layout_phone:
			toFragment(BindMobileFragment.newInstance(tvPhone.getText().toString()), true);
			break;
		case R.id.layout_email:
			toFragment(DoEditFragment.newInstance(3,tvEmail.getText().toString()), true);
			break;
		case R.id.layout_motto:
			toFragment(DoEditFragment.newInstance(4, tvMotto.getText().toString()), true);
			break;

		default:
			break;
		}
	}
	
	
}
