package com.privano.ch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.dialog.CustomSingleNumPickDialog;
import com.privano.ch.mode.QuestionItemInfo;

import java.util.List;

/**
 * Number question view (itemType 4, such as height and weight). The number is picked with
 * CustomSingleNumPickDialog; the first item's label, if any, is shown as the unit. The answer
 * value is the whole number as text, e.g. "170".
 */
public class AssessNumContentView extends AssessLineContentView implements View.OnClickListener {

	/** 可选范围 */
	private static final int MIN_NUM = 1;
	private static final int MAX_NUM = 300;
	/** 无答案时对话框的初始值 */
	private static final float DEFAULT_NUM = 100;

	private String unit = "";

	public AssessNumContentView(Context context, AssessQuestionFragment main) {
		super(context, main);
	}

	@Override
	protected void setUp(View view) {
		List<QuestionItemInfo> qItems = mInfo.itemList;
		if (qItems != null && !qItems.isEmpty() && qItems.get(0).item != null) {
			unit = qItems.get(0).item;
		}
		((TextView) view.findViewById(R.id.tv_label)).setText(unit);

		// Picked only through the dialog, not typed.
		tvValue.setKeyListener(null);
		tvValue.setFocusable(false);
		tvValue.setOnClickListener(this);
		view.findViewById(R.id.btn_set_value).setOnClickListener(this);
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
}
