/*
 * A focusable popup that shows the hospital-detail layout, sized to its content with a transparent
 * background, and closes 100 ms after its close button is tapped.
 */
package com.privano.ch.order;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privano.ch.R;

public class HospitalDetailWindow extends PopupWindow implements View.OnClickListener {
	private View root;

	/**
	 * 医院详情弹窗
	 */
	public HospitalDetailWindow(Context context) {
		super(context);
		this.root = View.inflate(context, R.layout.window_hospital_detail, null);
		setContentView(root);
		init(root);
		// Fully transparent, so only the layout's own drawing is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(R.style.PopupAnimation);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void init(View root) {
		View btn_close = root.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			// The Handler posts to the current thread's looper, so dismiss runs 100 ms after the
			// click handler returns.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 100);
			break;
		}
	}
}
