/*
 * Hosts the app's main screen: a sliding menu with left and right drawer fragments around a
 * content area whose fragments are swapped through toFragment, which hands off to FragmentMrg and
 * then closes any open drawer. onCreate sets up sharing, analytics, a push broadcast receiver and
 * two image loaders, builds the menu, shows the guide or welcome fragment, then fires three
 * asynchronous requests whose replies come back to onSussece or onFialed keyed by request code 1,
 * 2 or 3. Push data, whether from the launch intent or from the receiver, is routed through jump,
 * which maps a numeric type to a target fragment, usually placed on top of a fresh index fragment.
 * A launch counter in the "setting" preferences drives a one-time rating prompt, and the static
 * isStart flag is true only between onResume and onPause.
 */
package com.privano.ch;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.privano.ch.assess.AssessFragment;
import com.privano.ch.common.CommonActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.index.LeftFragment;
import com.privano.ch.index.RightFragment;
import com.privano.ch.mode.PushInfo;
import com.privano.ch.more.WebFragment;
import com.privano.ch.news.NewsDetailFragment;
import com.privano.ch.pedometer.PedometerMainFragment;
import com.privano.ch.person.MyAppointFragment;
import com.privano.ch.person.MyAskFragment;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.user.WelcomeFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.http.KWAppDownloadListener;
import com.privano.http.KWDownLoadFileTask;
import com.privano.http.KWDownloadFileParams;
import com.privano.http.KWHttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

import org.chenai.util.NetStatusManager;
import org.chenai.util.Util;
import org.json.JSONObject;

/**
 * 整个APP的UI控制入口，如启动、首页、退出等。
 * 封装了侧滑导航条，主要的首页内容切换由fragment来实现，
 * 内容区的fragment切换通过 toFragment 完成。
 */
public class WojkAndroidActivity extends SlidingFragmentActivity implements View.OnClickListener, CommonActivity, OnHttpListener {
	/**
	 * Static FinalBitmap shared across the app; it is only assigned by initImgLoader during
	 * onCreate, so it stays null until the first onCreate has run.
	 */
	public static FinalBitmap IMG_LOADER;
	/**
	 * Holds the global ImageLoader singleton once onCreate has reinitialised it with this app's
	 * configuration.
	 */
	public static ImageLoader mImageLoader;
	/**
	 * APP是否启动
	 */
	public static boolean isStart = false;

	/**
	 * Uses the library's default cache location when Util.SDCardExists is false, otherwise
	 * ParamsConfig.IMG_CACHE_PATH; in both cases PNG is set as the compress format. Same choice as
	 * initImgLoader, but the loader is returned instead of stored in IMG_LOADER.
	 */
	public static FinalBitmap createImgLoader(Context cxt) {
		FinalBitmap imgload = null;
		if (!Util.SDCardExists()) {
			imgload = FinalBitmap.create(cxt);
		} else {
			imgload = FinalBitmap.create(cxt, ParamsConfig.IMG_CACHE_PATH);
		}
		//a:XUtils更新之后，需要手动设置
		imgload.configCompressFormat(Bitmap.CompressFormat.PNG);
		return imgload;
	}

	/**
	 * Created in init; selectHome, selectHomeIndex and parseHtmlUrl call into it without a null
	 * check, so they rely on init having run.
	 */
	private LeftFragment mLeftFragment; // 左边
	/**
	 * Also created in init; updateMemberList null-checks it before asking for the member list.
	 */
	private RightFragment mRightFragment; // 右边
	/*
	 * 当前的首页
	 */
	public IndexFragment mIndex;

	/**
	 * Order matters: the receiver is registered before any UI exists, setContentView comes before
	 * init because init attaches the sliding menu's behind views and drawer fragments, and push
	 * routing runs last so the fragments chosen by jump replace the guide or welcome fragment that
	 * init placed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//分享初始化操作
		ShareSDK.initSDK(this);
		KWHttpRequest.DEBUG = false;
		UrlMrg.checkHostAddr(this);
		// 友盟统计
		MobclickAgent.openActivityDurationTrack(false);
		/* 推送广播 */
		mReceiver = new MainReceiver();
		// MAIN_FILTER is static, so each onCreate adds the "dialog" action to the same filter
		// object that already holds the push-click action.
		MAIN_FILTER.addAction("dialog");
		// With PUSH_PERMISSION as the broadcast permission, only senders holding it reach
		// mReceiver; the registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, MAIN_FILTER, PUSH_PERMISSION, null);

