/*
 * Right-side panel showing the user's avatar and nickname, both read from MylySettingInfo, plus an
 * entry that opens PersonFragment. onResume and requestMembersList refresh these two views the
 * same way. Both truncate nicknames longer than eight characters and load the photo through
 * WojkAndroidActivity.IMG_LOADER.
 */
package com.privano.ch.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.person.PersonFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.widget.RoundAngleImageView;
import com.umeng.analytics.MobclickAgent;

public class RightFragment extends BaseFragment implements View.OnClickListener{
    private RoundAngleImageView head;
	private TextView username;
	public static RightFragment newInstance(){
		RightFragment fragment = new RightFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_right, container, false);
		init();
		return mRoot;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void init() {
		head = (RoundAngleImageView) findViewById(R.id.head);
		username = (TextView) findViewById(R.id.username);
		// Only the person entry gets a click listener; head and username are display-only.
		findViewById(R.id.btn_person).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: a 10-character nickname shows its first 8 characters followed by "...", while a
		// nickname of 8 or fewer characters is shown whole.
		if(MylySettingInfo.getUserNichen(mContext).length()>8){
			 username.setText(MylySettingInfo.getUserNichen(mContext).substring(0, 8)+"...");
		 }else{
			 username.setText(MylySettingInfo.getUserNichen(mContext));
		 }
		 WojkAndroidActivity.IMG_LOADER.display(head, MylySettingInfo.getUserPhotoUrl(mContext));
	}
	
	/**
	 * Same refresh as onResume, for callers outside the lifecycle; the null check skips it when
	 * called before onCreateView has built the views.
	 */
	public void requestMembersList(){
		if (username != null) {
			 if(MylySettingInfo.getUserNichen(mContext).length()>8){
				 username.setText(MylySettingInfo.getUserNichen(mContext).substring(0, 8)+"...");
			 }else{
				 username.setText(MylySettingInfo.getUserNichen(mContext));
			 }
			 WojkAndroidActivity.IMG_LOADER.display(head, MylySettingInfo.getUserPhotoUrl(mContext));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_person:
			MobclickAgent.onEvent(mContext, "605");
			toFragment( PersonFragment.newInstance(), true);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onBackPress() {
		return false;
	}
	
}
