package com.privano.ch.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

import java.util.List;


/**
 * Multiple-choice question view (itemType 3 and 6). The answer value is the chosen items' values
 * joined with ",", in item order. mInfo.tie is the index of the exclusive item (such as "none"),
 * or -1: choosing it clears the other items, and choosing another item clears it.
 */
public class AssessMultiContentView extends AssessBaseContentView implements View.OnClickListener {

	private LinearLayout layoutCheck;
	private TextView tvName;
	private QuestionInfo mInfo;
	private String value;
	private List<QuestionItemInfo> qItems;

	public AssessMultiContentView(Context context, AssessQuestionFragment main) {
		super(context, main);
	}

	@Override
	public void setQuestion(QuestionInfo mInfo) {
		this.mInfo = mInfo;
		this.qItems = mInfo.itemList;
	}

	@Override
	public void init() {
		View mRootView = LayoutInflater.from(getContext()).inflate(R.layout.item_quetion_select, this, true);
		tvName = (TextView) mRootView.findViewById(R.id.tv_qestion_name);
		tvName.setText(mInfo.con);
		((TextView) mRootView.findViewById(R.id.tv_qestion_help)).setText(mInfo.help);
		((TextView) mRootView.findViewById(R.id.tv_qestion_decs)).setText("多选");

		layoutCheck = (LinearLayout) mRootView.findViewById(R.id.layout_items);
		for (int i = 0; i < qItems.size(); i++) {
			addItemRow(layoutCheck, qItems, i, this);
		}
		setDefualtValue();
	}

	/** Checks the items whose values appear in the "value" field of value. */
	private void setDefualtValue() {
		String values = savedAnswer(value);
		if (TextUtils.isEmpty(values)) {
			return;
		}
		for (String v : values.split(",")) {
			for (int i = 0; i < qItems.size(); i++) {
				if (v.equals(qItems.get(i).value)) {
					checkItem(i, true);
					getMain().setCanJump(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int position = v.getId();
		boolean check = !isCheckItem(position);
		if (check) {
			if (position == mInfo.tie) {
				// 选了排他项: 清除其它项
				for (int i = 0; i < qItems.size(); i++) {
					if (i != position) {
						checkItem(i, false);
					}
				}
			} else if (mInfo.tie >= 0 && mInfo.tie < qItems.size()) {
				checkItem(mInfo.tie, false);
			}
			getMain().setCanJump(false);
		}
		checkItem(position, check);
	}

	private boolean isCheckItem(int position) {
		return (Boolean) layoutCheck.getChildAt(position).getTag();
	}

	private void checkItem(int position, boolean b) {
		TextView tv = (TextView) layoutCheck.getChildAt(position);
		tv.setTag(b);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, b ? R.drawable.check_style_1_b : R.drawable.check_style_1_a, 0);
	}

	/** Index of the first checked item, or -1. */
	private int firstChecked() {
		for (int i = 0; i < qItems.size(); i++) {
			if (isCheckItem(i)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getValue() {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < qItems.size(); i++) {
			if (isCheckItem(i)) {
				if (values.length() > 0) {
					values.append(",");
				}
				values.append(qItems.get(i).value);
			}
		}
		return answerJson(mInfo, values.toString());
	}

	@Override
	public int getNextIndex() {
		// The first checked item's jump; unanswered: goTo when optional, -2 when required.
		int index = firstChecked();
		return index >= 0 ? qItems.get(index).jump : unansweredNext(mInfo);
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}
}
