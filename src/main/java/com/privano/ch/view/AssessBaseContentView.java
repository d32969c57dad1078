package com.privano.ch.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privano.ch.R;

import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;

import java.util.List;

import org.chenai.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the question views that AssessQuestionFragment shows, one per question. The fragment
 * calls setQuestion and setValue, then init (which builds the view), and later reads getValue
 * and getNextIndex.
 * <ul>
 * <li>setValue receives an answer JSON; only its "value" field is read.</li>
 * <li>getValue returns "" while unanswered, else
 * {"qid":vhQid,"code":showSeq,"value":answer,"itemType":itemType}.</li>
 * <li>getNextIndex returns the showSeq to show next (0 or more), -1 to submit, or -2 when the
 * question is required and unanswered.</li>
 * </ul>
 * An answer given calls getMain().setCanJump(false).
 */
public abstract class AssessBaseContentView extends LinearLayout {

	private AssessQuestionFragment main;

	public AssessBaseContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public AssessBaseContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public AssessBaseContentView(Context context, AssessQuestionFragment main) {
		super(context);
		this.main = main;
		setOrientation(VERTICAL);
	}

	public AssessQuestionFragment getMain() {
		return main;
	}

	/** 创建界面 */
	public abstract void init();

	/** 设置问题 */
	public abstract void setQuestion(QuestionInfo info);

	/** 设置已有答案 */
	public abstract void setValue(String value);

	/** 答案 */
	public abstract String getValue();

	/** 下一题 */
	public abstract int getNextIndex();

	/** The answer JSON getValue gives for the answer text given; "" while it is empty. */
	protected static String answerJson(QuestionInfo info, String answer) {
		if (TextUtils.isEmpty(answer)) {
			return "";
		}
		try {
			JSONObject json = new JSONObject();
			json.put("qid", info.vhQid);
			json.put("code", info.showSeq);
			json.put("value", answer);
			json.put("itemType", info.itemType);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The "value" field of an answer JSON given to setValue; "" when there is none. */
	protected static String savedAnswer(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			return new JSONObject(value).optString("value");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** getNextIndex of an unanswered question: goTo when it is optional, -2 when it is required. */
	protected static int unansweredNext(QuestionInfo info) {
		return info.isNeed ? -2 : info.goTo;
	}

	/**
	 * Adds the row of item index to root, as the choice views show their items: the view id is the
	 * item index, and a tap goes to listener.
	 */
	protected void addItemRow(LinearLayout root, List<QuestionItemInfo> qItems, int index,
			View.OnClickListener listener) {
		QuestionItemInfo item = qItems.get(index);
		TextView tv = new TextView(getContext());
		tv.setText(item.item);
		tv.setTextColor(Color.BLACK);
		tv.setTag(false);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// The view id is the item index. onClick's default branch reads it back as the position,
		// so child order in layout_items must match qItems.
		tv.setId(index);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_style_1_a, 0);
		tv.setOnClickListener(listener);
		// With a single item, that item takes the top background.
		if (index == 0) {// 第一个
			tv.setBackgroundResource(R.drawable.button_white_up);
		} else if (index == (qItems.size() - 1)) {// 最后一个
			tv.setBackgroundResource(R.drawable.button_white_buttom);
		} else {// 中间的
			tv.setBackgroundResource(R.drawable.button_white_center);
		}

		// Rows are 50dp tall with one third of that as side padding. At density 2 this gives 100px
		// rows and 33px padding, after integer division.
		int pading = Util.dipToPx(getContext(), 50);
		tv.setPadding(pading / 3, 0, pading / 3, 0);
		root.addView(tv, LinearLayout.LayoutParams.MATCH_PARENT, pading);
	}
}
