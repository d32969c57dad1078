/*
 * A free-text question built on AssessLineContentView. setUp hides the label, keeps tv_value to
 * one line and listens to its edits. Any edit that leaves non-blank text calls
 * getMain().setCanJump(false), and clearing the text back to blank does not undo that call.
 */
package com.privano.ch.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.privano.ch.R;
import com.privano.ch.assess.AssessQuestionFragment;

/**
 * Free-text question view (itemType 5): one line typed into tv_value. The answer value is the
 * trimmed text.
 */
public class AssessInputContentView extends AssessLineContentView implements TextWatcher {

	public AssessInputContentView(Context context, AssessQuestionFragment main) {
		super(context, main);
	}

	@Override
	protected void setUp(View view) {
		view.findViewById(R.id.tv_label).setVisibility(View.GONE);
		tvValue.setSingleLine(true);
		tvValue.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed, so spaces alone do not count as an answer; this matches the trimmed
		// value that getValue reports.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			getMain().setCanJump(false);
		}
	}
}
