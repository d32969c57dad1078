package com.privano.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Card flip between two views that share a container: the container turns a quarter about its
 * vertical axis, the views swap, and it turns back.
 */
public class RotateAnimUtil {

	private static final long HALF_DURATION = 300;

	/**
	 * Flips container so that second shows (showSecond true) or first shows (false); the view
	 * that is not shown becomes GONE.
	 */
	public static void startAnim(final ViewGroup container, final View first, final View second, final boolean showSecond) {
		container.animate().cancel();
		container.setRotationY(0);
		container.animate().rotationY(90).setDuration(HALF_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				first.setVisibility(showSecond ? View.GONE : View.VISIBLE);
				second.setVisibility(showSecond ? View.VISIBLE : View.GONE);
				container.setRotationY(-90);
				container.animate().rotationY(0).setDuration(HALF_DURATION);
			}
		});
	}
}
