/*
 * Shows a web page built from a step count and date, and lets the user share a capture of that
 * page to one of two platforms through OnekeyShare. Platform callbacks are forwarded as messages
 * to mhandler, which runs the toasts and navigation on the looper thread it was created on.
 * Closing, a successful share and back navigation all replace this screen with a new pedometer
 * main fragment. onDestroyView restores the host window's layout flags.
 */
package com.privano.ch.match;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.pedometer.PedometerMainFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UserMrg;

import java.util.HashMap;

public class ShareFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {
	private String date;
	private long step;
	private WebView mWebView;

	//分享结果回调
	private final int SHARE_SUCCESS = 1001;
	private final int SHARE_CANCEL = 1002;
	private final int SHARE_FAIL = 1003;
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper; the share
	 * callbacks post here instead of touching the UI directly. A cancel gives no feedback, while a
	 * failure shows a toast and stays on this screen.
	 */
	private Handler mhandler = new  Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success shows the toast, then leaves the screen.
			case SHARE_SUCCESS:
				String success_text = getResources().getString(R.string.share_success);
				showToast(success_text);
				onBackPress();
				break;
			case SHARE_CANCEL:

				break;
			case SHARE_FAIL:
				String faltilure_text = getResources().getString(R.string.share_failed);
				showToast(faltilure_text);
				break;
			default:
				break;
			}
		}

	};



	@Override
	public void onCancel(Platform platform, int action) {
		Log.i("ShareCallBack", "cancel");
		Message m = mhandler.obtainMessage();
		m.what = SHARE_CANCEL;
		mhandler.sendMessage(m);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Log.i("ShareCallBack", "complete");
		Message m = mhandler.obtainMessage();
		m.what = SHARE_SUCCESS;
		mhandler.sendMessage(m);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.i("ShareCallBack", "error");
		Message msg = mhandler.obtainMessage();
		msg.what = SHARE_FAIL;
		msg.arg1 = action;
		msg.obj = t;
		mhandler.sendMessage(msg);
	}

	/**
	 * The step and date set here are read only once, when init builds the page URL.
	 */
	public static ShareFragment newInstance(long step, String date) {
		ShareFragment fragment = new ShareFragment();
		fragment.setStep(step);
		fragment.setDate(date);
		return fragment;
	}

	@Override
	public void onDestroyView() {
		// The window belongs to the activity and outlives this fragment, so the full-screen bit
		// and the no-limits layout flag are cleared here to let later screens lay out normally.
		WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();   
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); //取消全屏设置
		getActivity().getWindow().setAttributes(attrs); 
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); //清理flag值
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_share, container, false);
		init();
		return mRoot;
	}

	private void init() {
		findViewById(R.id.tv_tencent).setOnClickListener(this);
		findViewById(R.id.tv_weixin).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings setings = mWebView.getSettings();
		setings.setJavaScriptEnabled(true);
		// showShare hands this web view to the share dialog as the view to share, which the
		// drawing cache supports.
		mWebView.setDrawingCacheEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress is reported repeatedly; below 80 the wait dialog is shown and from 80
				// on it is dismissed, so the page can appear before loading is complete.
				if (newProgress < 80) {
					showProDialog("请稍后...");
				} else {
					cancelProDialog();
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {	

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this web view.
				mWebView.loadUrl(url);
				return true;
			}
		});

		// The page receives a fixed key, the step total as theyTotal, the date as data and the
		// session id; a step count of 5000 produces theyTotal=5000.
		String url = MylySettingInfo.htmlUrl("shareUrl", mContext)+"?key=wojkAndroid&theyTotal=" + step + "&data=" + date + "&sessionID=" + UserMrg.getSessionId(mContext);
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			onBackPress();
			break;
		case R.id.tv_tencent:
			showShare(TencentWeibo.NAME);
			break;
		case R.id.tv_weixin:
			showShare(WechatMoments.NAME);
			break;
		}
	}

	/**
	 * With a null platform setPlatform is skipped; both callers in onClick pass a platform name.
	 */
	private void showShare(String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText(" #掌控健康#快乐工作，健康生活，您身边的健康管家");
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setViewToShare(mWebView);
		oks.disableSSOWhenAuthorize();
		oks.setSilent(false);
		// Registering this fragment routes the outcome to onComplete, onCancel or onError, which
		// forward it to mhandler.
		oks.setCallback(this);
		oks.show(getContext());
	}

	/**
	 * Returns true to mark the back press as handled; navigation goes to a fresh pedometer main
	 * fragment, not to whichever screen came before.
	 */
	@Override
	public boolean onBackPress() {
		((WojkAndroidActivity)getActivity()).toFragmentAfterIndex(PedometerMainFragment.newInstance(), false);
		return true;
	}

	public long getStep() {
		return step;
	}

	public void setStep(long step) {
		this.step = step;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
