/*
 * Shows a web page whose title bar text follows the page's own title. newInstance stores the URL,
 * and init hands the page and the bar to WebFragment.load, which enables scripts, shows the
 * progress dialog while the page loads and copies each received page title onto the bar. Back
 * closes any open dialog and leaves through FragmentMrg.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.widget.TitleBarView;

/**
 * 广告页（116114）：标题取网页标题
 */
public class Web114116 extends BaseFragment implements View.OnClickListener {
	private String url;

	public static Web114116 newInstance(String url) {
		Web114116 fragment = new Web114116();
		fragment.url = url;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_web116114, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setLeftButtonText("返回", this);

		// Passing the bar, rather than null, is what makes load copy the page title onto it; this
		// fragment never sets a title itself.
		WebFragment.load(this, (WebView) findViewById(R.id.webView1), url, bar);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_left) {
			onBackPress();
		}
	}

	@Override
	public boolean onBackPress() {
		// The dialog is closed first because load may still be showing it for a page that has not
		// finished.
		cancelProDialog();
		FragmentMrg.toBack(this);
		return true;
	}
}
