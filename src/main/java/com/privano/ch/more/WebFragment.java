/*
 * Shows a web page under a fixed title. newInstance stores the title and URL. setSliding and
 * setFromPedometer must be called before the view is created, since their flags are read in
 * onCreateView and onBackPress. The static load sets up a WebView with scripts, DOM storage,
 * in-view link handling and a progress dialog tied to load progress, and is shared with Web114116.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.pedometer.PedometerMainFragment;
import com.privano.ch.widget.TitleBarView;

/**
 * 带标题的网页：声明、评估报告、常见问题、推送链接
 */
public class WebFragment extends BaseFragment implements View.OnClickListener {
	private String title;
	private String url;
	/**
	 * Read only in onCreateView, so changing it after the view exists has no effect on the menu.
	 */
	private boolean isSliding = true;
	private boolean fromPedometer = false;
	private WebView mWebView;

	public static WebFragment newInstance(String title, String url) {
		WebFragment fragment = new WebFragment();
		fragment.title = title;
		fragment.url = url;
		return fragment;
	}

	/**
	 * false：本页禁止滑出侧边菜单
	 */
	public void setSliding(boolean isSliding) {
		this.isSliding = isSliding;
	}

	/**
	 * 从计步器打开，返回时回到计步器
	 */
	public void setFromPedometer() {
		fromPedometer = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!isSliding) {
			// Only a false flag calls setMenuNone; by default the side menu stays enabled.
			setMenuNone();
		}
		mRoot = inflater.inflate(R.layout.fragment_web, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle(title, bar);
		bar.setLeftButtonText("返回", this);

		mWebView = (WebView) findViewById(R.id.webView);
		// A null bar means load leaves the title given to newInstance in place instead of using
		// the page title.
		load(this, mWebView, url, null);
	}

	/**
	 * Loads url in view, following links inside it, with the progress dialog while a page loads; the page's
	 * title goes to pageTitleBar when one is given.
	 */
	static void load(final BaseFragment fragment, WebView view, String url, final TitleBarView pageTitleBar) {
		// Scripts and DOM storage are switched on for every page this method loads.
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog is requested on every progress step below 100 and closed when
				// progress reaches 100.
				if (newProgress < 100) {
					fragment.showProDialog("正在加载...");
				} else {
					fragment.cancelProDialog();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (pageTitleBar != null) {
					fragment.setTitle(title, pageTitleBar);
				}
			}
		});
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this same WebView; returning true stops the system from
				// handling them itself.
				view.loadUrl(url);
				return true;
			}
		});
		view.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_left) {
			onBackPress();
		}
	}

	@Override
	public boolean onBackPress() {
		// The dialog is closed first so a page still loading does not leave it on screen after the
		// fragment goes.
		cancelProDialog();
		// When opened from the pedometer, back opens a new PedometerMainFragment through the
		// activity instead of popping this fragment.
		if (fromPedometer) {
			((WojkAndroidActivity) getActivity()).toFragmentAfterIndex(PedometerMainFragment.newInstance(), false);
		} else {
			FragmentMrg.toBack(this);
		}
		return true;
	}
}
