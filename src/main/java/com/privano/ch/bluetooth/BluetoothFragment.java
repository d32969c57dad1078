/*
 * Builds a Bluetooth menu screen whose five buttons each open a measurement fragment through
 * toFragment, with a top-left button that goes back through FragmentMrg. A guide overlay is shown
 * or hidden from a stored setting. Dismissing it clears that setting, so later visits skip it. All
 * views are wired once in init(), which onCreateView calls after inflating the layout.
 */
package com.privano.ch.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.SpeechUtil;

public class BluetoothFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Kept as a field because onClick hides the overlay after init() has returned.
	 */
	private View mGuide;

	public static BluetoothFragment newInstance() {
		BluetoothFragment fragment = new BluetoothFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMenuNone();
		// Inflated before init() so that its view lookups find this layout.
		mRoot = inflater.inflate(R.layout.fragment_bluetooth, container, false);
		init();
		return mRoot;
	}

	private void init() {
		SpeechUtil.getInstance(getActivity());
		View back = findViewById(R.id.btn_top_left);
		back.setOnClickListener(this);
		View btn1 = findViewById(R.id.btn_1);
		View btn2 = findViewById(R.id.btn_2);
		View btn3 = findViewById(R.id.btn_3);
		View btn4 = findViewById(R.id.btn_4);
		View btn5 = findViewById(R.id.btn_5);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		mGuide=findViewById(R.id.layout_guide);
		if(MylySettingInfo.getBtGuide(mContext)){
			mGuide.setVisibility(View.VISIBLE);
		}else{
			mGuide.setVisibility(View.GONE);
		}
		View close=findViewById(R.id.guide_close);
		close.setOnClickListener(this);
		mGuide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_1:
			// When the body fat flag is set, PerfectInfoFragment opens right after BodyFatFragment
			// and ends up on top; otherwise only BodyFatFragment opens.
			if(MylySettingInfo.getBodyFat(mContext)){
				toFragment(BodyFatFragment.newInstance(),true);
				toFragment(PerfectInfoFragment.newInstance(),true);
			}else{
				toFragment(BodyFatFragment.newInstance(),true);
			}
			break;
		case R.id.btn_2:
			toFragment(BloodSugarFragment.newInstance(),true);
			break;
		case R.id.btn_3:
			toFragment(BloodPressureFragment.newInstance(),true);
			break;
		case R.id.btn_4:
			toFragment(BloodOxygenFragment.newInstance(),true);
			break;
		case R.id.btn_5:
			toFragment(new HeartFragment(),true,true);
			break;
		// Tapping either the overlay or its close button dismisses the guide, and saving false
		// keeps it hidden on later visits.
		case R.id.layout_guide:
		case R.id.guide_close:
			mGuide.setVisibility(View.GONE);
			MylySettingInfo.setBtGuide(mContext, false);
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onBackPress() {
		// Returns true to report that the back press was handled here.
		FragmentMrg.toBack(this);
		return true;
	}
}
