package com.privano.ch.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;

/**
 * Question answered on one line (layout item_quetion_input): the answer value is the trimmed text
 * of tv_value. An answered question goes to the first item's jump, or to the question's goTo when
 * it has no items. Subclasses set up tv_value and the label in setUp.
 */
abstract class AssessLineContentView extends AssessBaseContentView {

	protected QuestionInfo mInfo;
	protected TextView tvValue;
	private String value;

	AssessLineContentView(Context context, AssessQuestionFragment main) {
		super(context, main);
	}

	@Override
	public void setQuestion(QuestionInfo info) {
		mInfo = info;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void init() {
		View view = View.inflate(getContext(), R.layout.item_quetion_input, this);
		((TextView) view.findViewById(R.id.tv_qestion_name)).setText(mInfo.con);
		((TextView) view.findViewById(R.id.tv_qestion_help)).setText(mInfo.help);
		view.findViewById(R.id.tv_qestion_decs).setVisibility(View.GONE);
		tvValue = (TextView) view.findViewById(R.id.tv_value);
		setUp(view);

		String answer = savedAnswer(value);
		if (!TextUtils.isEmpty(answer)) {
			tvValue.setText(answer);
			getMain().setCanJump(false);
		}
	}

	/** Sets up tv_value and the label (tv_label) of the inflated view, before the earlier answer is shown. */
	protected abstract void setUp(View view);

	private String answer() {
		return tvValue.getText().toString().trim();
	}

	@Override
	public String getValue() {
		return answerJson(mInfo, answer());
	}

	@Override
	public int getNextIndex() {
		if (!TextUtils.isEmpty(answer())) {
			return mInfo.itemList.isEmpty() ? mInfo.goTo : mInfo.itemList.get(0).jump;
		}
		return unansweredNext(mInfo);
	}
}
