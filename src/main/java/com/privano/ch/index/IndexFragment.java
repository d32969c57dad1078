/*
 * Main-page fragment that shows an advert pager, a scrolling assessment tip and shortcut tiles
 * that open other screens. On creation it reads cached adverts and settings. Visitors get hints
 * built only from stored values, while signed-in users trigger two asynchronous requests whose
 * replies return through onSussece, tagged 1 for home data and 2 for the assessment count. The
 * home reply updates the tile hints, stores new counts, level, instance id and jump type, and
 * rebuilds the pager, so later clicks and pages read those values. A handler turns the pager every
 * four seconds between onResume and onPause.
 */
package com.privano.ch.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.PrivanoPageAdapter;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.advisory.AdvisoryFragment;
import com.privano.ch.advisory.DoctorFragment;
import com.privano.ch.assess.AssessFragment;
import com.privano.ch.baidu.BaiduPoiSearchActivity;
import com.privano.ch.bluetooth.BluetoothFragment;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.more.Web114116;
import com.privano.ch.more.WebFragment;
import com.privano.ch.news.NewsFragment;
import com.privano.ch.pedometer.PedometerMainFragment;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.visitor.VisitorFragment;
import com.privano.ch.widget.AlwaysMarqueeTextView;
import com.privano.ch.widget.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, ViewPager.OnPageChangeListener {
	private TextView tvAssess, tvZiXun, tvNews;
	private AlwaysMarqueeTextView tip;
	/**
	 * Jump type from the last home reply; the default 0 makes a signed-in tip or advert click open
	 * the web report until a reply sets another value.
	 */
	private int jumpType = 0;
	private BitmapUtils mBitmapUtils;
	private ViewPager mViewPage;
	private MyPageAdapter mAdapter;
	private ArrayList<JSONObject> mListItems = new ArrayList<JSONObject>();
	/**
	 * Null until a home reply arrives; the report URL then falls back to the stored assessment id.
	 */
	private String instanceId;
	/**
	 * Counter for the auto-scroll handler; it is post-incremented and taken modulo the page count,
	 * and onResume does not reset it.
	 */
	private int curIndex;
	/**
	 * Holds only the most recently inflated advert page, since getView overwrites it for each
	 * page.
	 */
	private View adView = null;

	public static IndexFragment newInstance() {
		IndexFragment fragment = new IndexFragment();
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the four-second auto-scroll; each tick schedules the next, so this single message
		// keeps the pager turning.
		mHandler.sendEmptyMessageDelayed(0, 4000);
	}

	@Override
	public void onPause() {
		// Removing the pending tick stops the pager from turning while the fragment is not
		// visible.
		mHandler.removeMessages(0);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called before inflation; init calls it again for visitors.
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_index, container, false);
		// init runs only after mRoot holds the inflated layout, so the views it looks up exist.
		init();
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		((WojkAndroidActivity) getActivity()).startPush();
	}

	private void init() {
		// Images are cached in a zkjk folder on external storage, and both the loading and
		// load-failed placeholders use the ad_bg drawable.
		mBitmapUtils = new BitmapUtils(getActivity(), Environment.getExternalStorageDirectory() + "/zkjk");
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ad_bg);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.ad_bg);

		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setLeftButton(R.drawable.btn_bottom_left, 0, this);
		bar.setRightButton(R.drawable.btn_bottom_right, 0, this);
		setTitle("掌控健康", bar);
		// The pager is built here from cached adverts; parseHome calls initAd again after a home
		// reply.
		initAd();
		View yuyue = findViewById(R.id.layout_yuyue);
		View zixun = findViewById(R.id.layout_zixun);
		View hospital = findViewById(R.id.layout_hospital);
		View yaodian = findViewById(R.id.layout_yaodian);
		View assess = findViewById(R.id.layout_assess);
		View news = findViewById(R.id.layout_news);
		View bt = findViewById(R.id.layout_walk);

		yuyue.setOnClickListener(this);
		zixun.setOnClickListener(this);
		hospital.setOnClickListener(this);
		yaodian.setOnClickListener(this);
		assess.setOnClickListener(this);
		news.setOnClickListener(this);
		bt.setOnClickListener(this);
		findViewById(R.id.tv_bt).setOnClickListener(this);

		tvZiXun = (TextView) findViewById(R.id.tv_zixun);
		tvAssess = (TextView) findViewById(R.id.tv_assess);
		tvNews = (TextView) findViewById(R.id.tv_news);
		tip = (AlwaysMarqueeTextView) findViewById(R.id.tv_tips);
		tip.setText(MylySettingInfo.getAssessDesc(mContext));
		tip.setOnClickListener(this);

		if (UserMrg.isVisitor(mContext)) {
			setMenuNone();
			// If the stored description is empty, the tip falls back to a sentence that includes
			// the stored assessment count.
			if (MylySettingInfo.getAssessDesc(mContext).equals("")) {
				tip.setText("亲，已经有" + MylySettingInfo.getAssessNum(mContext) + "人做过评估获得改善健康的方法，你也来试试吧。");
			} else {
				tip.setText(MylySettingInfo.getAssessDesc(mContext));
			}
			// The assess tile shows the "can assess" hint when the stored save date is "0", or
			// when getQuot between today and that date exceeds 7. For example, a quotient of 8
			// shows the hint and one of 7 does not.
			if (MylySettingInfo.getSaveDate(mContext).equals("0")) {
				tvAssess.setText("可以评估啦");
				tvAssess.setCompoundDrawablesWithIntrinsicBounds(R.drawable.horn, 0, 0, 0);

			} else if ((int) KWUtil.getQuot(KWUtil.getDate(), MylySettingInfo.getSaveDate(mContext)) > 7) {
				tvAssess.setText("可以评估啦");
				tvAssess.setCompoundDrawablesWithIntrinsicBounds(R.drawable.horn, 0, 0, 0);
			}
		} else {
			// Only signed-in users hit the network here; both replies arrive asynchronously
			// through onSussece.
			requestIndex();
			requestAssess();
		}

	}

	private void initAd() {
		try {
			// Clearing first means a parse failure partway through keeps only the items added
			// before the exception.
			mListItems.clear();
			// The advert list is read as a JSON array string from stored settings, not from the
			// network.
			JSONArray mJsonArray = new JSONArray(MylySettingInfo.htmlUrl("advertList", mContext));
			for (int i = 0; i < mJsonArray.length(); i++) {
				System.out.println("数据：" + mJsonArray.getJSONObject(i).toString());
				mListItems.add(mJsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mViewPage = (ViewPager) findViewById(R.id.view_pager);
		// A new adapter is created on every call, so a home reply replaces the pager contents and
		// jumps back to page 0.
		mAdapter = new MyPageAdapter();
		mViewPage.setAdapter(mAdapter);
		mViewPage.setOnPageChangeListener(this);
		mAdapter.notifyDataSetChanged();
		mViewPage.setCurrentItem(0);
	}

	/**
	 * 游客登陆提醒
	 */
	private void registTip() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage(getResources().getString(R.string.dialog_msg));
		// Confirm logs an event, opens the login screen with a back button, and records the
		// unlogin flag; the negative button only logs an event.
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(mContext, "807-ToRegister");
				LoginFragment frg = LoginFragment.newInstance();
				frg.setShowBack(true);
				toFragment(frg, true);
				ParamsConfig.setUnLogin(mContext, true);
			}
		});
		builder.setNegativeButton("下次再说", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(mContext, "808-RegisterStay");
			}
		});
		builder.create().show();
	}

	/**
	 * 请求首页资讯数据
	 */
	private void requestIndex() {
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.HOME);
		// Tag 1 routes the reply to parseHome in onSussece.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 请求评估人数
	 */
	private void requestAssess() {
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ASSESS_NUM);
		// Posts type=1; tag 2 routes the reply to parseAssess.
		http.setPostValueForKey("type", "1");
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_top_left:
				((WojkAndroidActivity) getActivity()).showLeftView();
				((WojkAndroidActivity) getActivity()).selectHome();
				break;
			// The braces close before the shared code below, so a visitor returns early with the
			// registration prompt while a signed-in user falls through to log the event and open
			// the right-hand panel.
			case R.id.btn_top_right: {
				if (UserMrg.isVisitor(mContext)) {
					registTip();
					return;
				}
			}
				MobclickAgent.onEvent(mContext, "604-User control");
				((WojkAndroidActivity) getActivity()).updateMemberList();
				((WojkAndroidActivity) getActivity()).showRightView();
				break;
			case R.id.ad:
				clickAd();
				break;
			case R.id.layout_yuyue: {
				if (UserMrg.isVisitor(mContext)) {
					registTip();
					return;
				}
				MobclickAgent.onEvent(mContext, "401-Register");
				toFragment(AdvisoryFragment.newInstance(), true);

			}
				break;
			case R.id.tv_tips:
				MobclickAgent.onEvent(mContext, "801-IndexAssess");
				// In test mode this local jumpType, read from settings, shadows the field; any
				// nonzero value opens the visitor assessment screen.
				if (MylySettingInfo.getTest(mContext)) {
					int jumpType = MylySettingInfo.getJumpType(mContext);
					if (jumpType == 0) {
						try {
							String url = MylySettingInfo.htmlUrl("assessmentUrl", mContext);
							// If building the URL throws, the exception is swallowed and the click
							// has no visible effect.
							url += "?sessionID=" + UserMrg.getSessionId(mContext) + "&sex=&instanceId=" + MylySettingInfo.getAssessId(mContext) + "&key=wjkandroid&type=0";
							WebFragment fragment = WebFragment.newInstance("评估报告", url);
							toFragment(fragment, true);
						} catch (Exception e) {
						}
					} else if (jumpType == 1) {
						toFragment(VisitorFragment.newInstance(1), true);
					} else {
						toFragment(VisitorFragment.newInstance(1), true);
					}
					return;
				}
				if (UserMrg.isVisitor(mContext)) {
					// The day count is only used once a stored assessment id exists; a report
					// older than 30 days sends the visitor back to a new assessment.
					int day = (int) KWUtil.getQuot(KWUtil.getDate(), MylySettingInfo.getSaveDate(mContext));
					if (MylySettingInfo.getAssessId(mContext).equals("")) {
						toFragment(VisitorFragment.newInstance(1), true);
					} else if (day > 30) {
						toFragment(VisitorFragment.newInstance(1), true);
					} else {
						try {
							String sex = "";
							// The stored gender maps inversely to the sex parameter: a stored "1"
							// sends sex=0, and any other value, including empty, sends sex=1.
							if (MylySettingInfo.getAssessGender(mContext).equals("1"))
								sex = "0";
							else
								sex = "1";
							String url = MylySettingInfo.htmlUrl("assessmentUrl", mContext);
							url += "?instanceId=" + MylySettingInfo.getAssessId(mContext) + "&sessionID=&key=wjkandroid&sex=" + sex + "&key=wjkandroid&type=0";
							toFragment(WebFragment.newInstance("评估报告", url), true);
						} catch (Exception e) {
						}
					}
				} else {
					// Unlike the test branch, this reads the jumpType field set by the last home
					// reply.
					if (jumpType == 0) {
						try {
							String url = MylySettingInfo.htmlUrl("assessmentUrl", mContext);
							url += "?sessionID=" + UserMrg.getSessionId(mContext) + "&sex=&instanceId=" + (instanceId != null ? instanceId : MylySettingInfo.getAssessId(mContext)) + "&key=wjkandroid&type=0";
							WebFragment fragment = WebFragment.newInstance("评估报告", url);
							toFragment(fragment, true);
						} catch (Exception e) {
						}
					} else if (jumpType == 1) {
						toFragment(AssessFragment.newInstance(), true);
					} else {
						toFragment(AssessFragment.newInstance(), true);
					}
				}
				break;
			case R.id.layout_hospital: {
				MobclickAgent.onEvent(mContext, "101-Hospital");
				Intent intent = new Intent(mContext, BaiduPoiSearchActivity.class);
				// The type extra picks the search mode: 1 for this hospital tile and 2 for the
				// pharmacy tile below.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
				break;
			case R.id.layout_yaodian: {
				MobclickAgent.onEvent(mContext, "102-Pharmacy");
				Intent intent = new Intent(mContext, BaiduPoiSearchActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
				break;
			case R.id.layout_zixun: {
				if (UserMrg.isVisitor(mContext)) {
					registTip();
					return;
				}
				toFragment(DoctorFragment.newInstance(), true);
			}
				break;
			case R.id.layout_assess: {
				MobclickAgent.onEvent(mContext, "802-IndexHealthAssess");
				// Visitors go straight to the visitor assessment screen instead of the
				// registration prompt used by the other locked tiles.
				if (UserMrg.isVisitor(mContext)) {
					toFragment(VisitorFragment.newInstance(1), true);
					return;
				}
				MobclickAgent.onEvent(mContext, "Question");
				toFragment(AssessFragment.newInstance(), true);
			}
				break;
			case R.id.layout_news:
				toFragment(NewsFragment.newInstance(), true);
				break;
			case R.id.layout_walk: {
				if (UserMrg.isVisitor(mContext)) {
					registTip();
					return;
				}
				toFragment(PedometerMainFragment.newInstance(), true);
			}
				break;
			case R.id.tv_bt:
				toFragment(BluetoothFragment.newInstance(), true);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs the same decision tree as the tip click, covering test mode, visitor age and instance
	 * id, and signed-in jump type; clickAd uses it for advert page 0.
	 */
	private void toAssess() {
		MobclickAgent.onEvent(mContext, "801-IndexAssess");
		if (MylySettingInfo.getTest(mContext)) {
			int jumpType = MylySettingInfo.getJumpType(mContext);
			if (jumpType == 0) {
				try {
					String url = MylySettingInfo.htmlUrl("assessmentUrl", mContext);
					url += "?sessionID=" + UserMrg.getSessionId(mContext) + "&sex=&instanceId=" + MylySettingInfo.getAssessId(mContext) + "&key=wjkandroid&type=0";
					WebFragment fragment = WebFragment.newInstance("评估报告", url);
					toFragment(fragment, true);
				} catch (Exception e) {
				}
			} else if (jumpType == 1) {
				toFragment(VisitorFragment.newInstance(1), true);
			} else {
				toFragment(VisitorFragment.newInstance(1), true);
			}
		} else {
			if (UserMrg.isVisitor(mContext)) {
				// Logged for debugging; the value matters only when a stored assessment id exists.
				int day = (int) KWUtil.getQuot(KWUtil.getDate(), MylySettingInfo.getSaveDate(mContext));
				System.out.println("day->" + day);
				if (MylySettingInfo.getAssessId(mContext).equals("")) {
					toFragment(VisitorFragment.newInstance(1), true);
				} else {
					if (day > 30) {
						toFragment(VisitorFragment.newInstance(1), true);
					} else {
						try {
							String sex = "";
							if (MylySettingInfo.getAssessGender(mContext).equals("1"))
								sex = "0";
							else
								sex = "1";
							String url = MylySettingInfo.htmlUrl("assessmentUrl", mContext);
							// This visitor URL appends the key parameter once before sex, and the
							// tip-click version builds its URL separately.
							url += "?instanceId=" + MylySettingInfo.getAssessId(mContext) + "&sessionID=&key=wjkandroid&sex=" + sex + "&type=0";
							System.out.println(url);
							toFragment(WebFragment.newInstance("评估报告", url), true);
						} catch (Exception e) {
						}
					}
				}
			} else {
				if (jumpType == 0) {
					try {
						String url = MylySettingInfo.htmlUrl("assessmentUrl", mContext);
						// Signed-in report URL uses the instance id from the last home response, or the
						// stored one before a home response arrives.
						url += "?sessionID=" + UserMrg.getSessionId(mContext) + "&sex=&instanceId=" + (instanceId != null ? instanceId : MylySettingInfo.getAssessId(mContext)) + "&key=wjkandroid&type=0";
						WebFragment fragment = WebFragment.newInstance("评估报告", url);
						toFragment(fragment, true);
					} catch (Exception e) {
					}
				} else if (jumpType == 1) {
					toFragment(AssessFragment.newInstance(), true);
				} else {
					toFragment(AssessFragment.newInstance(), true);
				}
			}
		}
	}

	private void clickAd() {
		// Page 0 always leads to the assessment flow; any other page opens a web page built from
		// the page's advert url with the key parameter appended.
		int item = mViewPage.getCurrentItem();
		if (item == 0) {
			toAssess();
		} else {
			// The index is the current pager position, which lines up with mListItems because
			// getCount returns that list's size.
			String url = mListItems.get(item).optString("url") + "?key=wjkandroid";
			toFragment(Web114116.newInstance(url), true);
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Every request failure, whatever its tag, is handed to the shared error handler with the
		// activity.
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		switch (what) {
			case 1:
				parseHome(b, fromCache);
				break;
			case 2:
				parseAssess(b, fromCache);
				break;
			default:
				break;
		}
	}

	private void parseAssess(byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// Only result code 1 stores data; otherwise the server message is shown as a toast. A
			// missing body key throws, which is caught, and nothing is stored.
			if (packet.getResultCode() == 1) {
				String number = packet.getJSONObject("body").getString("number");
				String day = packet.getJSONObject("body").getString("countdown");
				MylySettingInfo.setAssessNum(mContext, number);
				MylySettingInfo.setAssessDay(mContext, day);
			} else
				showToast(packet.getResultMsg());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseHome(byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject info = packet.getJSONObject("body").getJSONObject("contentInfo");
				// 是否评估
				int isAss = info.optInt("isAss", 0);
				// 预约提醒剩余天数
				info.optInt("orderDay", 0);
				// 回答问题数
				int ansNum = info.optInt("ansNum", 0);
				// 资讯数量
				int newCount = info.optInt("newCount", 0);
				System.out.println("ansNum:" + ansNum);
				System.out.println("-->" + MylySettingInfo.getAnsNum(mContext));
				if (isAss > 0) {
					tvAssess.setText("可以评估啦");
					tvAssess.setCompoundDrawablesWithIntrinsicBounds(R.drawable.horn, 0, 0, 0);
				}
				// Server counts are compared with the stored ones before being overwritten, so a
				// hint appears only when a count grows. For example, stored 3 and received 5 shows
				// the answer hint and stores 5; a later reply of 5 sets no hint, though the
				// earlier text stays on screen.
				if (ansNum > MylySettingInfo.getAnsNum(mContext)) {
					tvZiXun.setText("你有新的回答啦");
					tvZiXun.setCompoundDrawablesWithIntrinsicBounds(R.drawable.horn, 0, 0, 0);
				}
				if (newCount > MylySettingInfo.getNewsNum(mContext)) {
					tvNews.setText("有新的资讯啦");
					tvNews.setCompoundDrawablesWithIntrinsicBounds(R.drawable.horn, 0, 0, 0);
				}

				MylySettingInfo.setAnsNum(mContext, ansNum);

				MylySettingInfo.setNewsNum(mContext, newCount);
				// From here getString and getInt throw if a key is missing, leaving the answer and
				// news counts already saved while the later steps are skipped.
				JSONObject assInfo = packet.getJSONObject("body").getJSONObject("assessmentInfo");
				tip.setText(assInfo.getString("userInfo"));
				instanceId = assInfo.getString("instanceId");

				int indicators = assInfo.getInt("indicators");
				jumpType = assInfo.optInt("jumpType", 0);
				// The level is stored before initAd so the rebuilt pages read the new level in
				// getView.
				MylySettingInfo.setLevel(mContext, indicators);

				initAd();
				// The instance id and level are also stored as visitor-side values, which the
				// visitor tip and page paths read.
				MylySettingInfo.setAssessId(mContext, assInfo.getString("instanceId"));
				MylySettingInfo.setAssessLevel(mContext, assInfo.getInt("indicators") + "");

				MylySettingInfo.setAssessDesc(mContext, assInfo.getString("userInfo"));
				MylySettingInfo.setJumpType(mContext, jumpType);

				mAdapter.notifyDataSetChanged();
			} else
				showToast(packet.getResultMsg());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indicator values 0 to 5 map to their level drawables; anything else falls back to level0.
	 */
	private void setLevelImage(int indicators, ImageView level) {
		switch (indicators) {
			case 0:
				level.setBackgroundResource(R.drawable.level0);
				break;
			case 1:
				level.setBackgroundResource(R.drawable.level1);
				break;
			case 2:
				level.setBackgroundResource(R.drawable.level2);
				break;
			case 3:
				level.setBackgroundResource(R.drawable.level3);
				break;
			case 4:
				level.setBackgroundResource(R.drawable.level4);
				break;
			case 5:
				level.setBackgroundResource(R.drawable.level5);
				break;
			default:
				level.setBackgroundResource(R.drawable.level0);
				break;
		}
	}

	@Override
	public boolean onBackPress() {
		// An open side menu is closed on both sides; otherwise the activity's exit routine runs.
		// Back is always reported as handled.
		if (((WojkAndroidActivity) getActivity()).getSlidingMenu().isMenuShowing()) {
			((WojkAndroidActivity) getActivity()).closeLeft();
			((WojkAndroidActivity) getActivity()).closeRight();
		} else {
			((WojkAndroidActivity) getActivity()).tryExit();
		}
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	// 每4秒自动翻到下一页广告
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Removing message 0 before re-sending keeps exactly one tick pending. With 3 pages,
		// successive ticks select 0, 1, 2, 0, and so on. If the list is empty the modulo throws,
		// the catch skips rescheduling, and rotation stops until the next onResume.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						mHandler.removeMessages(0);
						mViewPage.setCurrentItem((curIndex++) % mAdapter.getCount(), true);
						mHandler.sendEmptyMessageDelayed(0, 4000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * 广告适配器
	 */
	class MyPageAdapter extends PrivanoPageAdapter {

		/**
		 * Every page inflates the same layout and shows only the level image, not the advert
		 * item's own data. The fragment is each page's click listener.
		 */
		@Override
		public View getView(int position) {
			adView = View.inflate(getApplicationContext(), R.layout.ad_index_type1, null);
			ImageView iv = (ImageView) adView.findViewById(R.id.level);
			if (UserMrg.isVisitor(mContext)) {
				// Visitors use the stored level string, which must parse as an integer; parseHome
				// writes it as the indicator number converted to text.
				setLevelImage(Integer.parseInt(MylySettingInfo.getAssessLevel(mContext)), iv);
			} else {
				setLevelImage(MylySettingInfo.getLevel(mContext), iv);
			}
			adView.setOnClickListener(IndexFragment.this);
			return adView;
		}

		/**
		 * The page count follows mListItems, which initAd refills, so an empty advert list gives
		 * an empty pager.
		 */
		@Override
		public int getCount() {
			return mListItems.size();
		}

	}
}
