/*
 * Lets a user view and edit their gender, birthday and height, loading and saving them through two
 * asynchronous PrivanoHttp requests that share one callback. Creating the view fires the load
 * (request code 1), and its reply fills three TextViews. Picker dialogs then rewrite those views,
 * and Save (request code 2) posts their contents. A successful save closes the fragment and copies
 * the values into UserMrg. The TextViews are the only state: each height text keeps the form
 * "<number> cm", and the gender tag keeps the selection index (0 for 男, 1 for 女).
 */
package com.privano.ch.bluetooth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDatePickDialog;
import com.privano.ch.dialog.CustomSingleNumPickDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.view.SingleInputItemWindow;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.chenai.util.TimeUtil;
import org.json.JSONObject;

/**
 * @action 完善资料
 */

public class PerfectInfoFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener, CustomDatePickDialog.OnTimeChangeListener {

	/**
	 * The gender view's tag, not its text, is what gets posted; the height text is split on its
	 * space wherever its number is needed.
	 */
	private TextView tvGender, tvBirthday, tvHeigth;

	/**
	 * 返回一个PerfectInfoFragment的实例
	 */
	public static PerfectInfoFragment newInstance() {
		PerfectInfoFragment fragment = new PerfectInfoFragment();

		return fragment;
	}

	/**
	 * Each call rebuilds the view and fires a new load request through init.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {// 创建这个Fragment的View
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_perf_info, container, false);
		init();
		return mRoot;

	}

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setTitle("完善资料");
		bar.setLeftButtonText("返回", this);
		bar.setRightButtonText("保存", this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.layout_birthday).setOnClickListener(this);
		findViewById(R.id.layout_height).setOnClickListener(this);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvHeigth = (TextView) findViewById(R.id.tv_heigth);
		requestHealth();
	}

	private void requestHealth() {
		showProDialog("获取资料中，请稍后...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.HEALTH_RECORD);
		// The request codes 1 and 2 are what onSussece switches on to route replies.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Posts type "2" with the gender tag as text, the birthday text unchanged, and only the number
	 * from the height text, so "172 cm" sends "172".
	 */
	private void submitHealth() {
		String sex = tvGender.getText().toString();
		String[] h = tvHeigth.getText().toString().split(" ");
		showProDialog("保存资料中，请稍后...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.SAVE_PERSON_DATA);
		http.setPostValueForKey("type", "2");
		http.setPostValueForKey("sex", tvGender.getTag() + "");
		http.setPostValueForKey("birthday", tvBirthday.getText().toString());
		http.setPostValueForKey("height", h[0]);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	/**
	 * Replies whose code is neither 1 nor 2 only close the progress dialog.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		switch (what) {
		case 1:
			praseHealthRecrod(b);
			break;
		case 2:
			praseSaveHealth(b);
			break;
		}
	}

	/**
	 * On result code 1 it leaves the screen first, then saves age, height and sex locally. An
	 * exception in those later steps is caught and printed, so any fields after it are not stored.
	 */
	private void praseSaveHealth(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast("保存成功");
				onBackPress();
				MylySettingInfo.setBodyFat(mContext, false);
				UserMrg.setInfoAge(mContext, jsAge(tvBirthday.getText()
						.toString()));
				String[] h = tvHeigth.getText().toString().split(" ");
				UserMrg.setInfoHeight(mContext, Integer.parseInt(h[0]));
				// Stored sex is taken from the shown text: 1 for 男, otherwise 0.
				if (tvGender.getText().toString().equals("男"))
					UserMrg.setInfoSex(mContext, 1);
				else
					UserMrg.setInfoSex(mContext, 0);
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}

	}
	/**
	 * Reads the first four characters as the year and subtracts it from the current year, ignoring
	 * month and day. A birthday starting with 1990 gives the current year minus 1990. Text shorter
	 * than four characters throws.
	 */
	private int jsAge(String year)
	{
		String tmp = (String) year.subSequence(0, 4);
		Calendar calendar = Calendar.getInstance();
		String now = String.valueOf(calendar.get(Calendar.YEAR));
		System.out.println(now);
		System.out.println(tmp);
		int r = Integer.parseInt(now) - Integer.parseInt(tmp);
		return r;			
	}

	/**
	 * Any missing key or parse error is caught and printed, leaving the views as they were.
	 */
	private void praseHealthRecrod(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject mJsonObject = packet.getJSONObject("body");
				String sex = mJsonObject.getString("sex");
				// An empty sex clears both text and tag. Values other than "", "0" or "1" leave
				// the gender view untouched.
				if (sex.equals("")) {
					tvGender.setText("");
					tvGender.setTag("");
				} else if (sex.equals("0")) {
					tvGender.setText("男");
					tvGender.setTag(0);
				} else if (sex.equals("1")) {
					tvGender.setText("女");
					tvGender.setTag(1);
				}
				tvBirthday.setText(mJsonObject.getString("birthday"));
				// The " cm" suffix is what submitHealth and showNumDialog split off to get the
				// number.
				tvHeigth.setText(mJsonObject.getString("height") + " cm");
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}
	}

