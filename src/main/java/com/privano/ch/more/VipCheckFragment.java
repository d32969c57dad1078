/*
 * Shows whether the user has the HEALTHBUTLER package and lists the packages that can be ordered.
 * onCreateView fires two requests at once: the user's packages (what 1) and the package list (what
 * 2). onSussece routes each reply by its what code. Tapping a package button posts an order for
 * that package code (what 3), and the server's message is shown. Only requests 2 and 3 open the
 * progress dialog.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员服务：是否已开通健康管家套餐，可订购的服务套餐（提交订购申请，不在应用内付款）
 */
public class VipCheckFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	/**
	 * Receives the member or non-member message once request 1 returns.
	 */
	private TextView tvMsg;
	/**
	 * Rebuilt from each list response: one description TextView followed by one order Button per
	 * package.
	 */
	private LinearLayout layoutPackage;

	public static VipCheckFragment newInstance() {
		VipCheckFragment fragment = new VipCheckFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_vip_check, container, false);
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle(getString(R.string.healthy_manager), bar);
		bar.setLeftButtonText("返回", this);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		layoutPackage = (LinearLayout) findViewById(R.id.vip_package);
		requestVip();
		requestPackages();
		return mRoot;
	}

	/**
	 * 查询已开通的套餐
	 */
	private void requestVip() {
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.GET_PACKAGE_FIRST);
		// Both this request and the order request identify the user by the stored login name, sent
		// as "mobile".
		http.setPostValueForKey("mobile", UserMrg.getLoginName(mContext));
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 可订购的套餐
	 */
	private void requestPackages() {
		showProDialog("正在加载...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.SERVER_APPLY_LIST);
		// Takes no parameters; the package list is the same for every user.
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	/**
	 * 订购套餐：服务端记下订单（未付款）
	 */
	private void requestApply(String packageCode) {
		showProDialog("正在提交...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.SERVER_APPLY);
		http.setPostValueForKey("mobile", UserMrg.getLoginName(mContext));
		// The code comes from the tag of the tapped button, set in showPackages.
		http.setPostValueForKey("packageCode", packageCode);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] data, boolean isCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			switch (what) {
			case 1:
				boolean isVip = false;
				// The body is examined only when the result code is 10002; any other code shows
				// the non-member message.
				if (packet.getResultCode() == 10002) {
					JSONArray array = packet.getJSONArray("body");
					// The loop does not stop at the first match; one matching entry anywhere in
					// the array is enough for isVip.
					for (int i = 0; i < array.length(); i++) {
						if (array.getJSONObject(i).optString("packageCode").equals("HEALTHBUTLER")) {
							isVip = true;
						}
					}
				}
				tvMsg.setText(isVip ? R.string.isvip_message : R.string.novip_message);
				break;
			case 2:
				cancelProDialog();
				if (packet.getResultCode() == 1) {
					showPackages(packet.getJSONObject("body").getJSONArray("list"));
				} else {
					showToast(packet.getResultMsg());
				}
				break;
			case 3:
				cancelProDialog();
				// The server's message is shown whether or not the order was accepted; nothing
				// else on screen changes.
				showToast(packet.getResultMsg());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any parse or JSON error closes the dialog and leaves the views as they were.
			cancelProDialog();
			e.printStackTrace();
		}
	}

	private void showPackages(JSONArray list) throws Exception {
		// Clearing first means a second list response replaces the buttons instead of adding
		// duplicates.
		layoutPackage.removeAllViews();
		for (int i = 0; i < list.length(); i++) {
			JSONObject obj = list.getJSONObject(i);
			TextView tv = new TextView(mContext);
			// For packageName "A", price "99" and packageDesc "D" the text reads "A  99元", then D
			// on the next line.
			tv.setText(obj.getString("packageName") + "  " + obj.getString("price") + "元\n"
					+ obj.getString("packageDesc"));
			tv.setPadding(0, 20, 0, 10);
			layoutPackage.addView(tv);
			Button btn = new Button(mContext);
			btn.setText(R.string.open_vip_service);
			// The tag is what lets onClick tell a package button from the title bar button, which
			// has no tag here.
			btn.setTag(obj.getString("packageCode"));
			btn.setOnClickListener(this);
			layoutPackage.addView(btn);
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_left) {
			onBackPress();
		} else if (v.getTag() != null) {
			requestApply(v.getTag().toString());
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
