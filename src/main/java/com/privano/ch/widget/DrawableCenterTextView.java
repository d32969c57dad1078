/*
 * Keeps the text left-aligned and, at draw time, shifts the whole content right by half the space
 * left over by the widest text line and the left drawable.
 */
package com.privano.ch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose left drawable and text are centred together as one block.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textWidth = 0;
		for (String line : getText().toString().split("\n")) {
			textWidth = Math.max(textWidth, getPaint().measureText(line));
		}
		float bodyWidth = textWidth;
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		// For example, a 300px content width, 100px of text, a 24px drawable and 8px drawable
		// padding leave 168px, a shift of 84px; there is no shift when nothing is left.
		float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
		int save = canvas.save();
		if (space > 0) {
			canvas.translate(space / 2, 0);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
