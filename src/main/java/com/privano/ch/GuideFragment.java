/*
 * Shows a swipeable five-image introduction with a page indicator and a start button that appears
 * only on the last page, and reports the first run to the server. onCreateView inflates the layout
 * and calls init, which starts the step service, logs an analytics event, builds the pages and
 * indicator, and sends the first-run request. The reply comes back through onSussece under request
 * id 1, and onDestroyView drops the page views.
 */
package com.privano.ch;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.pedometer.StepService;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.visitor.VisitorUnassessFragment;
import com.privano.ch.widget.PageControlView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnHttpListener {

	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private Button btnStart;
	private PageControlView vIndicator;

	public static GuideFragment newInstance() {
		GuideFragment f=new GuideFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot=inflater.inflate(R.layout.fragment_guide, container, false);
		// init looks up views in the inflated layout, so it has to follow the inflate.
		init();
		((WojkAndroidActivity)getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return mRoot;
	}

	private void init() {
		getActivity().startService(new Intent(getApplicationContext(), StepService.class));
		MobclickAgent.onEvent(mContext, "001-FirstUsing");
		vIndicator=(PageControlView) findViewById(R.id.pageindicator);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// Pages appear in the order they are added here: x2, x3, x4, x1, x5. onPageSelected relies
		// on there being five, so that index 4 is the last page.
		mViews = new ArrayList<View>();
		ImageView iv=new ImageView(getApplicationContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.x2);
		mViews.add(iv);
		iv=new ImageView(getApplicationContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.x3);
		mViews.add(iv);
		iv=new ImageView(getApplicationContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.x4);
		mViews.add(iv);
		iv=new ImageView(getApplicationContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.x1);
		mViews.add(iv);
		iv=new ImageView(getApplicationContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.x5);
		mViews.add(iv);
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);

		mViewPager.setAdapter(new PagerAdapter());
		// The indicator gets one dot per page and starts with position 0 marked, matching the
		// pager's first page before any change event arrives.
		vIndicator.init(mViews.size(), R.drawable.tendencypoit1, R.drawable.tendencypoit3);
		vIndicator.generatePageControl(0);
		mViewPager.setOnPageChangeListener(this);
		requestFirstRunning();
	}
	
	private void requestFirstRunning(){
		// If reading the package or channel data throws, the string stays empty and the request is
		// still sent with it.
		String apkVesion="";
		try {
			PackageInfo packinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String version=packinfo.versionName;
			ApplicationInfo appInfo=getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			String qudao=String.valueOf(appInfo.metaData.getInt("UMENG_CHANNEL"));
			// For versionName 1.2 and channel meta-data 5 this gives myly-a-v1.2-W5.
			apkVesion=String.format("myly-a-v%s-W%s", version,qudao);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PrivanoHttp http=new PrivanoHttp(getApplicationContext(), UrlMrg.FIRST_RUNN);
		http.setPostValueForKey("packageName", apkVesion);
		// Id 1 ties the reply to the case 1 branch in onSussece.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onDestroyView() {
		// Releases the page views and the pager's children before the base class tears down the
		// view; the fields are null afterwards, so nothing may use them past this point.
		mViews.clear();
		mViews=null;
		mViewPager.removeAllViews();
		mViewPager=null;
		super.onDestroyView();
	}

	@Override
	public boolean onBackPress() {
		((WojkAndroidActivity)getActivity()).tryExit();
		return true;
	}

	private class PagerAdapter extends PrivanoPageAdapter {
		@Override
		public View getView(int position) {
			// Position maps straight to the list index, so positions run from 0 to getCount()
			// minus 1.
			return mViews.get(position);
		}

		@Override
		public int getCount() {
			return mViews.size();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			ParamsConfig.IS_TEST_DATA=true;
			toFragment(VisitorUnassessFragment.newInstance(), false);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		vIndicator.generatePageControl(arg0);
		// With five pages, index 4 is the last one, so the start button shows only there and is
		// hidden again when the user swipes back.
		if (arg0 == 4) {
			btnStart.setVisibility(View.VISIBLE);
		} else {
			btnStart.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		switch (what) {
		case 1:
			parseFirst(data, fromCache);
			break;
		}
	}
	
	private void parseFirst(byte[] data, boolean fromCache){
		try {
			PrivanoPacket packet=PrivanoPacket.fromJsonString(data);
			// Result code 1 is logged as success and anything else as failure; a parse error is
			// caught and printed, so the screen is unaffected either way.
			if(packet.getResultCode()==1){
				System.out.println("成功...");
			}else{
				System.out.println("失败...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onFialed(int what, int error) {
		
	}
}
