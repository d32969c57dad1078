/*
 * Shows and edits a health record of gender, birthday, height and weight. On view creation it asks
 * the server for the record (request code 1) and fills four text views from the reply. Clicking a
 * row opens a picker that writes back into the matching view, and the save button posts what the
 * views currently hold (request code 2). The text views are the state shared by loading, editing
 * and saving: gender keeps its 0/1 code in the view tag, while height and weight show a number, a
 * space and a unit, which submitHealth splits apart again. Both replies arrive through onSussece,
 * which routes them by request code.
 */
package com.privano.ch.person;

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
import com.privano.ch.util.UrlMrg;
import com.privano.ch.view.SingleInputItemWindow;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.chenai.util.TimeUtil;
import org.json.JSONObject;

public class HealthFragment extends BaseFragment implements View.OnClickListener, OnHttpListener,
		CustomDatePickDialog.OnTimeChangeListener {

	public static HealthFragment newInstance() {
		HealthFragment instance = new HealthFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_health, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setTitle("健康档案");
		bar.setLeftButtonText("返回", this);
		bar.setRightButtonText("保存", this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.layout_birthday).setOnClickListener(this);
		findViewById(R.id.layout_height).setOnClickListener(this);
		findViewById(R.id.layout_weigth).setOnClickListener(this);
		tvGender = (TextView) findViewById(R.id.tv_gender);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvHeigth = (TextView) findViewById(R.id.tv_heigth);
		tvWeigth = (TextView) findViewById(R.id.tv_weigth);

		// The load is started only after the four text view fields are assigned, because the reply
		// handler writes into them.
		requestHealth();

	}

	private void requestHealth() {
		showProDialog("获取资料中，请稍后...");
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(), UrlMrg.HEALTH_RECORD);
		// Request code 1 tells onSussece to pass this reply to praseHealthRecrod.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void submitHealth() {
		// Height and weight are shown as "<number> <unit>", so splitting on the space and taking
		// element 0 posts only the number, e.g. "170 cm" posts "170".
		String[] h = tvHeigth.getText().toString().split(" ");
		String[] w = tvWeigth.getText().toString().split(" ");
		showProDialog("保存资料中，请稍后...");
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(), UrlMrg.SAVE_PERSON_DATA);
		http.setPostValueForKey("type", "2");
		// The tag holds 0 or 1 after a load or a pick, or "" when the server had no gender, and
		// string concatenation turns it into the posted value.
		http.setPostValueForKey("sex", tvGender.getTag() + "");
		http.setPostValueForKey("birthday", tvBirthday.getText().toString());
		http.setPostValueForKey("height", h[0]);
		http.setPostValueForKey("weight", w[0]);
		// Request code 2 tells onSussece to pass this reply to praseSaveHealth.
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The progress dialog is closed before parsing, so it disappears whichever branch runs.
		cancelProDialog();
		switch (what) {
		case 1:
			praseHealthRecrod(b);
			break;
		case 2:
			praseSaveHealth(b);
			break;

		default:
			break;
		}
	}

	private void praseSaveHealth(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// Result code 1 means success and the fragment leaves through onBackPress; any other
			// code shows the server message and keeps the edits on screen.
			if (packet.getResultCode() == 1) {
				showToast("保存成功");
				onBackPress();
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			showToast("保存失败，请稍后重试");
		}
	}

	private void praseHealthRecrod(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {

				JSONObject mJsonObject = packet.getJSONObject("body");
				String sex = mJsonObject.optString("sex");
				// Server sex "0" maps to 男 with tag 0 and "1" maps to 女 with tag 1, the same
				// indices the gender picker reports; any other non-empty value leaves the view
				// unchanged.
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
				tvBirthday.setText(mJsonObject.optString("birthday"));
				// The unit suffix is appended so that showNumDialog and submitHealth can split on
				// the space; an empty height shows " cm", whose first token is "".
				tvHeigth.setText(mJsonObject.optString("height") + " cm");
				tvWeigth.setText(mJsonObject.optString("weight") + " kg");

			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			// A parse failure is only logged and leaves the views as they were.
			System.out.println(e.getLocalizedMessage());
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		// Transport failures for both request codes go to the shared error handler by error code.
		PrivanoHttpErrorControl.parseError(this.getActivity(), errorCode);
	}

	private TextView tvGender, tvBirthday, tvHeigth, tvWeigth;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// An analytics event is recorded before the save request starts.
			MobclickAgent.onEvent(mContext, "611");
			submitHealth();
			break;
		case R.id.layout_gender:
			showItemsDialog(tvGender, new String[] { "男", "女" });
			break;
		case R.id.layout_birthday:
			showSetTimeDialog();
			break;
		case R.id.layout_height:
			// The height picker ranges from 20 to 200 cm and opens at 160 when no height is shown;
			// the weight picker below uses 10 to 200 kg and opens at 60.
			showNumDialog(tvHeigth, new String[] { "20", "200", "cm" },160);
			break;
		case R.id.layout_weigth:
			showNumDialog(tvWeigth, new String[] { "10", "200", "kg" },60);
			break;
		}

	}

	public void showNumDialog(final TextView view, final String[] items,float defNum) {
		CustomSingleNumPickDialog.Builder buidler = new CustomSingleNumPickDialog.Builder(this.getActivity());
		// items carries the minimum, the maximum and the unit as strings, in that order.
		buidler.setLimit(Integer.valueOf(items[0]), Integer.valueOf(items[1]));
		buidler.setFloat(false);
		// A number of "0" ("0 cm") or an empty number falls back to defNum. Otherwise the picker
		// opens on the value already shown.
		if(view.getText().toString().split(" ")[0].equals("0")){
			buidler.setDefualtNum(defNum);
		}else{
			String[] num=view.getText().toString().split(" ");
				if(num[0].equals("")){
					buidler.setDefualtNum(defNum);
				}else{
					// Shown text such as "172 cm" opens the picker at 172.
					buidler.setDefualtNum(Float.parseFloat(num[0]));
				}
		}
			
		buidler.setUnit(items[2]);
		buidler.setOnChangeNumListener(new CustomSingleNumPickDialog.OnChangeNumListener() {
			@Override
			public void onChange(Dialog dialog, float num) {
				// The picked value is truncated to an int, e.g. 172.6 becomes "172 cm", and the
				// tag receives the same int.
				view.setText((int)num + " " + items[2]);				
				view.setTag((int)num);
			}
		});
		buidler.create().show();
	}

	public void showItemsDialog(final View view, final String[] items) {
		final android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the picked row, so 0 gives 男 and 1 gives 女. These are the
				// same codes praseHealthRecrod sets and submitHealth posts.
				tvGender.setText(which == 0 ? "男" : "女");
				tvGender.setTag(which);
			}
		};
		SingleInputItemWindow window = new SingleInputItemWindow(getContext(), items, "性别", 0,
				R.drawable.check_style_0_b, R.drawable.check_style_0_a);
		window.setOutTouchCancel(true);
		window.setOnItemClick(listener);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	public void showSetTimeDialog() {
		CustomDatePickDialog.Builder builder = new CustomDatePickDialog.Builder(this.getActivity());
		builder.setDefaultTime(Calendar.getInstance());
		builder.setOnTimeChangeListener(this);
		// The picker defaults to today, then moves to the birthday already shown if it parses as
		// yyyy-MM-dd; if parsing fails, the error is printed and today is kept.
		Calendar cal = Calendar.getInstance();
		try {
			String time = this.tvBirthday.getText().toString();
			if (!TextUtils.isEmpty(time)) {
				cal.setTimeInMillis(TimeUtil.getUTC(time, "yyyy-MM-dd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.setDefaultTime(cal);
		// Years range from 1920 to the current year; Date.getYear counts from 1900, so adding 1900
		// gives the calendar year.
		builder.setLimitTime(1920, new Date().getYear() + 1900);
		builder.create().show();
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onChange(Dialog dialog, int year, int month, int day) {
		// The date is built without zero padding, e.g. year 1990, month 3, day 5 gives "1990-3-5",
		// which compareDate still parses with its yyyy-MM-dd pattern.
		String time = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
		// A date later than now is rejected with a toast, and the birthday already shown stays.
		if (compareDate(time)) {
			showToast(getResources().getString(R.string.datePick_overtime));
		} else {
			this.tvBirthday.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day)
					.toString());
		}

	}

	/**
	 * 时间比较
	 * 
	 * @param t2
	 *            目标时间
	 * @return true 如果目标时间在当前时间之后，反之false
	 */
	private boolean compareDate(final String t2) {
		// The parsed date falls at local midnight, so today's date is not after now and is
		// accepted.
		boolean flag = false;
		final Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(t2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (d.after(nowDate)) {
			flag = true;
		}
		return flag;
	}

}
