package com.privano.ch.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;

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
}
