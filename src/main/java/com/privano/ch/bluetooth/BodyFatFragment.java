/*
 * Shows body-composition readings from a Bluetooth scale and their history on two ViewPager pages.
 * The left page takes readings from the BluetoothUtil singleton, started by a shake, and asks the
 * server for the latest stored record. Both kinds of reading go through showDataView, which fills
 * the circles and eight metric rows using LimitUtil categories. A live reading is also spoken
 * aloud and posted to the server. The right page fetches three months of history into the local
 * FinalDb table and draws it as a tendency curve or a table. The fields oldTabIndex, isList and
 * curveType decide which rows readDataFromDb queries and how they are drawn.
 */
package com.privano.ch.bluetooth;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.FinalDb;
import com.privano.ch.BaseFragment;
import com.privano.ch.PrivanoPageAdapter;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.btutil.BloodListener;
import com.privano.ch.btutil.BluetoothModel;
import com.privano.ch.btutil.BluetoothUtil;
import com.privano.ch.btutil.SensorManagerHelper;
import com.privano.ch.btutil.TendencyLineFactory;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.BloodPressure;
import com.privano.ch.util.LimitUtil;
import com.privano.ch.util.SpeechUtil;
import com.privano.ch.util.TendencyUtil;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.CircleView;
import com.privano.ch.widget.CustomTendency;
import com.privano.ch.widget.DrawableCenterTextView;
import com.privano.ch.widget.LimitView;
import com.privano.ch.widget.PageControlView;
import com.privano.ui.RotateAnimUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.chenai.util.TimeUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

public class BodyFatFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, SensorManagerHelper.OnShakeListener, OnHttpListener {
	/**
	 * Local store opened in init; parseHistory replaces its BloodPressure rows and readDataFromDb
	 * queries them for every curve and table.
	 */
	FinalDb db = null;
	private BluetoothUtil mBluetoothUtil;
	private TextView mTipView;
	/**
	 * The three summary circles for fat percentage, weight and BMI; showDataView sets their text.
	 */
	private CircleView mCircleZFL;
	private CircleView mCircleWeight;
	private CircleView mCircleBMI;
	/**
	 * Header rows on the left page; each shows a metric with a category badge, and tapping one
	 * toggles its matching layout_child_item view.
	 */
	private TextView item1;
	private TextView item2;
	private TextView item3;
	private TextView item4;
	private TextView item5;
	private TextView item6;
	private TextView item7;
	private TextView item8;
	/**
	 * Range bars inside the expandable detail views; setlimit places the metric value against the
	 * limit array that LimitUtil returns.
	 */
	private LimitView child_item1_1;
	private LimitView child_item2_1;
	private LimitView child_item3_1;
	private LimitView child_item4_1;
	private LimitView child_item5_1;
	private LimitView child_item6_1;
	private LimitView child_item7_1;
	private LimitView child_item8_1;
	/**
	 * Detail texts under the bars, filled from the obj of the matching LimitUtil message.
	 */
	private TextView child_item1_2;
	private TextView child_item2_2;
	private TextView child_item3_2;
	private TextView child_item4_2;
	private TextView child_item5_2;
	private TextView child_item6_2;
	private TextView child_item7_2;
	private TextView child_item8_2;

	/**
	 * Expandable detail containers, toggled between GONE and VISIBLE by taps on item1 to item8.
	 */
	View layout_child_item1;
	View layout_child_item2;
	View layout_child_item3;
	View layout_child_item4;
	View layout_child_item5;
	View layout_child_item6;
	View layout_child_item7;
	View layout_child_item8;
	/**
	 * Container for the metric rows; parseLastTime hides it when the server holds no weight, and
	 * showDataView shows it again.
	 */
	private View health;
	private PageControlView vIndicator;
	private ViewPager mViewPager;
	/**
	 * The two pager pages in order: the left reading page at index 0, the right history page at
	 * index 1.
	 */
	private ArrayList<View> mViews;
	private View layoutView;
	private ViewGroup layoutTendency;
	/**
	 * Tab strip whose children are tagged with their index in initTabLayout; choiceTabUI restyles
	 * them.
	 */
	private ViewGroup layoutTag;
	/**
	 * Switches the right page between curve mode and table mode.
	 */
	private DrawableCenterTextView listOrImg;
	private ListView mListView;
	private ListAdapter mAdapter;
	private CustomTendency mCustomTendency;
	/**
	 * Dropdown heading that names the metric being drawn; tapping it opens or closes listItem.
	 */
	private TextView item;
	private View layout_item;
	/**
	 * Dropdown holding the metric choices item_1 to item_7.
	 */
	private View listItem;
	/**
	 * Index of the selected tab. readDataFromDb reads 0 as today, 1 as seven days, 2 as 31 days
	 * and 3 as 91 days. It is 0 until initTabLayout selects tab 1.
	 */
	private int oldTabIndex;

	/**
	 * One-decimal formatter used for BMI; for example 22.857 formats as "22.9".
	 */
	DecimalFormat format;

	public static BodyFatFragment newInstance() {
		BodyFatFragment fragment = new BodyFatFragment();
		return fragment;
	}

