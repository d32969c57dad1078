/*
 * Hosts the 我的收藏 screen with two tabs and swaps a child fragment into R.id.content. loadFragment
 * detaches the saved news fragment (tag "news"), so it is kept and reattached later. It removes
 * the doctor fragment (tag "doctor") outright, so each visit builds a new MyDoctorFragment, which
 * reloads its list. isHistory adds the news fragment or reattaches it inside the same transaction,
 * which loadFragment then commits.
 */
package com.privano.ch.person;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.widget.TitleBarView;

/**
 * 我的收藏
 * 
 */
public class MyFavFragment extends BaseFragment implements View.OnClickListener {
	private FragmentTransaction ft;
	/**
	 * Records the tab index last passed to loadFragment.
	 */
	private int oldIndex = -1;
	NyNewsFragment history;

	public static MyFavFragment newInstance() {
		MyFavFragment fragment = new MyFavFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_myfav, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setTitle("我的收藏");
		bar.setLeftButtonText("返回", this);
		findViewById(R.id.btn_tab0).setOnClickListener(this);
		findViewById(R.id.btn_tab1).setOnClickListener(this);
		// The screen opens on tab 1, the saved news.
		loadFragment(1);
	}

	/**
	 * 1 shows the saved news ("news"), 2 the saved doctors ("doctor").
	 */
	private void loadFragment(int index) {
		FragmentManager fm = getFragmentManager();
		history = (NyNewsFragment) fm.findFragmentByTag("news");

		ft = fm.beginTransaction();
		if (history != null) {
			// Detaching keeps the instance in the manager so isHistory can reattach it.
			ft.detach(history);
		}
		if (fm.findFragmentByTag("doctor") != null) {
			ft.remove(fm.findFragmentByTag("doctor"));
		}
		if (index == 2) {
			ft.add(R.id.content, MyDoctorFragment.newInstance(), "doctor");
		} else {
			isHistory();
		}
		oldIndex = index;
		ft.commit();
	}

	/**
	 * Must run while ft is open, since it only queues an add or attach on that transaction.
	 */
	private void isHistory() {
		if (history == null) {
			history = NyNewsFragment.newInstance();
			ft.add(R.id.content, history, "news");
		} else {
			ft.attach(history);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_tab0:
		case R.id.btn_tab1:
			// btn_tab1 loads index 2 (doctors) and btn_tab0 loads index 1 (news).
			loadFragment(v.getId() == R.id.btn_tab1 ? 2 : 1);
			break;
		}

	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
