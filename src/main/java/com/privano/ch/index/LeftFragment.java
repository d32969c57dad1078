/*
 * Builds the side menu: init wires each menu entry and the ad banner to onClick, which opens the
 * matching fragment through toFragment and highlights the tapped entry. Several entries also log
 * an analytics event. The field oldView holds the highlighted entry so each click can clear it
 * before selecting the new one, and the public select methods let callers move that highlight from
 * outside. The home entry either toggles the menu or swaps in the index fragment, depending on
 * what the activity is showing. HTTP callbacks close the progress dialog, and failures are passed
 * to PrivanoHttpErrorControl.
 */
package com.privano.ch.index;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.more.AlertSettingFragment;
import com.privano.ch.more.FeedbackFragment;
import com.privano.ch.more.MoreFragment;
import com.privano.ch.more.VipCheckFragment;
import com.privano.ch.more.Web114116;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UserMrg;
import com.privano.ch.weibo.ConnectWeiboFragment;
import com.umeng.analytics.MobclickAgent;

public class LeftFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	
	/**
	 * Currently highlighted menu entry; it must be set before any click arrives, since every
	 * branch that moves the highlight deselects it first.
	 */
	private View oldView;
	private View home;
	private View feedback;
	private View weibo;
	private View server;
	private View setting;
	private View alertsetting;
	
	
	
	public static LeftFragment newInstance(){
		LeftFragment fragment = new LeftFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_left, container, false);
		init();
		return mRoot;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MobclickAgent.onEvent(mContext, "707-List");
	}
	
	private void init() {
		feedback = findViewById(R.id.btn_suggest);
		feedback.setOnClickListener(this);
		
		home = findViewById(R.id.btn_home);
		home.setOnClickListener(this);
		// Home starts highlighted so oldView refers to a real view before the first click.
		home.setSelected(true);
		oldView = home;
		
		weibo = findViewById(R.id.btn_weibo);
		weibo.setOnClickListener(this);
		
		
		server = findViewById(R.id.btn_server);
		server.setOnClickListener(this);
		
		setting = findViewById(R.id.btn_more);
		setting.setOnClickListener(this);
		
		alertsetting = findViewById(R.id.btn_remind);
		alertsetting.setOnClickListener(this);

		// Runs last so the ad banner gets its listener and visibility from the stored settings
		// each time the view is built.
		freshAD();
	}
	
	/**
	 * Shows the banner only when the stored isShow setting equals "1". The banner text goes into
	 * the layout's second child.
	 */
	public void freshAD() {
		RelativeLayout rela_ad = (RelativeLayout) findViewById(R.id.ad_116114);
		rela_ad.setOnClickListener(this);
		if (MylySettingInfo.htmlUrl("isShow", mContext).equals("1")) {
			rela_ad.setVisibility(View.VISIBLE);
			TextView tv = (TextView) rela_ad.getChildAt(1);
			// showInfo is expected to hold two parts separated by a full-width comma; the first
			// two parts are shown on separate lines.
			String[] ads = MylySettingInfo.htmlUrl("showInfo", mContext).split("，");
			tv.setText(ads[0] + '\n' + ads[1]);
		} else {
			rela_ad.setVisibility(View.GONE);
		}
	}
	
	public void selectNull(){
		oldView.setSelected(false);
		home.setSelected(true);
		oldView = home;
	}
	
	public void selectHome(){
			oldView.setSelected(false);
			home.setSelected(true);
			oldView = null;
			oldView = home;
	}
	
	/**
	 * Clears the current highlight without selecting home, while oldView still points at home so
	 * the next click deselects it.
	 */
	public void selectHomeIndex(){
		oldView.setSelected(false);
		oldView = home;
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			// When the index fragment is already showing, tapping home only toggles the menu
			// instead of opening it again.
			if(((WojkAndroidActivity)getActivity()).isIndexFragment()){
				((WojkAndroidActivity)getActivity()).toggle();
			}else{
				toFragment(((WojkAndroidActivity)getActivity()).getIndexFragment(), false);
			}
			
			oldView.setSelected(false);
			home.setSelected(true);
			oldView = home;
			break;
		case R.id.btn_server:
			toFragment(VipCheckFragment.newInstance(), true);
			
			oldView.setSelected(false);
			server.setSelected(true);
			oldView = server;
			
			MobclickAgent.onEvent(mContext, "704-VipServices");
			break;
		case R.id.btn_weibo:
			toFragment(ConnectWeiboFragment.newInstance(), true);
			
			oldView.setSelected(false);
			weibo.setSelected(true);
			oldView = weibo;
			
			MobclickAgent.onEvent(mContext, "703-Weibo");
			break;
		case R.id.btn_remind:
			// Visitors get the entry highlighted but see a login prompt instead of the alert
			// settings; the break skips both navigation and the analytics event.
			if(UserMrg.isVisitor(mContext)){
				oldView.setSelected(false);
				alertsetting.setSelected(true);
				oldView = alertsetting;
				registTip();
				break;
			}
			toFragment(AlertSettingFragment.newInstance(), true);
			
			oldView.setSelected(false);
			alertsetting.setSelected(true);
			oldView = alertsetting;
			
			MobclickAgent.onEvent(mContext, "706-PushSettings");
			break;
		case R.id.btn_suggest:
			
			toFragment(new FeedbackFragment(), true);
			
			oldView.setSelected(false);
			feedback.setSelected(true);
			oldView = feedback;
			
			MobclickAgent.onEvent(mContext, "701-UpMessage");
			break;
		case R.id.btn_more:
			toFragment(MoreFragment.newInstance(), true);
			oldView.setSelected(false);
			setting.setSelected(true);
			oldView = setting;
			break;
		// The ad opens a web page from the stored pictureUrl setting and leaves the menu highlight
		// unchanged.
		case R.id.ad_116114:
			toFragment(Web114116.newInstance(MylySettingInfo.htmlUrl("pictureUrl", mContext)), true);
			break;
		default:
			// Unknown ids clear the highlight but leave oldView pointing at the old entry.
			oldView.setSelected(false);
			break;
		}
	}
	/**
	 * Prompt shown to visitors: the positive button opens LoginFragment with its back button
	 * shown, and the negative button only closes the dialog.
	 */
	private void registTip() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage(getResources().getString(R.string.dialog_msg));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LoginFragment frg = LoginFragment.newInstance();
						frg.setShowBack(true);
						toFragment(frg, true);
						
					}
				});
		
		builder.setNegativeButton("下次再说", null);
		builder.create().show();
	}
	@Override
	public boolean onBackPress() {
		return false;
	}
	
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		switch (what) {
		
		}
	}
	
	/**
	 * Closes the progress dialog before handing the error code to PrivanoHttpErrorControl.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
}
