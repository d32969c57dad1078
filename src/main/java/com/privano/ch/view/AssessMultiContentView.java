package com.privano.ch.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

import java.util.List;

import org.chenai.util.Util;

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
			createItemAction(layoutCheck, i);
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

	private void createItemAction(LinearLayout root, int index) {
		TextView tv = new TextView(getContext());
		tv.setText(qItems.get(index).item);
		tv.setTextColor(Color.BLACK);
		tv.setTag(false);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// The view id is the item index.
		tv.setId(index);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_style_1_a, 0);
		tv.setOnClickListener(this);
		if (index == 0) {// 第一个
			tv.setBackgroundResource(R.drawable.button_white_up);
		} else if (index == (qItems.size() - 1)) {// 最后一个
			tv.setBackgroundResource(R.drawable.button_white_buttom);
		} else {// 中间的
			tv.setBackgroundResource(R.drawable.button_white_center);
		}
		int pading = Util.dipToPx(getContext(), 50);
		tv.setPadding(pading / 3, 0, pading / 3, 0);
		root.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, pading);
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
