/*
 * Shows the fragment_add_walk layout with no menu. Its only wired control is the top-left button,
 * which, like the back key, goes through onBackPress to FragmentMrg.toBack.
 */
package com.privano.ch.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;

public class WalkEmailFragment extends BaseFragment implements View.OnClickListener{
	
	public static WalkEmailFragment newInstance() {
		WalkEmailFragment fragment = new WalkEmailFragment();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_add_walk, container, false);
		init();
		return mRoot;
	}
	private void init() {
		findViewById(R.id.btn_top_left).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		// Returning true reports the back press as handled once FragmentMrg.toBack has run.
		return true;
	}
	
	
	
}
