/*
 * Base for the app's screen fragments: subclasses set mRoot in onCreateView, and the helpers route
 * navigation, toasts, a progress dialog and keyboard closing through the host activity.
 */
package com.privano.ch;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;

import com.privano.ch.common.CommonActivity;
import com.privano.ch.dialog.CustomProgressDialog;
import com.privano.ch.util.UITool;
import com.privano.ch.widget.TitleBarView;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 所有界面Fragment的基类：根视图、上下文、跳转、提示、加载框
 */
public class BaseFragment extends Fragment {
	/** c:onCreateView中生成的根视图 */
	protected View mRoot;
	/** c:所在的Activity，onAttach时设置 */
	protected Context mContext;
	private CustomProgressDialog mProDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set on attach and never cleared, so showToast, getApplicationContext and
		// closeInputMethodManager need the fragment to have been attached once.
		mContext = activity;
	}

	public View findViewById(int id) {
		// Throws NullPointerException until the subclass has set mRoot.
		return mRoot.findViewById(id);
	}

	public Context getApplicationContext() {
		return mContext.getApplicationContext();
	}

	/**
	 * Unlike mContext, this is null while the fragment is detached.
	 */
	public Context getContext() {
		return getActivity();
	}

	/**
	 * c:设置标题栏文字
	 */
	public void setTitle(String title, TitleBarView bar) {
		bar.setTitle(title);
	}

	/**
	 * c:禁止滑动打开侧边菜单
	 */
	public void setMenuNone() {
		Activity act = getActivity();
		// Hosts that are not a SlidingFragmentActivity are left unchanged.
		if (act instanceof SlidingFragmentActivity) {
			((SlidingFragmentActivity) act).getSlidingMenu().setTouchModeAbove(2);
		}
	}

	public void toFragment(Fragment frag, boolean canBack) {
		toFragment(frag, canBack, false);
	}

	/**
	 * c:通过所在Activity跳转
	 * 
	 * @param canBack
	 *            c:是否可以返回到当前界面
	 * @param anim
	 *            c:是否采用右进左出的动画
	 */
	public void toFragment(Fragment frag, boolean canBack, boolean anim) {
		Activity act = getActivity();
		// Only CommonActivity and ActivityFragmentable hosts switch screens; any other host, or
		// none, makes the call do nothing.
		if (act instanceof CommonActivity) {
			((CommonActivity) act).toFragment(frag, canBack, anim);
		} else if (act instanceof ActivityFragmentable) {
			((ActivityFragmentable) act).toFragment(frag, canBack, anim);
		}
	}

	public void showToast(String msg) {
		BaseActivity.makeToast(mContext, msg).show();
	}

	public void showProDialog(String msg) {
		// Without a host activity there is no window for the dialog, so the call is skipped.
		if (getActivity() == null) {
			return;
		}
		mProDialog = CustomProgressDialog.show(getActivity(), mProDialog, msg);
	}

	public void cancelProDialog() {
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
	}

	public boolean isProShowing() {
		return mProDialog != null && mProDialog.isShowing();
	}

	/**
	 * c:关闭软键盘
	 */
	public void closeInputMethodManager(IBinder token) {
		UITool.closeInputMethodManager(mContext, token);
	}

	/**
	 * c:返回键处理
	 * 
	 * @return true 已处理；false 交给Activity处理
	 */
	public boolean onBackPress() {
		// The default leaves the back key to the activity; FragmentMrg.onKeyBack asks the fragment
		// shown in frame_center.
		return false;
	}
}
