/*
 * Shows and changes the Sina (type 1) and Tencent (type 2) Weibo binding. A binding counts only
 * while MylySettingInfo holds a non-empty token whose expiry lies in the future. Tapping an
 * unbound row starts SinaOAuthActivity with the type as the request code. Tapping a bound row asks
 * for confirmation and then clears the stored fields. The state labels are refreshed after
 * unbinding and after the activity returns.
 */
package com.privano.ch.weibo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.widget.TitleBarView;

/**
 * 微博绑定：新浪微博 (1) 与腾讯微博 (2)，授权在 SinaOAuthActivity 中完成
 */
public class ConnectWeiboFragment extends BaseFragment implements View.OnClickListener {
	private TextView tvSina, tvTencent;

	public static ConnectWeiboFragment newInstance() {
		ConnectWeiboFragment fragment = new ConnectWeiboFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_weibo, container, false);
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("微博绑定", bar);
		bar.setLeftButtonText("返回", this);
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		tvSina = (TextView) findViewById(R.id.info1);
		tvTencent = (TextView) findViewById(R.id.info2);
		showState();
		return mRoot;
	}

	private boolean isBound(int type) {
		// Expiry values are compared in whole seconds since the epoch, so the expiry of 0 written
		// by unbind always counts as unbound.
		long now = System.currentTimeMillis() / 1000L;
		if (type == 1) {
			return !TextUtils.isEmpty(MylySettingInfo.getSinaAccessToken(mContext))
					&& MylySettingInfo.getSinaExpiresID(mContext) > now;
		}
		// Any type other than 1 is treated as Tencent.
		return !TextUtils.isEmpty(MylySettingInfo.getTxAccessToken(mContext))
				&& MylySettingInfo.getTxExpiresID(mContext) > now;
	}

	private void showState() {
		tvSina.setText(isBound(1) ? "已绑定 " + MylySettingInfo.getUserSinaID(mContext) : "未绑定");
		tvTencent.setText(isBound(2) ? "已绑定 " + MylySettingInfo.getUserTxSID(mContext) : "未绑定");
	}

	private void onWeibo(final int type) {
		if (!isBound(type)) {
			// The type goes both into the shared ParamsConfig field and into the request code.
			ParamsConfig.nWebioType = type;
			startActivityForResult(new Intent(getActivity(), SinaOAuthActivity.class), type);
			return;
		}
		String name = getString(type == 1 ? R.string.sinaweibo : R.string.tencentweibo);
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.unbind_weibo));
		builder.setMessage("确定解除" + name + "绑定？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unbind(type);
				showState();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void unbind(int type) {
		if (type == 1) {
			MylySettingInfo.setUserSinaID(mContext, "");
			MylySettingInfo.setSinaAccessToken(mContext, "");
			// Clearing the token and zeroing the expiry would each make isBound false on their
			// own.
			MylySettingInfo.setSinaExpiresID(mContext, 0);
		} else {
			MylySettingInfo.setUserTxSID(mContext, "");
			MylySettingInfo.setTxAccessToken(mContext, "");
			MylySettingInfo.setTxExpiresID(mContext, 0);
			// Only the Tencent binding also stores an open ID, so it alone is cleared here.
			MylySettingInfo.setTxOpenID(mContext, "");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The toast ignores requestCode, and any result other than RESULT_OK, including a cancel,
		// reports failure.
		showToast(getString(resultCode == Activity.RESULT_OK ? R.string.connect_success : R.string.connect_failed));
		// The labels exist only once onCreateView has run, so the refresh is skipped before that.
		if (tvSina != null) {
			showState();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.layout1:
			onWeibo(1);
			break;
		case R.id.layout2:
			onWeibo(2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
