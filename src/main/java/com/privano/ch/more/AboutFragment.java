/*
 * Shows the app's version on a screen of its own. onCreateView inflates the layout, sets the bar
 * title, points the bar's left button at this fragment and fills the version label from this app's
 * own package. The left button and the back key both end in FragmentMrg.toBack, which leaves the
 * screen.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.util.KWUtil;
import com.privano.ch.widget.TitleBarView;

/**
 * 关于：显示当前版本
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

	public static AboutFragment newInstance() {
		AboutFragment fragment = new AboutFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_about, container, false);
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("关于", bar);
		bar.setLeftButtonText("返回", this);
		TextView tvVersion = (TextView) findViewById(R.id.tv_versionname);
		// The version name is looked up for this app's own package name, so the label follows
		// whatever build is installed.
		tvVersion.setText("版本号：V" + KWUtil.getAppVersionName(mContext, mContext.getPackageName()));
		return mRoot;
	}

	@Override
	public void onClick(View v) {
		// The title bar's left button is the only view wired to this listener.
		if (v.getId() == R.id.btn_top_left) {
			onBackPress();
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
