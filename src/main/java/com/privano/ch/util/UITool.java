/*
 * Static helpers for EditText fields: a clear button shown as the right compound drawable only
 * while the field has text, an error shown together with focus, and opening or closing the soft
 * keyboard. The clear button works through two listeners: a TextWatcher adds or removes the
 * drawable, and a touch listener treats a finger lift over it as a tap that empties the field.
 */
package com.privano.ch.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入框相关的界面工具
 */
public class UITool {

	/**
	 * 有内容时右侧显示清除按钮, 点击清空
	 */
	public static void setEditWithClearButton(final EditText edit, int drawableRes) {
		final Drawable clear = edit.getResources().getDrawable(drawableRes);
		// The bounds must be set here because setCompoundDrawables, which showClear uses, draws
		// with the drawable's own bounds.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClear(edit, s.length() > 0 ? clear : null);
			}
		});
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable right = edit.getCompoundDrawables()[2];
				if (right != null && event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > edit.getWidth() - edit.getPaddingRight() - right.getBounds().width()) {
					edit.setText("");
					return true;
				}
				return false;
			}
		});
		// Sets the starting state, because the watcher reacts only to later changes.
		showClear(edit, edit.getText().length() > 0 ? clear : null);
	}

	private static void showClear(EditText edit, Drawable right) {
		Drawable[] ds = edit.getCompoundDrawables();
		edit.setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}

	/**
	 * 显示错误并获得焦点
	 */
	public static void showEditError(EditText edit, String error) {
		edit.setError(error);
		edit.requestFocus();
	}

	/**
	 * 自动弹出键盘
	 */
	public static void autoOpenInputMethod(final Context ctx, final EditText edit) {
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/**
	 * 关闭键盘
	 */
	public static void closeInputMethodManager(Context ctx, IBinder windowToken) {
		// The keyboard is hidden for whichever window the token belongs to, so the token can come
		// from any view in that window.
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}
}
