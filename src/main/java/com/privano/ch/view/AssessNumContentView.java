package com.privano.ch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.dialog.CustomSingleNumPickDialog;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Number question view (itemType 4, such as height and weight). The number is picked with
 * CustomSingleNumPickDialog; the first item's label, if any, is shown as the unit. The answer
 * value is the whole number as text, e.g. "170".
 */
public class AssessNumContentView extends AssessBaseContentView implements View.OnClickListener {

	/** 可选范围 */
	private static final int MIN_NUM = 1;
	private static final int MAX_NUM = 300;
	/** 无答案时对话框的初始值 */
	private static final float DEFAULT_NUM = 100;

	public QuestionInfo mInfo;
	public String value;
	private List<QuestionItemInfo> qItems;
	private TextView tvValue;
	private String unit = "";

	public AssessNumContentView(Context context, AssessQuestionFragment main) {
		super(context, main);
	}

	@Override
	public void setQuestion(QuestionInfo info) {
		mInfo = info;
		qItems = mInfo.itemList;
	}

	@Override
	public void init() {
		View view = View.inflate(getContext(), R.layout.item_quetion_input, this);
		((TextView) view.findViewById(R.id.tv_qestion_name)).setText(mInfo.con);
		((TextView) view.findViewById(R.id.tv_qestion_help)).setText(mInfo.help);
		view.findViewById(R.id.tv_qestion_decs).setVisibility(View.GONE);
		if (qItems != null && !qItems.isEmpty() && qItems.get(0).item != null) {
			unit = qItems.get(0).item;
		}
		((TextView) view.findViewById(R.id.tv_label)).setText(unit);

		tvValue = (TextView) view.findViewById(R.id.tv_value);
		// Picked only through the dialog, not typed.
		tvValue.setKeyListener(null);
		tvValue.setFocusable(false);
		tvValue.setOnClickListener(this);
		view.findViewById(R.id.btn_set_value).setOnClickListener(this);

		if (!TextUtils.isEmpty(value)) {
			try {
				String num = new JSONObject(value).optString("value");
				if (!TextUtils.isEmpty(num)) {
					tvValue.setText(num);
					getMain().setCanJump(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		showNumDialog();
	}

	private void showNumDialog() {
		CustomSingleNumPickDialog.Builder builder = new CustomSingleNumPickDialog.Builder(getMain().getActivity());
		builder.setLimit(MIN_NUM, MAX_NUM);
		builder.setFloat(false);
		float defNum = DEFAULT_NUM;
		try {
			String text = tvValue.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				defNum = Float.parseFloat(text);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		builder.setDefualtNum(defNum);
		builder.setUnit(unit);
		builder.setOnChangeNumListener(new CustomSingleNumPickDialog.OnChangeNumListener() {
			@Override
			public void onChange(Dialog dialog, float num) {
				tvValue.setText(String.valueOf((int) num));
				getMain().setCanJump(false);
			}
		});
		builder.create().show();
	}

	@Override
	public String getValue() {
		String num = tvValue.getText().toString().trim();
		if (TextUtils.isEmpty(num)) {
			value = "";
			return value;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("qid", mInfo.vhQid);
			json.put("code", mInfo.showSeq);
			json.put("value", num);
			json.put("itemType", mInfo.itemType);
			value = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getNextIndex() {
		if (!TextUtils.isEmpty(tvValue.getText().toString().trim())) {
			// Answered: the first item's jump (the question's goTo when it has no items).
			return qItems.isEmpty() ? mInfo.goTo : qItems.get(0).jump;
		} else if (!mInfo.isNeed) {
			return mInfo.goTo;
		} else {
			return -2;
		}
	}
}
