/*
 * Lets the user type a message and hands it to the ShareSDK one-key share for Tencent Weibo. The
 * fragment is its own share callback, and results are passed onto its handler's thread. There,
 * success shows a toast and pops the fragment, while failure only shows a toast.
 */
package com.privano.ch.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.widget.TitleBarView;

import java.util.HashMap;

/**
 * 编辑一条微博并分享到腾讯微博
 */
public class ShareMsgFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {
	private EditText edtMsg;
	/**
	 * The handler is created with the fragment, so posted results run on the thread that
	 * constructed it.
	 */
	private Handler mHandler = new Handler();

	public static ShareMsgFragment newInstance() {
		ShareMsgFragment fragment = new ShareMsgFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_share_msg, container, false);
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle(getString(R.string.weibo_share), bar);
		bar.setLeftButtonText(getString(R.string.weibo_back), this);
		bar.setRightButtonText(getString(R.string.share), this);
		edtMsg = (EditText) findViewById(R.id.weibotext);
		return mRoot;
	}

	private void share() {
		String msg = edtMsg.getText().toString().trim();
		// Text that is empty after trimming shows a prompt, and nothing is shared.
		if (TextUtils.isEmpty(msg)) {
			showToast(getString(R.string.weibo_upload_content));
			return;
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setText(msg);
		oks.setPlatform(TencentWeibo.NAME);
		// The share is not silent, so the share editor is shown rather than posting directly.
		oks.setSilent(false);
		oks.setCallback(this);
		oks.show(getContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享结果可能不在主线程回调
	 */
	private void onShareResult(final boolean success) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The fragment may have been detached by the time the posted result runs, and then
				// the result is dropped.
				if (getActivity() == null) {
					return;
				}
				showToast(getString(success ? R.string.share_success : R.string.share_failed));
				if (success) {
					// Only success leaves the screen, so after a failure the message stays for
					// another try.
					FragmentMrg.toBack(ShareMsgFragment.this);
				}
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		onShareResult(true);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		onShareResult(false);
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
