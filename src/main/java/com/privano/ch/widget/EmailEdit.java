/*
 * A single-line text field that asks the keyboard for the e-mail address variant of plain text
 * input, set up in the constructor.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 邮箱输入框: a single-line EditText with the e-mail keyboard.
 */
public class EmailEdit extends EditText {

	public EmailEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
}
