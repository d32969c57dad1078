/*
 * Stand-in for ShareSDK's one-key share: there is no sharing service. show() logs what would be
 * shared and then reports success to the callback, posted on the main thread.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private static final int ACTION_SHARE = 9;
	private String text;
	private String titleUrl;
	private String imagePath;
	private String platform;
	private View viewToShare;
	private PlatformActionListener callback;

	public void setText(String text) {
		this.text = text;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setViewToShare(View view) {
		this.viewToShare = view;
	}

	/**
	 * Does nothing here, unlike ShareSDK, where it turns off client-app sign-in for authorization.
	 */
	public void disableSSOWhenAuthorize() {
	}

	/**
	 * The flag is ignored here; in ShareSDK, true shares straight away without its edit page.
	 */
	public void setSilent(boolean silent) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Log.d("OnekeyShare", "share to " + platform + ": " + text + " url=" + titleUrl
				+ " image=" + imagePath + " view=" + viewToShare);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onComplete(new Platform(), ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