		setContentView(R.layout.main);
		initImgLoader();
		KWHttpRequest.DEBUG = true;
		
		init();
		MobclickAgent.onError(this);
		// 1.5s之后检测评分
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initCheckGrade();
			}
		}, 1500);
		// Reinitialises the global ImageLoader singleton with this app's configuration and keeps
		// it in the static field.
		mImageLoader = createImgLoader(getApplicationContext(), mImageLoader);
		// 由推送启动时，跳转到对应页面
		PushInfo info = (PushInfo) getIntent().getSerializableExtra("push");
		// A launch from a push notification carries a serialized PushInfo under "push"; its
		// busi_type picks the target in jump and decs becomes the dialog message for types 6 and
		// 8.
		if (info != null) {
			jump(info.busi_type, info.id + "", info.url, info.title, null,info.decs);
		} else if (getIntent().getIntExtra("jump", 0) == 1) {
			// a push's page (RemindDialogActivity, type 6), opened as type 7 opens its url
			jump(7, null, getIntent().getStringExtra("web"), null, null, null);
		}

	}

	/**
	 * Takes the library singleton and destroys it first when already initialised, so the fresh
	 * configuration is applied on every call, including when onCreate runs a second time.
	 */
	public static ImageLoader createImgLoader(Context context, ImageLoader imageLoader) {
		imageLoader = ImageLoader.getInstance();

		if (imageLoader.isInited())
			imageLoader.destroy();
		imageLoader.init(initImageLoaderConfig(context));
		return imageLoader;
	}

	/**
	 * Placeholder default_head2 is used while loading, for empty URIs and on failure; images are
	 * cached in memory and on disc, loaded by 3 threads below normal priority, newest request
	 * first (LIFO), with the disc cache capped at 500 files named by MD5.
	 */
	private static ImageLoaderConfiguration initImageLoaderConfig(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head2) 
				.showImageForEmptyUri(R.drawable.default_head2) 
				.showImageOnFail(R.drawable.default_head2) 
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.build(); 
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2) 
				.threadPoolSize(3)
				.memoryCacheSize(getMemoryCacheSize(context)) 
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) 
				.discCacheFileCount(500) 
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build(); 
		return config;
	}

	/**
	 * Example: a memory class of 64 gives 64 / 8 = 8, then 8 * 1024 * 1024 = 8 MB; integer
	 * division comes first, so a class of 20 yields 2 MB. Before Eclair a fixed 2 MB is used.
	 */
	private static int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			memoryCacheSize = (memClass / 8) * 1024 * 1024; // 1/8 of app memory limit
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with PushManager.activityStoped in onStop.
		PushManager.activityStarted(this);
	}

	// 开启推送
	public void startPush() {
		// The push service is restarted before startWork binds with the API-key login type.
		PushConstants.restartPushService(this);
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "YOUR_BAIDU_PUSH_API_KEY");
	}

	/**
	 * Same SD-card choice as createImgLoader(Context), but stores the result in the static
	 * IMG_LOADER using the application context.
	 */
	private void initImgLoader() {
		if (!Util.SDCardExists()) {
			IMG_LOADER = FinalBitmap.create(this.getApplicationContext());
		} else {
			IMG_LOADER = FinalBitmap.create(this.getApplicationContext(), ParamsConfig.IMG_CACHE_PATH);
		}
		IMG_LOADER.configCompressFormat(Bitmap.CompressFormat.PNG);
	}

	/**
	 * Left empty, so any setTitle call on this activity leaves the window title unchanged.
	 */
	@Override
	public void setTitle(CharSequence title) {

	}

	/**
	 * Sets the menu to LEFT_RIGHT with a shadow on each side: the left drawer comes from
	 * setBehindContentView and the right from setSecondaryMenu. Both are then filled with
	 * fragments in a single transaction before the first content fragment is shown.
	 */
	private void init() {
		// set the Behind View
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		setBehindContentView(R.layout.frame_left);

		getSlidingMenu().setSecondaryMenu(R.layout.frame_right);
		// c:设置渐变
		getSlidingMenu().setFadeDegree(0.35f);
		// c:设置阴影,dimens.xml
		getSlidingMenu().setShadowWidth(Util.dip2px(getApplicationContext(), 100));
		// Called after the 100dp setShadowWidth above, so this value wins and the shadow ends up
		// as wide as slidingmenu_offset.
		getSlidingMenu().setShadowWidthRes(R.dimen.slidingmenu_offset);
		// c:设置偏移量
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// set the Behind View
		mLeftFragment = new LeftFragment();
		transaction.replace(R.id.frame_left, mLeftFragment);

		mRightFragment = new RightFragment();
		transaction.replace(R.id.frame_right, mRightFragment);
		transaction.commit();
		//	 c:第一次进入到指南界面，否则到欢迎界面
		if(Util.checkFirst(getApplicationContext(), "first")){
			toFragment(GuideFragment.newInstance(), false);
		}else{
			WelcomeFragment frag = WelcomeFragment.newInstance();
			toFragment(frag,false);
		}
		//初始化的时候首先检测HTML和评估的页面内容
		requestWebUrl();
		// Codes 1 (HTML_URL), 2 (assess count) and 3 (update check) are the values onSussece
		// switches on; each call returns at once and its reply arrives later.
		requestAssess();
		toUpdate();
	}

	private void toUpdate(){
		// Update check uses request code 3; its reply is handled by showUpdateAppDialog or
		// PrivanoHttpErrorControl.
		PrivanoHttp http=new PrivanoHttp(getApplicationContext(), UrlMrg.MORE_UPDATE_APP);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}
	
	public void selectHome() {
		mLeftFragment.selectHome();
	}

	public void selectHomeIndex() {
		mLeftFragment.selectNull();
	}

	private void requestAssess() {
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ASSESS_NUM);
		// Posts type "2" with the assess-number request; the reply is parsed by parseAssess.
		http.setPostValueForKey("type", "2");
		http.setOnHttpListener(2, WojkAndroidActivity.this);
		http.startAsynchronous();
	}
	private void requestWebUrl(){
		PrivanoHttp comHttp = new PrivanoHttp(getApplicationContext(), UrlMrg.HTML_URL);
		 comHttp.setOnHttpListener(1, WojkAndroidActivity.this);
		 comHttp.startAsynchronous();
	}

	/**
	 * Unlike the no-argument overload, the caller decides canBack and the login fragment's back
	 * button is left at its default.
	 */
	public void toLoginFragment(boolean canBack) {
		LoginFragment frag = LoginFragment.newInstance();
		frag.setLancher(true);
		toFragment(frag, canBack);
	}

	/**
	 * c:首页是否可见
	 * @return
	 */
	public boolean isIndexFragment() {
		// mIndex stays null until toIndexFragment or getIndexFragment assigns it, so this returns
		// false before then.
		return (mIndex == null) ? false : mIndex.isVisible();
	}

	/**
	 * Each call builds a new IndexFragment and replaces mIndex, so earlier references no longer
	 * match the visible page; the right drawer's member list is refreshed afterwards.
	 */
	public void toIndexFragment() {
		mIndex = IndexFragment.newInstance();
		toFragment(mIndex, false);
		updateMemberList();
	}

	public void toLoginFragment() {
		LoginFragment login = LoginFragment.newInstance();

		login.setShowBack(false);
		login.setLancher(true);
		toFragment(login, false);
	}

	/**
	 * Creates the fragment lazily but does not show it; showing still needs toFragment.
	 */
	public IndexFragment getIndexFragment() {
		if (mIndex == null) {
			mIndex = IndexFragment.newInstance();
		}
		return mIndex;
	}

	/**
	 * c:先跳转到首页，再跳转到目标界面
	 * 
	 * @param frag
	 * @param anim
	 */
	public final void toFragmentAfterIndex(Fragment frag, boolean anim) {
		// The index is placed with canBack false, then the target with canBack true, so per
		// toFragment's parameter the index is kept as the content beneath the target.
		toIndexFragment();
		toFragment(frag, true, anim);
	}

	@Override
	public final void toFragment(Fragment fragment, boolean canBack) {
		this.toFragment(fragment, canBack, false);
	}

	/**
	 * a:调用这个来跳转
	 * 
	 * @param frag
	 * @param canBack
	 *            c:上一个 的内容是否保留（覆盖模式）
	 * @param anim
	 *            c:是否采用右进左出的动画效果
	 */
	@Override
	public final void toFragment(Fragment frag, boolean canBack, boolean anim) {
		// Drawers are closed after the switch because a fragment behind an open drawer does not
		// respond.
		FragmentMrg.toFragment(this, frag, canBack, anim);
		//切换界面的时候 ，如果是抽屉打开状态 则需要关闭，不然 该界面不起作用
		closeRight();
		closeLeft();
	}

	public void postToRightAnim(FragmentTransaction mTran) {
		// Slide used for forward navigation: new content enters with push_left_in while the old
		// leaves with push_left_out.
		mTran.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void postToLeftAnim(FragmentTransaction mTran) {
		// Mirror of postToRightAnim, using the push_right pair.
		mTran.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// isStart is true only while the activity is resumed; onPause sets it back to false.
		isStart = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isStart = false;
	}

	/**
	 * 获取顶部状态栏的高度
	 * @param hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// rect.top of the visible display frame is the height of the status bar above the window;
		// for example, a 25-pixel bar gives 25. It is saved as "top_height" in "setting" each time
		// focus is gained.
		if (hasFocus) {
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			int topBarHeight = rect.top;
			SharedPreferences sp = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
			sp.edit().putInt("top_height", topBarHeight).commit();
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Finishes the activity and then kills its own process; System.exit is only reached if
	 * killProcess returns.
	 */
	private void eixt() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Counts back presses inside the one-second exit window; reset to 0 by the Timer in tryExit.
	 */
	private int exitCount = 0;

	public void tryExit() {
		// Post-increment: the first press reads 0, shows the toast and starts the timer; a second
		// press within 1000 ms reads 1 and exits. After the timer runs, the next press counts as a
		// first press again.
		if (exitCount++ > 0) {
			eixt();
		} else {
			Toast.makeText(this, "再按一次“返回”退出", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					exitCount = 0;
				}
			}, 1000);
		}
	}

	public void closeRight() {

		// toggle closes whichever side is open, so each close method checks its own side first.
		if (getSlidingMenu().isSecondaryMenuShowing()) {
			getSlidingMenu().toggle();
		}
	}

	public void closeLeft() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().toggle();
		}
	}

	@Override
	public void onBackPressed() {
		// FragmentMrg.onKeyBack returns true when it handled the back press itself; only otherwise
		// does the default behaviour run.
		if (FragmentMrg.onKeyBack(this)) {
			return;
		}
		super.onBackPressed();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the left menu is open replaces the content with a new IndexFragment, keeps
		// the left menu shown and counts toward the double-press exit; the key event is still
		// passed to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (getSlidingMenu().isMenuShowing())) {
			toFragment(IndexFragment.newInstance(), false);
			showLeftView();
			tryExit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PushManager.activityStoped(this);
		// Both drawers are closed whenever the activity leaves the screen.
		closeLeft();
		closeRight();
	}

	public void showLeftView() {
		getSlidingMenu().showMenu();
	}

	public void showRightView() {
		getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * 群组中成员的列表
	 */
	public void updateMemberList() {
		//动态更改成员列表
		if (mRightFragment != null){
			// Asks the right drawer to reload its member list; called after every toIndexFragment.
			mRightFragment.requestMembersList();
		}
	}

	/**
	 * 跳转的类型为0 1 2 3 6 7 8 9 10 11 12
	 * id---跳转资讯详情(9)时使用
	 * title、url---跳转网页(7)时使用
	 * pushMsg-----消息的内容，类型6、8时在对话框中显示
	 */
	public void jump(int jumpType, String id, String url, String title, String jobDetailType, String pushMsg) {
		// Types 1 to 3, 7, 9, 10, 11 and 12 open their page on top of a fresh index page via
		// toFragmentAfterIndex. Types 0, 6 and 8 show only the index, and 6 and 8 also show
		// pushMsg in a dialog titled title. Any other type does nothing.
		Log.i("jumpType", "jumpType=" + jumpType+"---title="+title+"---msg=="+pushMsg);
		MyAskFragment fragment;
		switch (jumpType) {
		case 0:
			toIndexFragment();
			break;
		case 1:
		case 2:
		case 3:
			fragment = MyAskFragment.newInstance();
			toFragmentAfterIndex(fragment, false);
			break;
		case 6:
			toIndexFragment();
			// The dialog is shown over the activity window, so it stays up on top of the new index
			// fragment.
			CustomDialog.Builder buidler = new CustomDialog.Builder(this);

			buidler.setMessage(pushMsg);
			buidler.setTitle(title);
			buidler.setNegativeButton("我知道了", null);
			buidler.create().show();
			break;
		case 7:
			// title and url are passed straight to the web fragment; id and pushMsg are not used
			// by this type.
			WebFragment f = WebFragment.newInstance(title, url);
			toFragmentAfterIndex(f, false);
			break;
		case 8:
			
			toIndexFragment();
			CustomDialog.Builder buidler_eight = new CustomDialog.Builder(this);

			buidler_eight.setMessage(pushMsg);
			buidler_eight.setTitle(title);
			buidler_eight.setNegativeButton("我知道了", null);
			buidler_eight.create().show();
			break;
		case 9:
			// Only the id argument is used here.
			NewsDetailFragment frg = NewsDetailFragment.newInstance(id);
			toFragmentAfterIndex(frg, false);
			Log.i("pushMsg", "case 9");
			break;
		case 10:
			// The walk-update flag is stored before the pedometer fragment is created.
			MylySettingInfo.setUpdateWalk(getApplicationContext(), true);
			PedometerMainFragment frg_ped = PedometerMainFragment.newInstance();
			toFragmentAfterIndex(frg_ped,false);
			Log.i("pushMsg", "case 10");
			break;
		case 11:
			toFragmentAfterIndex(MyAppointFragment.newInstance(), false);
			break;
		case 12:
			toFragmentAfterIndex(AssessFragment.newInstance(), false);
			break;
		default:
			break;
		}

	}

	/**
	 * 评分部分的逻辑为：
	 * 1、第一次启动应用，后台记录启动次数
	 * 2、次数=2时进行提示
	 * 3、次数<4时私有初始化+1
	 * */
	private void initCheckGrade() {
		// Worked example: launches 1 and 2 raise launchCount from 0 to 1 and from 1 to 2; on
		// launch 3 it reads 2 and shows the prompt. Any item choice stores 8, except choice 0 with
		// no network, which leaves 2. Because 8 is neither 2 nor below 4, nothing happens on later
		// launches; if the dialog is dismissed without a choice, the count stays 2 and the prompt
		// returns next launch.
		final SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		//无值 赋值0
		int launchCount = sp.getInt("launchCount", 0);
		Log.i("启动次数", launchCount + "");
		if (launchCount == 2) {
			String[] ss = { "顶一下", "踩一下", "以后再说" };
			new android.app.AlertDialog.Builder(WojkAndroidActivity.this).setItems(ss, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {

					case 0:
						//如果存在网络则直接跳转，否则提示 未发现网络连接
						if (NetStatusManager.isNetWorkStatus(getApplicationContext())) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// 包名必须与manifest中的package一致
								intent.setData(Uri.parse("market://details?id=" + getPackageName()));
								startActivity(intent);

								// 记录评论事件
								MobclickAgent.onEvent(getApplicationContext(), "comment");
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "未找到可用的应用市场！", Toast.LENGTH_SHORT).show();
								// 记录评论失败事件
								MobclickAgent.onEvent(getApplicationContext(), "no_market");
								e.printStackTrace();

							}
							// 8 is stored even when no market app was found, so the prompt does
							// not come back after an attempt made with a network connection.
							sp.edit().putInt("launchCount", 8).commit();
						} else {
							Toast.makeText(getApplicationContext(), "未发现网络连接！", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						sp.edit().putInt("launchCount", 8).commit();
						break;
					case 2:
						sp.edit().putInt("launchCount", 8).commit();
						break;
					}
				}
			}).show();

		} else if (launchCount < 4) {
			// Pre-increment, so the stored value is the new count, for example 1 after the first
			// launch.
			sp.edit().putInt("launchCount", ++launchCount).commit();
		}

	}

	/**
	 * 推送广播
	 */
	class MainReceiver extends BroadcastReceiver {

		/**
		 * Handles broadcasts that pass MAIN_FILTER and PUSH_PERMISSION; intents without a PushInfo
		 * under "push" are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
 
			final PushInfo info = (PushInfo) intent.getSerializableExtra("push");
			System.out.println("onReceive");
			if (info != null) {
				System.out.println("onReceive--->obj");
				// The "dialog" action shows a dialog first; any other action that passes the
				// filter (the push-click action) jumps straight to the target with decs as the
				// message.
				if ("dialog".equals(intent.getAction())) {
					System.out.println("onReceive--->obj---》dialog");

					// Gives a dialog with a "查看" button only when info.type is not 1 and busi_type
					// is not 6, 7 or 8. For example, type 0 with busi_type 9 lets the user open
					// the news item, while busi_type 7 gets a message-only dialog.
					boolean type = (info.type != 1) &&
							(info.busi_type != 6) &
							(info.busi_type != 7) &
							(info.busi_type != 8);
					if (type) {
						CustomDialog.Builder buidler = new CustomDialog.Builder(WojkAndroidActivity.this);
						buidler.setMessage(info.decs);
						buidler.setTitle(info.title);
						buidler.setPositiveButton("查看", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {			
								// Reached only for types other than 6, 7 and 8, so the null
								// pushMsg passed to jump is never shown.
								jump(info.busi_type, info.id + "", info.url, info.title, null, null);
							}
						});
						buidler.setNegativeButton("我知道了", null);
						buidler.create().show();
						Log.i("Rece", "type+" + info.toString());
					} else {
						CustomDialog.Builder buidler = new CustomDialog.Builder(WojkAndroidActivity.this);
						buidler.setMessage(info.decs);
						buidler.setTitle(info.title);
						buidler.setNegativeButton("我知道了", null);
						
						buidler.create().show();
						
						Log.i("Rece", "elseif" + info.toString());

					}
				} else {
					jump(info.busi_type, info.id + "", info.url, info.title, null, info.decs);
					Log.i("Rece", "else" + info.toString());
				}
			}

		}
	}

	 /**
	  * Starts with the push-click action; onCreate adds "dialog" to it.
	  */
	 private static IntentFilter MAIN_FILTER = new IntentFilter("com.baidu.pushdemo.action.ACTION_PUSH_CLICK");
	/** Only this app, which holds this signature permission, may send to mReceiver. */
	public static final String PUSH_PERMISSION = "com.privano.ch.permission.PUSH";
	/**
	 * Created and registered in onCreate and unregistered in onDestroy.
	 */
	public MainReceiver mReceiver;

	@Override
	public TitleBarView getTitleBar() {
		return null;
	}
	
	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		switch (what) {
		case 1:
			parseHtmlUrl(data, fromCache);
			break;
		case 2:
			parseAssess(data, fromCache);
			break;
		case 3:
			try {
				PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
				// A result code of 1 means success; any other code goes to the shared error
				// handler. A parse failure is only logged.
				if (packet.getResultCode() == 1) {
					showUpdateAppDialog(packet);
				} else {
					PrivanoHttpErrorControl.parseError(this, packet);
				}
			} catch (Exception e) {
				Log.e("Update", "update check failed", e);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The dialog appears only when the server's versionNum is strictly greater than the installed
	 * versionCode, e.g. 12 against 11. An isChange of 1 makes the update forced: the negative
	 * button reads "退出" and finishes the activity, and "更新" also finishes it after starting the
	 * download. The dialog is not cancelable, so back cannot dismiss it.
	 */
	private void showUpdateAppDialog(PrivanoPacket packet) throws Exception{
	
		JSONObject body = packet.getJSONObject("body");
		int versionNum = body.optInt("versionNum");
		// 获取当前版本信息
		int versionCode = Util.getAppVersionCode(getApplicationContext(), getApplicationContext().getPackageName());
		if (versionNum <= versionCode){
			return;
		}else{
			String info = body.optString("message");
			boolean isForce = body.optInt("isChange") == 1;
			final String donwloadUrl = body.optString("download");
			String strCancel;
			if(isForce){
				strCancel = "退出";
			}else{
				strCancel = "取消";
			}
			final boolean forceExit = isForce;
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					switch(which) {
					// which is compared with the button view ids R.id.btn_ok and R.id.btn_no. The
					// negative listener is only attached when the update is forced, so btn_no
					// finishes the activity only then.
					case R.id.btn_ok: 
						showDowloadDialog(donwloadUrl);
						if(forceExit){
							finish();
						}
						break;
					case R.id.btn_no:
						finish();
						break;
					}
				}
			} ;
			CustomDialog.Builder builder = new  CustomDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage(info);
			builder.setNegativeButton(strCancel, isForce ? listener : null);
			builder.setPositiveButton("更新", listener);
			
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		}	
	}
	/**
	 * The file name is everything after the last '/', e.g. ".../app-1.apk" gives "app-1.apk",
	 * saved under "/.tnb/app/" on external storage. An existing file of that name is deleted
	 * first, and the download runs asynchronously in KWDownLoadFileTask.
	 */
	private void showDowloadDialog(String url) {
		if(!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "无SDCARD，无法下载！", Toast.LENGTH_SHORT).show();
		} else {
			String strPkgName = url.substring(url.lastIndexOf("/") + 1);
			String filePath = Environment.getExternalStorageDirectory() + "/.tnb/app/" + strPkgName;
			File file = new File(filePath);
			if(file.exists()&&file.isFile()){
				file.delete();
			}
			KWDownloadFileParams kwDownloadFileParams = new KWDownloadFileParams(url, getString(R.string.app_name) + "升级包", filePath, getApplicationContext(), 10010); 
			KWAppDownloadListener kwAppDownloadListener = new KWAppDownloadListener(getApplicationContext()); 
			KWDownLoadFileTask task = new KWDownLoadFileTask(getApplicationContext(), kwAppDownloadListener); 
			task.execute(kwDownloadFileParams);

			Toast.makeText(getApplicationContext(), "正在准备下载，请稍候！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * On success the body's "number" string is stored through MylySettingInfo.setAssessNum; a
	 * failure result shows the server message, and exceptions are only printed.
	 */
	private void parseAssess(byte[] data, boolean fromCache){
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				String number = packet.getJSONObject("body").getString("number");
				MylySettingInfo.setAssessNum(this, number);
			} else {
				Toast.makeText(this, packet.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}
	}
	/**
	 * On success the whole body JSON is stored as a string, then the left drawer's ad is refreshed
	 * from it; any exception shows "访问异常".
	 */
	private void parseHtmlUrl(byte[] data, boolean iscache){
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				 MylySettingInfo.setHtmlUrl(this, packet.getJSONObject("body").toString());
				 mLeftFragment.freshAD();
			} else {
				Toast.makeText(this, packet.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "访问异常", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onFialed(int what, int errorCode) {

		PrivanoHttpErrorControl.parseError(this, errorCode);
	
	}


}
