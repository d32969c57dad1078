package com.privano.ch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.mode.QuestionInfo;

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
}
