/*
 * Builds a full-width popup whose only content is a black 14sp TextView with the help text, set on
 * the bg_question_help background with 10dp padding; the height follows the text.
 */
package com.privano.ch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privano.ch.R;

import org.chenai.util.Util;

/**
 * 问题说明: a popup that shows a question's help text; a touch outside closes it.
 */
public class QuestionHelpWindow extends PopupWindow {

	public QuestionHelpWindow(Context context, String help) {
		super(context);
		TextView tv = new TextView(context);
		tv.setText(help);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(14);
		tv.setBackgroundResource(R.drawable.bg_question_help);
		int padding = Util.dip2px(context, 10);
		tv.setPadding(padding, padding, padding, padding);
		setContentView(tv);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The transparent background, together with the outside-touchable and focusable flags
		// below, lets a touch outside the popup close it while the text's own background stays
		// visible.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}
}