	/**
	 * init looks up views, so it runs only after the layout has been inflated into mRoot.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_body_fat, container, false);
		init();
		return mRoot;
	}

	/**
	 * setText exceptions are printed and swallowed, so a failed tip update never interrupts its
	 * caller, such as a Bluetooth listener callback.
	 */
	private void showTip(String msg) {
		try {
			mTipView.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds both pager pages and starts their work. The left page starts Bluetooth setup and the
	 * latest-record request, and the right page starts the history request. Each request shows a
	 * progress dialog that onSussece or onFialed closes.
	 */
	private void init() {
		db = FinalDb.create(getApplicationContext(), "wojk.db");
		format = new DecimalFormat("###.0");
		View back = findViewById(R.id.btn_top_left);
		back.setOnClickListener(this);
		// 左右界面
		vIndicator = (PageControlView) findViewById(R.id.pageindicator);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViews = new ArrayList<View>();
		// The left page is inflated and added first so it sits at pager index 0, which
		// generatePageControl(0) marks as current.
		View v = View.inflate(mContext, R.layout.body_fat_left, null);
		initLeftView(v);
		mViews.add(v);
		v = View.inflate(mContext, R.layout.blood_body_right, null);
		initRightView(v);
		mViews.add(v);
		mViewPager.setAdapter(new PagerAdapter());
		// The indicator gets one mark per page, two here, before the first page is highlighted.
		vIndicator.init(mViews.size(), R.drawable.tab_1, R.drawable.tab_2);
		vIndicator.generatePageControl(0);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Registers this fragment's callbacks on the shared BluetoothUtil instance and the shake
	 * helper. onShake relies on mBluetoothUtil being assigned here, and it is assigned before the
	 * shake listener is registered.
	 */
	private void initBodyFatSenser() {
		final SpeechUtil util = SpeechUtil.getInstance(getApplicationContext());
		mBluetoothUtil = BluetoothUtil.getInstance();
		mBluetoothUtil.setListener(new BloodListener() {
			@Override
			public void onToDo() {
				SpeechUtil.getInstance(getApplicationContext()).speech(
						"\u6570\u636e\u4e0a\u4f20\ufffd?");
				showTip("\u6570\u636e\u4e0a\u4f20\ufffd?");
			}

			@Override
			public void onReceiveData(BluetoothModel value) {
				// Readings are handed to mHandler as what 10, so showDataView, speech and upload
				// run on the handler's thread; handleMessage reads only what and obj, not the two
				// 1 arguments.
				mHandler.sendMessage(mHandler.obtainMessage(10, 1, 1, value));
			}

			@Override
			public void onReceiveDataFail() {
				util.speech("\u8bf7\u68c0\u67e5\u7528\u6237\u57fa\u672c\u4fe1\u606f\u662f\u5426\u6709\ufffd?");
				showTip("摇一摇，连接设备");
			}
			
			@Override
			public void onConnectFail() {
				showTip("连接失败，请重试");
			}

			@Override
			public void onConnectSuccess() {
				System.out.println("连接成功");
				showTip("连接成功");
			}
		});
		// From now on a shake calls onShake, which starts a device connection.
		SensorManagerHelper.getInstance(getApplicationContext()).setOnShakeListener(this);
	}

	/**
	 * Looks up and styles the left page's views. It then shows the start tip, registers the
	 * Bluetooth callbacks and requests the latest record, in that order, because showTip needs
	 * mTipView to be set first.
	 */
	private void initLeftView(View v) {
		mTipView = (TextView) v.findViewById(R.id.bt_tips);
		mCircleZFL = (CircleView) v.findViewById(R.id.circle_zfl);
		// Radii are given in dp and converted to pixels for this device; the weight circle is the
		// largest at 70 dp.
		mCircleZFL.setRadius(Util.dip2px(mContext, 60));
		mCircleZFL.setCircleColor(getResources().getColor(R.color.c_blue));
		mCircleZFL.setTextColor(getResources().getColor(R.color.c_blue));
		mCircleZFL.setTextSize(20);

		mCircleWeight = (CircleView) v.findViewById(R.id.circle_weight);
		mCircleWeight.setRadius(Util.dip2px(mContext, 70));
		mCircleWeight.setCircleColor(getResources().getColor(R.color.c_green));
		mCircleWeight.setTextColor(getResources().getColor(R.color.c_green));
		mCircleWeight.setTextSize(20);

		mCircleBMI = (CircleView) v.findViewById(R.id.circle_bmi);
		mCircleBMI.setRadius(Util.dip2px(mContext, 54));
		mCircleBMI.setCircleColor(getResources().getColor(R.color.c_green2));
		mCircleBMI.setTextColor(getResources().getColor(R.color.c_green2));
		mCircleBMI.setTextSize(20);

		health = v.findViewById(R.id.health);
		item1 = (TextView) v.findViewById(R.id.item1);
		item2 = (TextView) v.findViewById(R.id.item2);
		item3 = (TextView) v.findViewById(R.id.item3);
		item4 = (TextView) v.findViewById(R.id.item4);
		item5 = (TextView) v.findViewById(R.id.item5);
		item6 = (TextView) v.findViewById(R.id.item6);
		item7 = (TextView) v.findViewById(R.id.item7);
		item8 = (TextView) v.findViewById(R.id.item8);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
		item6.setOnClickListener(this);
		item7.setOnClickListener(this);
		item8.setOnClickListener(this);
		layout_child_item1 = v.findViewById(R.id.layout_child_item1);
		layout_child_item2 = v.findViewById(R.id.layout_child_item2);
		layout_child_item3 = v.findViewById(R.id.layout_child_item3);
		layout_child_item4 = v.findViewById(R.id.layout_child_item4);
		layout_child_item5 = v.findViewById(R.id.layout_child_item5);
		layout_child_item6 = v.findViewById(R.id.layout_child_item6);
		layout_child_item7 = v.findViewById(R.id.layout_child_item7);
		layout_child_item8 = v.findViewById(R.id.layout_child_item8);

		child_item1_1 = (LimitView) v.findViewById(R.id.child_item1_1);
		child_item2_1 = (LimitView) v.findViewById(R.id.child_item2_1);
		child_item3_1 = (LimitView) v.findViewById(R.id.child_item3_1);
		child_item4_1 = (LimitView) v.findViewById(R.id.child_item4_1);
		child_item5_1 = (LimitView) v.findViewById(R.id.child_item5_1);
		child_item6_1 = (LimitView) v.findViewById(R.id.child_item6_1);
		child_item7_1 = (LimitView) v.findViewById(R.id.child_item7_1);
		child_item8_1 = (LimitView) v.findViewById(R.id.child_item8_1);

		child_item1_2 = (TextView) v.findViewById(R.id.child_item1_2);
		child_item2_2 = (TextView) v.findViewById(R.id.child_item2_2);
		child_item3_2 = (TextView) v.findViewById(R.id.child_item3_2);
		child_item4_2 = (TextView) v.findViewById(R.id.child_item4_2);
		child_item5_2 = (TextView) v.findViewById(R.id.child_item5_2);
		child_item6_2 = (TextView) v.findViewById(R.id.child_item6_2);
		child_item7_2 = (TextView) v.findViewById(R.id.child_item7_2);
		child_item8_2 = (TextView) v.findViewById(R.id.child_item8_2);

		showTip("摇一摇，连接设备");
		initBodyFatSenser();
		lastTimeRecord();
	}

	/**
	 * 最后测量纪录
	 */
	private void lastTimeRecord() {
		showProDialog("\u52a0\u8f7d\u6570\u636e\ufffd?,\u8bf7\u7a0d\ufffd?...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.BT_LAST_TIME);
		http.setOnHttpListener(1, this);
		http.setPostValueForKey("type", "1");
		http.startAsynchronous();
	}

	/**
	 * 展示测量数据
	 * 
	 * @param model
	 */
	private void showDataView(BluetoothModel model) {
		health.setVisibility(View.VISIBLE);
		mCircleZFL.setText(model.fat + "%");
		mCircleWeight.setText(model.weight + "Kg");
		float h = (model.height / 100f);
		mCircleBMI.setText(format.format(model.weight / (h * h)) + "");
		setWeight(model);
		item2.setText("BMI" + "    " + format.format(model.weight / (h * h)));
		fat(model);
		muscle(model);
		hasletFat(model);
		metabolism(model);
		water(model);
		bone(model);
	}

	/**
	 * The weight row's badge comes from the BMI category, not from weight alone. LimitUtil's
	 * message carries the category 0 to 3 in what and the detail text in obj.
	 */
	private void setWeight(BluetoothModel model) {
		item1.setText("体重" + "    " + model.weight + "kg");
		Message mBMI = LimitUtil.getBmiLimit(model);
		child_item1_2.setText(mBMI.obj.toString());
		switch (mBMI.what) {
		case 0:
			addTextViewContent(item1, R.drawable.txt_thin);
			break;
		case 1:
			addTextViewContent(item1, R.drawable.txt_stand);
			break;
		case 2:
			addTextViewContent(item1, R.drawable.txt_fat_p);
			break;
		case 3:
			addTextViewContent(item1, R.drawable.txt_fat_x);
			break;
		}
	}

	/**
	 * Fat percentage has five categories, 0 to 4, matched by five bar colours. Categories 3 and 4
	 * share one badge. The colours are set before setlimit, which gets the limits from the message
	 * bundle key "limit".
	 */
	private void fat(BluetoothModel model) {
		Message mFat = LimitUtil.getFatLimit(model);
		item3.setText("\u8102\u80aa\ufffd?    " + model.fat + "%");
		child_item3_1.setColors(new String[] { "#5ef7a3", "#8bcc00", "#ff8a00",
				"#ff6666", "#fb1919" });
		child_item3_1.setlimit(model.fat, mFat.getData().getFloatArray("limit"));
		child_item3_2.setText(mFat.obj.toString());
		switch (mFat.what) {
		case 0:
			addTextViewContent(item3, R.drawable.txt_thin);
			break;
		case 1:
			addTextViewContent(item3, R.drawable.txt_stand);
			break;
		case 2:
			addTextViewContent(item3, R.drawable.txt_fat_p);
			break;
		case 3:
		case 4:
			addTextViewContent(item3, R.drawable.txt_fat_x);
			break;
		}
	}

	/**
	 * Muscle uses three categories, low, standard and high, with three bar colours.
	 */
	private void muscle(BluetoothModel model) {
		item4.setText("\u808c\u8089\ufffd?    " + model.muscle + "kg");
		Message mMuscle = LimitUtil.getMuscleLimit(model);
		child_item4_1.setColors(new String[] { "#5ef7a3", "#8bcc00", "#ffd800" });
		child_item4_1.setlimit(model.muscle, mMuscle.getData().getFloatArray(
				"limit"));
		child_item4_2.setText(mMuscle.obj.toString());
		switch (mMuscle.what) {
		case 0:
			addTextViewContent(item4, R.drawable.txt_low_x);
			break;
		case 1:
			addTextViewContent(item4, R.drawable.txt_stand);
			break;
		case 2:
			addTextViewContent(item4, R.drawable.txt_high_x);
			break;
		}
	}

	/**
	 * 内脏脂肪指数
	 */
	private void hasletFat(BluetoothModel model) {
		Message mHasletFat = LimitUtil.getHasletFat(model);
		item5.setText("内脏脂肪指数" + "    " + model.hasletFat);
		child_item5_1.setlimit(model.hasletFat, mHasletFat.getData()
				.getFloatArray("limit"));
		child_item5_2.setText(mHasletFat.obj.toString());
		switch (mHasletFat.what) {
		case 0:
			addTextViewContent(item5, R.drawable.txt_stand);
			break;
		case 1:
			addTextViewContent(item5, R.drawable.txt_high_x);
			break;
		case 2:
			addTextViewContent(item5, R.drawable.txt_high);
			break;
		}
	}

	/**
	 * 基础代谢
	 */
	private void metabolism(BluetoothModel model) {
		item6.setText("\u57fa\u7840\u4ee3\u8c22\ufffd?    " + model.metabolism + "kcal");
		Message mMetabolism = LimitUtil.getMetabolismLimit(model);
		child_item6_2.setText(mMetabolism.obj.toString());
		switch (mMetabolism.what) {
		case 0:
			addTextViewContent(item6, R.drawable.txt_reach);
			break;
		case 1:
			addTextViewContent(item6, R.drawable.txt_reach_un);
			break;
		}
	}

	/**
	 * Water sets its bar limits before the row text, then maps categories 0 to 2 to low, standard
	 * and high badges.
	 */
	private void water(BluetoothModel model) {
		Message mWater = LimitUtil.getWaterLimit(model);
		child_item7_1.setlimit(model.water, mWater.getData().getFloatArray(
				"limit"));
		item7.setText("\u6c34\u5206\ufffd?    " + model.water + "%");
		child_item7_2.setText(mWater.obj.toString());
		switch (mWater.what) {
		case 0:
			addTextViewContent(item7, R.drawable.txt_low_x);
			break;
		case 1:
			addTextViewContent(item7, R.drawable.txt_stand);
			break;
		case 2:
			addTextViewContent(item7, R.drawable.txt_high_x);
			break;
		}
	}

	/**
	 * 骨量
	 */
	private void bone(BluetoothModel model) {
		item8.setText("骨量" + "    " + model.bone + "kg");
		Message mBone = LimitUtil.getBoneLimit(model);
		child_item8_1
				.setlimit(model.bone, mBone.getData().getFloatArray("limit"));
		child_item8_2.setText(mBone.obj.toString());
		switch (mBone.what) {
		case 0:
			addTextViewContent(item8, R.drawable.txt_low_x);
			break;
		case 1:
			addTextViewContent(item8, R.drawable.txt_stand);
			break;
		case 2:
			addTextViewContent(item8, R.drawable.txt_high_x);
			break;
		}
	}

	/**
	 * Puts the green dot on the left and the badge on the right. It replaces all compound
	 * drawables, so a new reading overwrites the previous badge.
	 */
	private void addTextViewContent(TextView v, int img) {
		v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green, 0, img,
				0);
	}

	/**
	 * 添加测量纪录到服务器
	 */
	private void addBpRecord(BluetoothModel value) {
		try {
			JSONArray mJsonArray = new JSONArray();
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("height", value.height + "");
			mJsonObject.put("weight", value.weight + "");
			mJsonObject.put("fat_percentage", value.fat + "");
			mJsonObject.put("rate_muscle", value.muscle + "");
			mJsonObject.put("viscera_fat_percentage", value.hasletFat + "");
			mJsonObject.put("basal_metabolic_rate", value.metabolism + "");
			mJsonObject.put("moisture_content", value.water + "");
			mJsonObject.put("bone_mass", value.bone + "");
			// The timestamp uses the same yyyy-MM-dd HH:mm:ss pattern that readDataFromDb and the
			// history parsers work with.
			mJsonObject.put("date", TimeUtil.fomateTime(Calendar.getInstance()
					.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
			mJsonArray.put(mJsonObject);
			System.out.println(TimeUtil.fomateTime(Calendar.getInstance()
					.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
			PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
					UrlMrg.BT_ADD_DATA);
			http.setOnHttpListener(3, this);
			http.setPostValueForKey("paramStr", mJsonArray.toString());
			http.setPostValueForKey("type", "1");
			http.startAsynchronous();
		} catch (Exception e) {
		}
	}

	/**
	 * Releases the Bluetooth connection, any speech in progress and shake sensing before the view
	 * goes away. mBluetoothUtil is null only if initBodyFatSenser never ran.
	 */
	@Override
	public void onDestroyView() {
		if (mBluetoothUtil != null)
			mBluetoothUtil.close();
		SpeechUtil.getInstance(mContext).stopSpeech();
		SensorManagerHelper.getInstance(getApplicationContext()).stop();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the history page and its controls, then selects tab 1 to draw from whatever is
	 * already stored locally, and asks the server for fresh history.
	 */
	private void initRightView(View v) {
		layoutTendency = (ViewGroup) v.findViewById(R.id.layout_tendency);
		layoutTag = (ViewGroup) v.findViewById(R.id.layout_tab);
		listOrImg = (DrawableCenterTextView) v.findViewById(R.id.list_or_img);
		listOrImg.setOnClickListener(this);

		mListView = (ListView) v.findViewById(R.id.custom2);
		// The header is added before setAdapter, since older ListView versions accept header views
		// only before an adapter is set.
		mListView.addHeaderView(View.inflate(mContext,
				R.layout.item_body_fat_header, null));
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);

		mCustomTendency = (CustomTendency) v.findViewById(R.id.custom);
		item = (DrawableCenterTextView) v.findViewById(R.id.item);
		item.setOnClickListener(this);
		layout_item = v.findViewById(R.id.layout_item);
		listItem = v.findViewById(R.id.list_item);

		// These locals hide the left-page fields of the same names. They are the dropdown choices
		// that onClick maps to curveType 0 to 6.
		View item1 = v.findViewById(R.id.item_1);
		item1.setOnClickListener(this);
		View item2 = v.findViewById(R.id.item_2);
		item2.setOnClickListener(this);
		View item3 = v.findViewById(R.id.item_3);
		item3.setOnClickListener(this);
		View item4 = v.findViewById(R.id.item_4);
		item4.setOnClickListener(this);
		View item5 = v.findViewById(R.id.item_5);
		item5.setOnClickListener(this);
		View item6 = v.findViewById(R.id.item_6);
		item6.setOnClickListener(this);
		View item7 = v.findViewById(R.id.item_7);
		item7.setOnClickListener(this);

		initTabLayout();
		bpHistoryRecord();
	}

	/**
	 * Requests three months of server history for eight metric codes, using request id 2, which
	 * leads to parseHistory. The window runs from now minus three calendar months to now. Each
	 * code is sent as an object with a single "code" key inside the paramKey array.
	 */
	private void bpHistoryRecord() {
		try {
			showProDialog("加载数据，请稍后...");
			JSONArray mJsonArray = new JSONArray();
			JSONObject mJsonObject1 = new JSONObject();
			JSONObject mJsonObject2 = new JSONObject();
			JSONObject mJsonObject3 = new JSONObject();
			JSONObject mJsonObject4 = new JSONObject();
			JSONObject mJsonObject5 = new JSONObject();
			JSONObject mJsonObject6 = new JSONObject();
			JSONObject mJsonObject7 = new JSONObject();
			JSONObject mJsonObject8 = new JSONObject();

			mJsonObject1.put("code", "weight");
			mJsonObject2.put("code", "height");
			mJsonObject3.put("code", "fat_percentage");
			mJsonObject4.put("code", "rate_muscle");
			mJsonObject5.put("code", "viscera_fat_percentage");
			mJsonObject6.put("code", "basal_metabolic_rate");
			mJsonObject7.put("code", "moisture_content");
			mJsonObject8.put("code", "bone_mass");
			mJsonArray.put(mJsonObject1);
			mJsonArray.put(mJsonObject2);
			mJsonArray.put(mJsonObject3);
			mJsonArray.put(mJsonObject4);
			mJsonArray.put(mJsonObject5);
			mJsonArray.put(mJsonObject6);
			mJsonArray.put(mJsonObject7);
			mJsonArray.put(mJsonObject8);

			String endDt = TimeUtil.fomateTime(Calendar.getInstance()
					.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, -3);
			String startDt = TimeUtil.fomateTime(cal.getTimeInMillis(),
					"yyyy-MM-dd HH:mm:ss");
			PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
					UrlMrg.BT_HISTORY);
			http.setOnHttpListener(2, this);
			http.setPostValueForKey("startDt", startDt);
			http.setPostValueForKey("endDt", endDt);
			http.setPostValueForKey("paramKey", mJsonArray.toString());
			http.startAsynchronous();
		} catch (Exception e) {
		}
	}

	/**
	 * Tags each tab with its child index and shares one listener. The listener ignores a tap on
	 * the tab that is already selected, then selects tab 1 as the start tab.
	 */
	private final void initTabLayout() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set in the loop below is a boxed Integer, so the cast unboxes the tab
				// index.
				final int index = (Integer) v.getTag();
				if (index != oldTabIndex) {
					choiceTabUI(index);
				}
			}
		};

		final ViewGroup layout = layoutTag;
		final int size = layout.getChildCount();
		for (int i = 0; i < size; i++) {
			View item = layout.getChildAt(i);
			item.setTag(i);
			item.setOnClickListener(listener);
		}
		// On the first call oldTabIndex is still 0, so tab 0 is styled as unselected before tab 1
		// is styled as selected.
		this.choiceTabUI(1);

	}

	/**
	 * 更改标签切换的UI
	 * 
	 * @param index
	 */
	private final void choiceTabUI(int index) {
		TextView oldView = (TextView) layoutTag.getChildAt(oldTabIndex);
		TextView choiceView = (TextView) layoutTag.getChildAt(index);
		oldView.setTextColor(getResources().getColor(R.color.slect_black));
		if (oldTabIndex == 0)
			oldView.setBackgroundResource(R.drawable.time_left);
		else if (oldTabIndex == 3)
			oldView.setBackgroundResource(R.drawable.time_right);
		else
			oldView.setBackgroundResource(R.drawable.time_center);

		if (index == 0)
			choiceView.setBackgroundResource(R.drawable.time1_left);
		else if (index == 3)
			choiceView.setBackgroundResource(R.drawable.time1_right);
		else
			choiceView.setBackgroundResource(R.drawable.time1_center);
		choiceView.setTextColor(getResources().getColor(R.color.slect_white));

		// Also read by mBloodlineFactory and ListAdapter to pick the time format, and reused for
		// redraws from onClick; so it is set before onChoiceTab draws.
		oldTabIndex = index;
		onChoiceTab(index);
	}

	/**
	 * 根据选择的日期类型显示对应的折线图或者列表
	 * 
	 * @param dateType
	 */
	private final void onChoiceTab(int dateType) {
		if (isList) {// 列表
			mList1.clear();
			mList2.clear();
			mList3.clear();
			mList4.clear();
			mList5.clear();
			mList6.clear();
			mList7.clear();
			if (dateType == 0) {
				showList(0);
			} else if (dateType == 1) {
				showList(1);
			} else if (dateType == 2) {
				showList(2);
			} else if (dateType == 3) {
				showList(3);
			}
		} else {// 曲线图
			if (curveType == 0) {// 体重
				drawWeight(dateType);
			} else if (curveType == 1) {
				drawFatPercentage(dateType);
			} else if (curveType == 2) {
				drawRateMuscle(dateType);
			} else if (curveType == 3) {
				drawVisceraFatPercentage(dateType);
			} else if (curveType == 4) {
				drawBasalMetabolicRate(dateType);
			} else if (curveType == 5) {
				drawMoistureContent(dateType);
			} else if (curveType == 6) {// 骨量
				drawBoneMass(dateType);
			}
		}

	}

	/**
	 * 体重
	 * 
	 * @param dateType
	 */
	private void drawWeight(int dateType) {
		mCustomTendency.tendency.clear();
		mCustomTendency.hideLable();
		mCustomTendency.setLable1("体重", R.drawable.cur_green);
		List<BloodPressure> list1 = readDataFromDb(dateType, "weight");
		TendencyUtil.createLines(dateType, mCustomTendency.tendency, list1,
				mBloodlineFactory, 100, 60);
		mCustomTendency.tendency.show();
	}

	/**
	 * Same steps as drawWeight for the fat_percentage code.
	 */
	private void drawFatPercentage(int dateType) {
		mCustomTendency.tendency.clear();
		mCustomTendency.hideLable();
		mCustomTendency.setLable1("\u8102\u80aa\ufffd?", R.drawable.cur_green);
		List<BloodPressure> list1 = readDataFromDb(dateType, "fat_percentage");
		TendencyUtil.createLines(dateType, mCustomTendency.tendency, list1,
				mBloodlineFactory, 100, 60);
		mCustomTendency.tendency.show();
	}

	/**
	 * Same steps as drawWeight for the rate_muscle code.
	 */
	private void drawRateMuscle(int dateType) {
		mCustomTendency.tendency.clear();
		mCustomTendency.hideLable();
		mCustomTendency.setLable1("\u808c\u8089\ufffd?", R.drawable.cur_green);
		List<BloodPressure> list1 = readDataFromDb(dateType, "rate_muscle");
		TendencyUtil.createLines(dateType, mCustomTendency.tendency, list1,
				mBloodlineFactory, 100, 60);
		mCustomTendency.tendency.show();
	}

	/**
	 * Same steps as drawWeight for the viscera_fat_percentage code.
	 */
	private void drawVisceraFatPercentage(int dateType) {
		mCustomTendency.tendency.clear();
		mCustomTendency.hideLable();
		mCustomTendency.setLable1("\u5185\u810f\u8102\u80aa\ufffd?", R.drawable.cur_green);
		List<BloodPressure> list1 = readDataFromDb(dateType,
				"viscera_fat_percentage");
		TendencyUtil.createLines(dateType, mCustomTendency.tendency, list1,
				mBloodlineFactory, 100, 60);
		mCustomTendency.tendency.show();
	}

	/**
	 * Same steps as drawWeight for the basal_metabolic_rate code.
	 */
	private void drawBasalMetabolicRate(int dateType) {
		mCustomTendency.tendency.clear();
		mCustomTendency.hideLable();
		mCustomTendency.setLable1("\u57fa\u7840\u4ee3\u8c22\ufffd?", R.drawable.cur_green);
		List<BloodPressure> list1 = readDataFromDb(dateType,
				"basal_metabolic_rate");
		TendencyUtil.createLines(dateType, mCustomTendency.tendency, list1,
				mBloodlineFactory, 100, 60);
		mCustomTendency.tendency.show();
	}

	/**
	 * Same steps as drawWeight for the moisture_content code.
	 */
	private void drawMoistureContent(int dateType) {
		mCustomTendency.tendency.clear();
		mCustomTendency.hideLable();
		mCustomTendency.setLable1("\u6c34\u5206\ufffd? ", R.drawable.cur_green);
		List<BloodPressure> list1 = readDataFromDb(dateType, "moisture_content");
		TendencyUtil.createLines(dateType, mCustomTendency.tendency, list1,
				mBloodlineFactory, 100, 60);
		mCustomTendency.tendency.show();
	}

	/**
	 * 骨量
	 * 
	 * @param dateType
	 */
	private void drawBoneMass(int dateType) {
		mCustomTendency.tendency.clear();
		mCustomTendency.hideLable();
		mCustomTendency.setLable1("骨量", R.drawable.cur_green);
		List<BloodPressure> list1 = readDataFromDb(dateType, "bone_mass");
		TendencyUtil.createLines(dateType, mCustomTendency.tendency, list1,
				mBloodlineFactory, 100, 60);
		mCustomTendency.tendency.show();
	}

	/**
	 * Parallel table rows, one list per metric: position i in every list belongs to the same table
	 * row. ListAdapter counts rows by mList1 alone.
	 */
	private List<BloodPressure> mList1 = new ArrayList<BloodPressure>();
	private List<BloodPressure> mList2 = new ArrayList<BloodPressure>();
	private List<BloodPressure> mList3 = new ArrayList<BloodPressure>();
	private List<BloodPressure> mList4 = new ArrayList<BloodPressure>();
	private List<BloodPressure> mList5 = new ArrayList<BloodPressure>();
	private List<BloodPressure> mList6 = new ArrayList<BloodPressure>();
	private List<BloodPressure> mList7 = new ArrayList<BloodPressure>();

	/**
	 * 获取列表
	 * 
	 * @param dateType
	 */
	private void showList(int dateType) {
		List<BloodPressure> list1 = readDataFromDb(dateType, "weight");
		List<BloodPressure> list2 = readDataFromDb(dateType, "fat_percentage");
		List<BloodPressure> list3 = readDataFromDb(dateType, "rate_muscle");
		List<BloodPressure> list4 = readDataFromDb(dateType,
				"viscera_fat_percentage");
		List<BloodPressure> list5 = readDataFromDb(dateType,
				"basal_metabolic_rate");
		List<BloodPressure> list6 = readDataFromDb(dateType, "moisture_content");
		List<BloodPressure> list7 = readDataFromDb(dateType, "bone_mass");

		String timeTemp1 = null;
		String timeTemp2 = null;
		String timeTemp3 = null;
		String timeTemp4 = null;
		String timeTemp5 = null;
		String timeTemp6 = null;
		String timeTemp7 = null;
		for (int i = 0; i < list1.size(); i++) {
			BloodPressure info1 = list1.get(i);
			BloodPressure info2 = list2.get(i);
			BloodPressure info3 = list3.get(i);
			BloodPressure info4 = list4.get(i);
			BloodPressure info5 = list5.get(i);
			BloodPressure info6 = list6.get(i);
			BloodPressure info7 = list7.get(i);
			try {
				final String time1;
				final String time2;
				final String time3;
				final String time4;
				final String time5;
				final String time6;
				final String time7;
				// Today's tab compares times as HH:mm, and every other tab compares them as MM/dd.
				// For example, two weigh-ins on the same day give the same MM/dd string in the
				// seven-day tab, so only the first one, the newer, is kept.
				if (dateType == 0) {
					time1 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", info1.getTime());
					time2 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", info2.getTime());
					time3 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", info3.getTime());
					time4 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", info4.getTime());
					time5 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", info5.getTime());
					time6 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", info6.getTime());
					time7 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", info7.getTime());
				} else {
					time1 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM/dd", info1.getTime());
					time2 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM/dd", info2.getTime());
					time3 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM/dd", info3.getTime());
					time4 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM/dd", info4.getTime());
					time5 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM/dd", info5.getTime());
					time6 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM/dd", info6.getTime());
					time7 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM/dd", info7.getTime());
				}
				// A row is added only when each metric's formatted time differs from the last one
				// remembered for that metric. Each timeTemp is updated as soon as its own check
				// passes, even when a later check then skips the row.
				if (time1.equals(timeTemp1)) {
					continue;
				} else {
					timeTemp1 = time1;
					if (time2.equals(timeTemp2)) {
						continue;
					} else {
						timeTemp2 = time2;
						if (time3.equals(timeTemp3)) {
							continue;
						} else {
							timeTemp3 = time3;
							if (time4.equals(timeTemp4)) {
								continue;
							} else {
								timeTemp4 = time4;
								if (time5.equals(timeTemp5)) {
									continue;
								} else {
									timeTemp5 = time5;
									if (time6.equals(timeTemp6)) {
										continue;
									} else {
										timeTemp6 = time6;
										if (time7.equals(timeTemp7)) {
											continue;
										} else {
											timeTemp7 = time7;
											mList1.add(info1);
											mList2.add(info2);
											mList3.add(info3);
											mList4.add(info4);
											mList5.add(info5);
											mList6.add(info6);
											mList7.add(info7);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// A time that cannot be parsed skips that row, and the walk goes on with the next
				// index.
				e.printStackTrace();
			}
		}
		// Tells the ListView to reread the lists once, after all rows have been added.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * False shows the curve and true shows the table. Flipped in onClick, read by onChoiceTab.
	 */
	private boolean isList = false;

	/**
	 * Routes every click registered with this fragment: the mode switch, the metric dropdown and
	 * its choices, the eight expandable rows on the left page, and the back button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_or_img:
			// 判断是否先要隐藏item布局
			RotateAnimUtil.startAnim(layoutTendency, mListView, mCustomTendency,
					isList);
			if (isList) {
				listOrImg.setText("曲线");
				layout_item.setVisibility(View.VISIBLE);
			} else {
				listOrImg.setText("列表");
				layout_item.setVisibility(View.GONE);
			}
			isList = isList ? false : true;
			// Redraws the current tab in the new mode, so switching mode keeps the selected time
			// range.
			onChoiceTab(oldTabIndex);
			break;
		case R.id.item:
			// Toggles the dropdown and keeps the heading's arrow pointing up while it is open.
			if (listItem.getVisibility() == View.GONE) {
				layout_item.setBackgroundResource(R.drawable.bg_item);
				listItem.setVisibility(View.VISIBLE);
				item.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.arrow_up, 0, 0, 0);
			} else if (listItem.getVisibility() == View.VISIBLE) {
				layout_item.setBackgroundResource(0);
				listItem.setVisibility(View.GONE);
				item.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.arrow_down, 0, 0, 0);
			}
			break;
		// Each choice sets the heading text, closes the dropdown and sets curveType, which
		// onChoiceTab reads on later tab changes. It then redraws the chosen metric for the
		// current tab.
		case R.id.item_1:
			item.setText("体重");
			listItem.setVisibility(View.GONE);
			curveType = 0;
			layout_item.setBackgroundResource(0);
			drawWeight(oldTabIndex);
			break;
		case R.id.item_2:
			item.setText("\u8102\u80aa\ufffd?");
			listItem.setVisibility(View.GONE);
			curveType = 1;
			layout_item.setBackgroundResource(0);
			drawFatPercentage(oldTabIndex);
			break;
		case R.id.item_3:
			item.setText("\u808c\u8089\ufffd?");
			listItem.setVisibility(View.GONE);
			curveType = 2;
			layout_item.setBackgroundResource(0);
			drawRateMuscle(oldTabIndex);
			break;
		case R.id.item_4:
			item.setText("内脏脂肪");
			listItem.setVisibility(View.GONE);
			curveType = 3;
			layout_item.setBackgroundResource(0);
			drawVisceraFatPercentage(oldTabIndex);
			break;
		case R.id.item_5:
			item.setText("基础代谢");
			listItem.setVisibility(View.GONE);
			curveType = 4;
			layout_item.setBackgroundResource(0);
			drawBasalMetabolicRate(oldTabIndex);
			break;
		case R.id.item_6:
			item.setText("\u6c34\u5206\ufffd?");
			listItem.setVisibility(View.GONE);
			curveType = 5;
			layout_item.setBackgroundResource(0);
			drawMoistureContent(oldTabIndex);
			break;
		case R.id.item_7:
			item.setText("骨量");
			listItem.setVisibility(View.GONE);
			curveType = 6;
			layout_item.setBackgroundResource(0);
			drawBoneMass(oldTabIndex);
			break;
		// Each left-page header expands or collapses its detail view. Any state other than GONE,
		// including INVISIBLE, collapses it to GONE.
		case R.id.item1:
			if (layout_child_item1.getVisibility() == View.GONE) {
				layout_child_item1.setVisibility(View.VISIBLE);
			} else {
				layout_child_item1.setVisibility(View.GONE);
			}
			break;
		case R.id.item2:
			if (layout_child_item2.getVisibility() == View.GONE) {
				layout_child_item2.setVisibility(View.VISIBLE);
			} else {
				layout_child_item2.setVisibility(View.GONE);
			}
			break;
		case R.id.item3:
			if (layout_child_item3.getVisibility() == View.GONE) {
				layout_child_item3.setVisibility(View.VISIBLE);
			} else {
				layout_child_item3.setVisibility(View.GONE);
			}
			break;
		case R.id.item4:
			if (layout_child_item4.getVisibility() == View.GONE) {
				layout_child_item4.setVisibility(View.VISIBLE);
			} else {
				layout_child_item4.setVisibility(View.GONE);
			}
			break;
		case R.id.item5:
			if (layout_child_item5.getVisibility() == View.GONE) {
				layout_child_item5.setVisibility(View.VISIBLE);
			} else {
				layout_child_item5.setVisibility(View.GONE);
			}
			break;
		case R.id.item6:
			if (layout_child_item6.getVisibility() == View.GONE) {
				layout_child_item6.setVisibility(View.VISIBLE);
			} else {
				layout_child_item6.setVisibility(View.GONE);
			}
			break;
		case R.id.item7:
			if (layout_child_item7.getVisibility() == View.GONE) {
				layout_child_item7.setVisibility(View.VISIBLE);
			} else {
				layout_child_item7.setVisibility(View.GONE);
			}
			break;
		case R.id.item8:
			if (layout_child_item8.getVisibility() == View.GONE) {
				layout_child_item8.setVisibility(View.VISIBLE);
			} else {
				layout_child_item8.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		}
	}
	/**
	 * Every back action, from the top-left button or from outside, goes through
	 * FragmentMrg.toBack.
	 */
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * Shows one table row per entry in mList1, with the matching entry from each of the other six
	 * lists in the value columns.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList1.size();
		}

		@Override
		public Object getItem(int position) {
			return mList1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View
						.inflate(mContext, R.layout.item_body_fat, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.value1 = (TextView) convertView
						.findViewById(R.id.value_1);
				holder.value2 = (TextView) convertView
						.findViewById(R.id.value_2);
				holder.value3 = (TextView) convertView
						.findViewById(R.id.value_3);
				holder.value4 = (TextView) convertView
						.findViewById(R.id.value_4);
				holder.value5 = (TextView) convertView
						.findViewById(R.id.value_5);
				holder.value6 = (TextView) convertView
						.findViewById(R.id.value_6);
				holder.value7 = (TextView) convertView
						.findViewById(R.id.value_7);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Even rows are transparent and odd rows get a light tint, so recycled views always
			// get their colour reset.
			convertView
					.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT
							: Color.parseColor("#def3f4"));
			try {

				// Unlike showList, the displayed time comes from insertDt and uses MM-dd, not
				// MM/dd. If formatting fails, a recycled view keeps its old time text.
				if (oldTabIndex == 0) {
					String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"HH:mm", mList1.get(position).getInsertDt());
					holder.time.setText(time);
				} else {
					String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
							"MM-dd", mList1.get(position).getInsertDt());
					holder.time.setText(time);
				}
			} catch (Exception e) {
			}
			// Values are shown as the strings stored from the server, without formatting.
			holder.value1.setText(mList1.get(position).getValue());
			holder.value2.setText(mList2.get(position).getValue());
			holder.value3.setText(mList3.get(position).getValue());
			holder.value4.setText(mList4.get(position).getValue());
			holder.value5.setText(mList5.get(position).getValue());
			holder.value6.setText(mList6.get(position).getValue());
			holder.value7.setText(mList7.get(position).getValue());
			return convertView;
		}

	}

	/**
	 * Caches the eight text views of a row so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public TextView time;
		public TextView value1;
		public TextView value2;
		public TextView value3;
		public TextView value4;
		public TextView value5;
		public TextView value6;
		public TextView value7;
	}

	/**
	 * Serves the two prebuilt pages from mViews; no page view is created here.
	 */
	private class PagerAdapter extends PrivanoPageAdapter {
		@Override
		public View getView(int position) {
			return mViews.get(position);
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Keeps the indicator in step with the page the user lands on.
	 */
	@Override
	public void onPageSelected(int position) {
		vIndicator.generatePageControl(position);
	}

	/**
	 * Closes the progress dialog, then routes by the request id given to setOnHttpListener: 1 for
	 * the latest record, 2 for history and 3 for an upload.
	 */
	@Override
	public void onSussece(int what, byte[] bytes, boolean fromCache) {
		cancelProDialog();
		switch (what) {
		case 1:// 最后测量时间纪录
			parseLastTime(bytes, fromCache);
			break;
		case 2:// 历史纪录
			parseHistory(bytes, fromCache);
			break;
		case 3:// 添加记录
			parseAddData(bytes, fromCache);
			break;
		}
	}

	/**
	 * Result code 1 means the upload succeeded and nothing else happens. Any other code shows the
	 * server's message, and parse errors are swallowed.
	 */
	private void parseAddData(byte[] bytes, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(bytes);
			if (packet.getResultCode() == 1) {

			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 最后测量时间纪录
	 * 
	 * @param bytes
	 * @param fromCache
	 */
	private void parseLastTime(byte[] bytes, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(bytes);
			if (packet.getResultCode() == 1) {
				JSONObject mJsonObject = packet.getJSONObject("body");
				if (mJsonObject.getString("weight").equals(""))
					health.setVisibility(View.GONE);
				else {
					// The panel is shown before parsing. If a value fails to parse, the exception
					// is printed and the panel stays visible with the texts it already had.
					health.setVisibility(View.VISIBLE);
					BluetoothModel model = new BluetoothModel();
					model.age = UserMrg.getInfoAge(mContext);
					model.height = UserMrg.getInfoHeight(mContext);
					model.sex = UserMrg.getInfoSex(mContext);
					model.weight = Float.parseFloat(mJsonObject
							.getString("weight"));
					model.fat = Float.parseFloat(mJsonObject
							.getString("fat_percentage"));
					model.muscle = Float.parseFloat(mJsonObject
							.getString("rate_muscle"));
					// Visceral fat is parsed as an integer, so a decimal string such as "7.5"
					// throws and the reading is not shown.
					model.hasletFat = Integer.parseInt(mJsonObject
							.getString("viscera_fat_percentage"));
					model.metabolism = Float.parseFloat(mJsonObject
							.getString("basal_metabolic_rate"));
					model.water = Float.parseFloat(mJsonObject
							.getString("moisture_content"));
					model.bone = Float.parseFloat(mJsonObject
							.getString("bone_mass"));
					float h = (model.height / 100f);
					// BMI is rounded through the one-decimal formatter and parsed back. For
					// example, 22.857 is stored as 22.9.
					model.bmi = Float.parseFloat(format.format(model.weight
							/ (h * h)));
					model.blood = 8.0;
					model.HO2 = 2;
					showDataView(model);
				}
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}
	}

	/**
	 * 历史纪录
	 * 
	 * @param bytes
	 * @param fromCache
	 */
	private void parseHistory(byte[] bytes, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(bytes);
			if (packet.getResultCode() == 1) {
				// The stored history is replaced, so an opening stores no row twice.
				db.deleteByWhere(BloodPressure.class, "");
				JSONArray mJsonArray = packet.getJSONArray("body");
				final int len = mJsonArray.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject mJSONObject = mJsonArray.getJSONObject(i);
						final String tmpCode = mJSONObject.getString("code");
						JSONArray mJsonArray2 = mJSONObject
								.getJSONArray("list");
						final int len2 = mJsonArray2.length();
						List<BloodPressure> list = new ArrayList<BloodPressure>();
						for (int j = 0; j < len2; j++) {
							JSONObject obj = mJsonArray2.getJSONObject(j);
							BloodPressure bp = new BloodPressure();
							String code;// 编号
							String time;// 日期
							String value;// 值
							String insertDt;// 插入时间
							String type;

							code = tmpCode;
							time = obj.getString("time");
							value = obj.getString("value");
							insertDt = obj.getString("insertDt");
							type = obj.getString("type");

							bp.setCode(code);
							bp.setInsertDt(insertDt);
							bp.setTime(time);
							bp.setType(type);
							bp.setValue(value);
							db.save(bp);
						}
					}
				}
				choiceTabUI(1);
			} else {
				// On a non-success code the stored rows are left untouched.
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the dialog for any failed request, whatever its id, and lets PrivanoHttpErrorControl
	 * handle the error code.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Passes the stored age, height and sex to the Bluetooth helper before calling start with 4,
	 * so the device works with the current user's profile.
	 */
	@Override
	public void onShake() {
		showTip("正在连接...");
		BluetoothModel model = new BluetoothModel();
		model.age = UserMrg.getInfoAge(mContext);
		model.height = UserMrg.getInfoHeight(mContext);
		model.sex = UserMrg.getInfoSex(mContext);
		mBluetoothUtil.setUserInfo(model);
		mBluetoothUtil.start(4);
	}

	/**
	 * Builds the SQL filter for one metric code and tab, newest rows first. Tab 0 keeps rows whose
	 * date is today in local time, using SQLite date functions. Tabs 1, 2 and 3 keep dates
	 * strictly after the date 7, 31 or 91 days back. Time of day is ignored: with a 7-day cutoff,
	 * today and the six days before it match.
	 */
	private List<BloodPressure> readDataFromDb(int dateType, String type) {
		String day = null;
		if (dateType == 0) {
			day = "date(time)=date('now','localtime')";
		} else if (dateType == 1) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -7);
			String time = TimeUtil.fomateTime(cal.getTimeInMillis(),
					"yyyy-MM-dd HH:mm:ss");
			day = String.format("date(time)>date('%s')", time);
		} else if (dateType == 2) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -31);
			String time = TimeUtil.fomateTime(cal.getTimeInMillis(),
					"yyyy-MM-dd HH:mm:ss");
			day = String.format("date(time)>date('%s')", time);
		} else if (dateType == 3) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -91);
			String time = TimeUtil.fomateTime(cal.getTimeInMillis(),
					"yyyy-MM-dd HH:mm:ss");
			day = String.format("date(time)>date('%s')", time);
		}
		final String sql = String.format("code='%s' and %s order by time desc",
				type, day);
		// Prints the generated filter to standard output.
		System.out.println(sql);
		List<BloodPressure> list = db.findAllByWhere(BloodPressure.class, sql);
		return list;
	}

	/**
	 * Runs on the thread that built this fragment, since the Handler is created without a looper
	 * argument. This fragment sends only what 10. Codes 0 and 10 both show a reading, 10 also
	 * speaks it, shows the upload tip and posts it, and codes 1 and 2 only change the tip.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				BluetoothModel value = (BluetoothModel) msg.obj;
				showDataView(value);
			} else if (msg.what == 1) {
				showTip("\ufffd?\u59cb\u6d4b\ufffd?");
			} else if (msg.what == 2) {
				showTip("\u8bf7\u6253\ufffd?\ufffd?\u6c27\u4eea\u8bbe\u5907");
			} else if (msg.what == 10) {
				BluetoothModel value = (BluetoothModel) msg.obj;
				showDataView(value);
				// The spoken text is built from the reading's weight, fat, bone, muscle, visceral
				// fat, water and hot values, in that order.
				String speech = "\u60a8\u7684\u4f53\u91cd\ufffd?" + value.weight + "公斤,脂肪率为百分"
						+ value.fat + "\uff0c\u9aa8\u9abc\u7387\u4e3a\u767e\ufffd?" + value.bone
						+ "\uff0c\u808c\u8089\u7387\u4e3a\u767e\ufffd?"
						+ value.muscle + "，内脏脂肪指数为" + value.hasletFat
						+ "\uff0c\u6c34\u5206\u7387\u4e3a\u767e\ufffd?" + value.water + "，热量为" + value.hot;
				SpeechUtil.getInstance(getApplicationContext()).speech(speech);
				showTip("数据上传成功");
				// The reading is posted after it is shown and spoken, so an upload failure does
				// not affect the display.
				addBpRecord(value);
			}
		}

	};

	/**
	 * Supplies TendencyUtil with an x label and a y value for each row. Today's tab labels rows by
	 * hour as HH:00, and other tabs label them by day as MM/dd. getTime returns null when the time
	 * cannot be parsed, and getValue throws on a value that is not a number.
	 */
	private TendencyLineFactory<BloodPressure> mBloodlineFactory = new TendencyLineFactory<BloodPressure>() {
		@Override
		public String getTime(BloodPressure obj) {
			String time = null;
			try {

				if (oldTabIndex == 0) {
					time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:00",
							obj.getTime());
				} else {
					time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd",
							obj.getTime());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return time;
		}

		@Override
		public float getValue(BloodPressure obj) {
			return Float.parseFloat(obj.getValue());
		}
	};

	/**
	 * Metric drawn in curve mode: 0 to 6 map to weight, fat, muscle, visceral fat, metabolism,
	 * water and bone, matching item_1 to item_7. It starts at weight.
	 */
	private int curveType = 0;
}
