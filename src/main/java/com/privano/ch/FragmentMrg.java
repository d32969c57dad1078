/*
 * Switches the fragment shown in frame_center of a FragmentActivity, keeping or clearing the back
 * stack, and passes back presses to the BaseFragment on screen.
 */
package com.privano.ch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * c:中间内容区(frame_center)的Fragment切换与返回
 */
public class FragmentMrg {

	/**
	 * c:切换中间内容
	 * 
	 * @param canBack
	 *            c:当前界面是否保留，可按返回回到当前界面；false时清空返回栈
	 * @param anim
	 *            c:是否采用右进左出的动画效果
	 */
	public static void toFragment(FragmentActivity activity, Fragment frag, boolean canBack, boolean anim) {
		FragmentManager mrg = activity.getSupportFragmentManager();
		if (!canBack && mrg.getBackStackEntryCount() > 0) {
			// With canBack false every back-stack entry is popped first, so the new screen becomes
			// the root and back cannot return to earlier ones.
			mrg.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// already shown (e.g. home once the stack is popped): replacing it with itself would empty the frame
		if (mrg.findFragmentById(R.id.frame_center) == frag) {
			return;
		}
		FragmentTransaction mTran = mrg.beginTransaction();
		if (anim) {
			mTran.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
		}
		// Every fragment gets the same tag, "frag".
		mTran.replace(R.id.frame_center, frag, "frag");
		if (canBack) {
			mTran.addToBackStack(null);
		}
		mTran.commitAllowingStateLoss();
		// Runs the commit now, so a following findFragmentById, such as the check above on the
		// next call, sees the new fragment.
		mrg.executePendingTransactions();
	}

	/**
	 * c:返回上一个界面
	 */
	public static void toBack(Fragment frag) {
		FragmentManager mrg = frag.getFragmentManager();
		if (mrg != null) {
			// popBackStack is asynchronous; a fragment that is not added to a manager makes this
			// do nothing.
			mrg.popBackStack();
		}
	}

	/**
	 * c:把返回键交给当前显示的Fragment处理
	 * 
	 * @return true 已处理
	 */
	public static boolean onKeyBack(FragmentActivity activity) {
		Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.frame_center);
		if (frag instanceof BaseFragment) {
			return ((BaseFragment) frag).onBackPress();
		}
		return false;
	}
}
