/*
 * A date question in an assessment. setQuestion supplies the QuestionInfo and setValue can supply
 * a saved JSON answer; both must run before init, which builds the layout and shows any saved
 * date. The button opens a date picker, and onChange checks the chosen date, shows it in Chinese
 * date format and stores it as JSON. getValue rebuilds the JSON from the shown text, and
 * getNextIndex picks the next question from whether a date is set.
 */
package com.privano.ch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.dialog.CustomDatePickDialog;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.chenai.util.TimeUtil;
import org.json.JSONObject;

public class AssessDateContentView extends AssessBaseContentView implements CustomDatePickDialog.OnTimeChangeListener, View.OnClickListener{

	/**
	 * Read by init, onChange, getValue and getNextIndex, so init throws if setQuestion has not run
	 * first.
	 */
	public QuestionInfo mInfo;

	public AssessDateContentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AssessDateContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AssessDateContentView(Context context,AssessQuestionFragment main) {
		super(context,main);
	}
	
	/**
	 * JSON answer holding qid, code, value (yyyy-MM-dd) and itemType; written by setValue,
	 * onChange and getValue.
	 */
	public String value;
	@Override
	public void init() {
		View view = View.inflate(getContext().getApplicationContext(), R.layout.item_quetion_date, this);
		View button = view.findViewById(R.id.btn_set_value);
		button.setOnClickListener(this);
		tvTime = (TextView)view.findViewById(R.id.tv_value);
		tvName = (TextView)view.findViewById(R.id.tv_qestion_name);
		TextView tv_qestion_help = (TextView)view.findViewById(R.id.tv_qestion_help);
		tv_qestion_help.setText(mInfo.help);
		//必填标记
		boolean isNeed = mInfo.isNeed;
		//问题描述
		TextView tv_qestion_decs = (TextView)view.findViewById(R.id.tv_qestion_decs);
		tv_qestion_decs.setVisibility(View.GONE);
		//问题标题
		tvName.setText(mInfo.con);
		// A saved answer's yyyy-MM-dd date is shown as yyyy年MM月dd日; if the JSON or date is bad,
		// the error is printed and the field stays empty.
		if(!TextUtils.isEmpty(value)){
			try {
				JSONObject jsonObject = new JSONObject(value);
				tvTime.setText(TimeUtil.fomateTime("yyyy-MM-dd", "yyyy年MM月dd日", jsonObject.getString("value")));
				getMain().setCanJump(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}

	private void showHelpWindow() {
		QuestionHelpWindow questionHelpWindow = new QuestionHelpWindow(getContext(), mInfo.help);
		questionHelpWindow.showAsDropDown(tvName, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_qestion_name:
			showHelpWindow();
			break;

		case R.id.btn_set_value:
			showSetTimeDialog();
			break;
		default:
			break;
		}
		
	}
	
	private String timeChose;
	private String timeDate;
	public void showSetTimeDialog() {
		CustomDatePickDialog.Builder builder = new CustomDatePickDialog.Builder(getMain().getActivity());
		builder.setDefaultTime(Calendar.getInstance());
		builder.setOnTimeChangeListener(this);
		Calendar cal = Calendar.getInstance();

		try {
			timeChose = tvTime.getText().toString();
			if (!TextUtils.isEmpty(timeChose)) {
				timeDate = TimeUtil.fomateTime("yyyy年MM月dd日", "yyyy-MM-dd", timeChose);
				cal.setTimeInMillis(TimeUtil.getUTC(timeDate, "yyyy-MM-dd"));
			} else {
				// With no date shown, the picker opens at 1980-01-01.
				cal.setTimeInMillis(TimeUtil.getUTC("1980-01-01", "yyyy-MM-dd"));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Replaces the current-time default set above with the shown date or the 1980 fallback; if
		// parsing failed, cal still holds the current time.
		builder.setDefaultTime(cal);

		// getYear counts from 1900, so adding 1900 caps the picker at the current calendar year.
		builder.setLimitTime(1800, new Date().getYear() + 1900);
		builder.create().show();
	}
	@Override
	public void onChange(Dialog dialog,int year, int month, int day) {
			
		Calendar cal = Calendar.getInstance();
		// The picker's month is 1-based and Calendar's is 0-based, so March (3) becomes index 2.
		cal.set(year, month - 1, day);
		
		// The chosen day keeps the current time of day, so today passes and only later days are
		// refused.
		if(Calendar.getInstance().getTimeInMillis() < cal.getTimeInMillis()){
			Toast.makeText(getContext(), "亲，此处要选择过去的时间哦！", Toast.LENGTH_SHORT).show();
		}else{
			// Shown without zero padding, e.g. 2001年3月5日, while the stored value is padded to
			// 2001-03-05.
			tvTime.setText(new StringBuilder(String.valueOf(year)).append("年").append(month).append("月").append(day).append("日").toString());
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("qid", mInfo.vhQid);
				jsonObject.put("code", mInfo.showSeq);
				jsonObject.put("value", String.format("%d-%02d-%02d", year,month,day));
				jsonObject.put("itemType", mInfo.itemType);
				value = jsonObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			getMain().setCanJump(false);
		}
			
	}
	private TextView tvName;
	private TextView tvTime;
	@Override
	public String getValue() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("qid", mInfo.vhQid);
			jsonObject.put("code", mInfo.showSeq);
			// If the shown text cannot be converted, the exception is caught and the last stored
			// value is returned.
			jsonObject.put("value", TimeUtil.fomateTime("yyyy年MM月dd日", "yyyy-MM-dd", tvTime.getText().toString()));
			jsonObject.put("itemType", mInfo.itemType);
			value = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}
	
	private List<QuestionItemInfo> qItems;
	@Override
	public void setQuestion(QuestionInfo info) {
		mInfo = info;
		qItems = mInfo.itemList;
	}

	@Override
	public int getNextIndex() {
		if(!TextUtils.isEmpty(tvTime.getText().toString())){
			return qItems.get(0).jump;
		}else if(!mInfo.isNeed){
			return mInfo.goTo;
		}else{
			// -2 is returned only for a required question with no date.
			return -2;
		}
		
	}
}