	/**
	 * Closes the progress dialog before passing the error code on for handling.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			MobclickAgent.onEvent(mContext, "611-DoHealth");
			submitHealth();
			break;

		case R.id.layout_gender:
			showItemsDialog(tvGender, new String[] { "男", "女" });
			break;
		case R.id.layout_birthday:
			showSetTimeDialog();
			break;

		case R.id.layout_height:
			// The first two entries are the picker's lower and upper limits, the third its unit;
			// 160 is the fallback start value.
			showNumDialog(tvHeigth, new String[] { "20", "200", "cm" }, 160);
			break;
		}

	}

	public void showNumDialog(final TextView view, final String[] items,
			float defNum) {
		CustomSingleNumPickDialog.Builder buidler = new CustomSingleNumPickDialog.Builder(
				getActivity());
		buidler.setLimit(Integer.valueOf(items[0]), Integer.valueOf(items[1]));
		buidler.setFloat(false);
		// The picker starts at defNum when the text is "0" or its first token is empty, and
		// otherwise at that token, so "172 cm" opens at 172.
		if (view.getText().toString().equals("0"))
			buidler.setDefualtNum(defNum);
		else {
			String[] num = view.getText().toString().split(" ");
			if (num[0].equals(""))
				buidler.setDefualtNum(defNum);
			else
				buidler.setDefualtNum(Float.parseFloat(num[0]));
		}

		buidler.setUnit(items[2]);
		buidler.setOnChangeNumListener(new CustomSingleNumPickDialog.OnChangeNumListener() {

			@Override
			public void onChange(Dialog dialog, float num) {
				// The float is cut to an int, so the text stays in the "<n> cm" form and the tag
				// holds the same int.
				view.setText((int) num + " " + items[2]);
				view.setTag((int) num);
			}
		});
		buidler.create().show();
	}

	/**
	 * The view is only the anchor for the window; the choice is always written to tvGender.
	 */
	public void showItemsDialog(final View view, String[] items) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item index doubles as the tag, so 0 means 男 and 1 means 女.
				tvGender.setText(which == 0 ? "男" : "女");
				tvGender.setTag(which);
			}
		};
		SingleInputItemWindow window = new SingleInputItemWindow(getContext(),
				items, "性别", 0, R.drawable.check_style_0_b,
				R.drawable.check_style_0_a);
		window.setOutTouchCancel(true);
		window.setOnItemClick(listener);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * The default is set twice: first to now, then to the parsed birthday, which stays now if the
	 * text is empty or fails to parse.
	 */
	public void showSetTimeDialog() {
		CustomDatePickDialog.Builder builder = new CustomDatePickDialog.Builder(
				getActivity());
		Calendar calendar = Calendar.getInstance();
		builder.setDefaultTime(calendar);
		builder.setOnTimeChangeListener(this);

		// 日期设置
		calendar = Calendar.getInstance();
		try {
			String time = tvBirthday.getText().toString();
			if (!TextUtils.isEmpty(time)) {
				calendar.setTimeInMillis(TimeUtil.getUTC(time,
						"yyyy-MM-dd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.setDefaultTime(calendar);
		// Selectable years run from 1920 through the current year.
		builder.setLimitTime(1920, Calendar.getInstance().get(Calendar.YEAR));

		builder.create().show();
	}

	/**
	 * Always reports the back press as handled after returning through FragmentMrg.
	 */
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * The date is joined from plain ints with no zero padding, so jsAge still finds a four-digit
	 * year at the start.
	 */
	@Override
	public void onChange(Dialog dialog, int year, int month, int day) {
		// Age is taken in whole years against the current year (month and day are ignored); only
		// ages of 18 and up are accepted.
		int age = (Calendar.getInstance().get(Calendar.YEAR) - year);
		if (age < 18)
			showToast("年龄需大于18岁！");
		else
			tvBirthday.setText(year + "-" + month + "-" + day);
	}
}
