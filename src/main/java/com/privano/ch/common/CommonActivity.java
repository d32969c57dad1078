package com.privano.ch.common;

import android.support.v4.app.Fragment;

import com.privano.ch.widget.TitleBarView;

/**
 * c:主界面Activity提供给Fragment的跳转接口
 */
public interface CommonActivity {

	/**
	 * @param canBack
	 *            c:当前界面是否保留，可返回
	 */
	public void toFragment(Fragment fragment, boolean canBack);

	/**
	 * @param canBack
	 *            c:当前界面是否保留，可返回
	 * @param anim
	 *            c:是否采用右进左出的动画效果
	 */
	public void toFragment(Fragment fragment, boolean canBack, boolean anim);

	public TitleBarView getTitleBar();
}
