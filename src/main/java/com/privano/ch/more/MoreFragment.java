/*
 * Shows the "more settings" menu screen, whose buttons lead to the about, change-password and
 * statement screens, the update check and the login/logout flow. The update check is an HTTP
 * request with id 1. Its response goes through onSussece to showUpdateAppDialog, which compares
 * the server's version number with the installed version code. On confirmation, showDowloadDialog
 * downloads the package to external storage. The logout button switches between logging out and
 * opening the login screen based on the un-login flag in ParamsConfig. init clears that flag for
 * visitors and test data, so the first tap there opens login.
 */
package com.privano.ch.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.pedometer.StepDataMrg;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.http.KWAppDownloadListener;
import com.privano.http.KWDownLoadFileTask;
import com.privano.http.KWDownloadFileParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.chenai.util.Util;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener {

	public static MoreFragment newInstance() {
		MoreFragment fragment = new MoreFragment();
		return fragment;
	}

	/**
	 * Back is consumed here: the left view opens instead of the default back handling.
	 */
	@Override
	public boolean onBackPress() {
		((WojkAndroidActivity) getActivity()).showLeftView();
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMenuNone();
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_more, container, false);

		mRoot = view;
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setTitle("更多设置");
		bar.setLeftButtonText("返回", this);

		init();

		return mRoot;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	private void toAbout() {
		AboutFragment txt = AboutFragment.newInstance();
		toFragment(txt, true);
	}

	private void toSuggest() {
	}

	private Button btnUnLogin;

	/**
	 * Resets local state to visitor mode. The step data check runs before the pedometer is
	 * switched off, and the inbox and news counters are set to zero.
	 */
	private void toUnLogin() {
		// 登出删除大量数据
		StepDataMrg mrg = new StepDataMrg(mContext);
		mrg.checkUpdateData();
		ParamsConfig.setSwitchPedo(mContext, "off");// 计步器设置为关闭
		MylySettingInfo.setAnsNum(mContext, 0);// 收件箱清零
		MylySettingInfo.setNewsNum(mContext, 0);
		MylySettingInfo.setUpdateWalk(mContext, true);
		UserMrg.setTestData(getApplicationContext(), true);
		UserMrg.setVisitor(mContext, true);
		MylySettingInfo.setTest(mContext, true);

		// Goes back from the saved assessment day. For example, an assess day of "3" gives day =
		// -(7 - 3) = -4, which is passed to KWUtil.addDay. A value that is not numeric throws
		// NumberFormatException from parseInt.
		int day = -(7 - Integer.parseInt(MylySettingInfo
				.getAssessDay(mContext)));
		String date = KWUtil.addDay(day);
		System.out.println("day:" + day);
		System.out.println("date:" + date);

		MylySettingInfo.setSaveDate(mContext, date);

		// 清空缓存数据
		MylySettingInfo.saveAssess(mContext, null);
		((WojkAndroidActivity) getActivity()).selectHome();
		// Auto-login is turned off after the home tab is selected and before the index fragment is
		// shown, so the next start does not log back in.
		UserMrg.setAoutoLogin(getApplicationContext(), false);
		((WojkAndroidActivity) getActivity()).toIndexFragment();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_update:
			MobclickAgent.onEvent(mContext, "702-UpData");
			toUpdate();
			break;
		case R.id.btn_top_left:
			((WojkAndroidActivity) getActivity()).toggle();
			break;
		case R.id.btn_suggest:
			toSuggest();
			break;
		case R.id.btn_unregist:// 退出登录

			MobclickAgent.onEvent(mContext, "713-Logout");

			// The flag toggles on each tap: when set, it logs out and clears the flag; otherwise
			// it opens the login screen and sets the flag, so the next tap logs out.
			if (ParamsConfig.isUnLogin(mContext)) {
				toUnLogin();
				ParamsConfig.setUnLogin(mContext, false);
			} else {
				toFragment(LoginFragment.newInstance(), false);
				ParamsConfig.setUnLogin(mContext, true);
			}

			break;

		case R.id.btn_change_pwd:
			toChangePwd();
			break;
		case R.id.btn_statement:
			MobclickAgent.onEvent(mContext, "710-Stament");
			toStatement();
			break;
		case R.id.btn_about:

			MobclickAgent.onEvent(mContext, "711-About");

			toAbout();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		switch (what) {
		case 1:
			try {
				PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
				if (packet.getResultCode() == 1) {
					showUpdateAppDialog(packet);
				} else {
					PrivanoHttpErrorControl.parseError(getActivity(), packet);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void init() {
		btnUnLogin = (Button) findViewById(R.id.btn_unregist);

		View btnAbout = findViewById(R.id.btn_about);

		View btnChangePwd = findViewById(R.id.btn_change_pwd);
		View btnStatement = findViewById(R.id.btn_statement);
		View btnUpdate = findViewById(R.id.btn_update);
		btnAbout.setOnClickListener(this);
		btnChangePwd.setOnClickListener(this);
		btnStatement.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		btnUnLogin.setOnClickListener(this);

		// Visitors and test data get no change-password entry and a login/register button. The
		// flag is cleared so the first tap opens login.
		if (ParamsConfig.IS_TEST_DATA || UserMrg.isVisitor(mContext)) {
			btnChangePwd.setVisibility(View.GONE);
			btnUnLogin.setText("登录/注册");
			btnUnLogin.setBackground(getResources().getDrawable(
					R.drawable.btn_green));
			ParamsConfig.setUnLogin(mContext, false);
		}
	}

	private void toStatement() {
		try {
			// Any exception, for example from building the statement URL, is swallowed, and no
			// screen opens.
			WebFragment frag = WebFragment.newInstance("声明",
					MylySettingInfo.htmlUrl("statemmentUrl", mContext));
			toFragment(frag, true);
		} catch (Exception e) {

		}
	}

	private void toUpdate() {
		showProDialog("正在检查版本，请稍等...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.MORE_UPDATE_APP);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Opens the app-store page for this package. If starting the activity throws, a toast and a
	 * separate analytics event report that no store is available.
	 */
	private void toAsses() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="
					+ getContext().getPackageName()));

			startActivity(intent);
			MobclickAgent.onEvent(getApplicationContext(), "comment");
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "未找到可用的应用市场！",
					Toast.LENGTH_SHORT).show();
			MobclickAgent.onEvent(getApplicationContext(), "no_market");
			e.printStackTrace();
		}
	}

	private void toChangePwd() {
		toFragment(ChangePwdFragment.newInstance(), true);
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	private void showUpdateAppDialog(PrivanoPacket packet) throws Exception {

		JSONObject obj = packet.getJSONObject("body");
		// A missing versionNum reads as 0, which is never above the installed code, so the
		// "already latest" toast is shown. For example, server 13 against installed 12 shows the
		// dialog, while 12 against 12 does not.
		int versionNum = obj.optInt("versionNum");
		if (versionNum <= Util.getAppVersionCode(getApplicationContext(),
				getApplicationContext().getPackageName())) {
			showToast("您当前使用的已经是最新版，没有发现更新版本");
			return;
		}
		String info = obj.optString("message");
		// isChange == 1 marks a forced update: the negative button reads as an exit label and gets
		// the listener. Otherwise that button gets a null listener.
		final boolean isForce = obj.optInt("isChange") == 1 ? true : false;
		final String donwloadUrl = obj.optString("download");

		String strCancel = isForce ? "退出" : "取消";

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case R.id.btn_ok:

					// For a forced update, the activity is finished right after the download
					// starts. The download task is given the application context, not the
					// activity.
					showDowloadDialog(donwloadUrl);
					if (isForce) {
						getActivity().finish();
					}
					break;

				case R.id.btn_no:
					getActivity().finish();
					break;
				default:
					break;
				}
			}
		};

		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");

		builder.setMessage(info);

		builder.setNegativeButton(strCancel, isForce ? listener : null);
		builder.setPositiveButton("更新", listener);

		Dialog dialog = builder.create();
		// The dialog cannot be dismissed with back or an outside tap, so one of its buttons must
		// be pressed.
		dialog.setCancelable(false);
		dialog.show();

	}

	private void showDowloadDialog(String url) {

		// 判断是否有SDCard存在
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "无SDCARD，无法下载！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 下载
		String strPkgName = url.substring(url.lastIndexOf("/") + 1);
		String filePath = Environment.getExternalStorageDirectory()
				+ "/.tnb/app/" + strPkgName;

		// 先检测文件是否存在，如果存在先删除
		File file = new File(filePath);
		// An earlier file at the same path is deleted first, so the download does not reuse a
		// stale or partial package.
		if (file.exists() && file.isFile()) {
			file.delete();
		}

		// 获取下载文件的参数
		KWDownloadFileParams kwDownloadFileParams = new KWDownloadFileParams(
				url, getString(R.string.app_name) + "升级包", filePath,
				getApplicationContext(), 10010);

		// APP下载监听回调
		KWAppDownloadListener kwAppDownloadListener = new KWAppDownloadListener(
				getApplicationContext());

		KWDownLoadFileTask task = new KWDownLoadFileTask(
				getApplicationContext(), kwAppDownloadListener);
		task.execute(kwDownloadFileParams);

		Toast.makeText(getApplicationContext(), "正在准备下载，请稍候！",
				Toast.LENGTH_SHORT).show();
	}

}
