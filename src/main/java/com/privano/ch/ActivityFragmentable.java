package com.privano.ch;

import android.support.v4.app.Fragment;

public interface ActivityFragmentable {
	/**
	 * 
	 * 描述：跳转到下一个页面
	 * <br>@param fragment 下一个Fragment
	 * <br>@param isFinAll 是否关闭当前所有的
	 * <br>@param isFinCurrent 是否关闭当前窗口
	 */
	public void toFragment(Fragment fragment, boolean isFinAll, boolean isFinCurrent);
	
	public void showProgressDialog(String info);
	
	public void closeProgressDialog();

}
