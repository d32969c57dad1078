/*
 * Measures heart rate live from a Bluetooth device, draws the waveform, and uploads a finished
 * measurement. initLeftView registers a listener on the BluetoothUtil singleton. Each batch of
 * real-time samples is appended to mArrayList and drawn by HeartView, and its rate is posted to
 * mHandler as message 1. RateThread posts message 110 every 35 ms to scroll the chart. Saving
 * writes mArrayList to a file and uploads it (request 4), then posts avgHeart with the returned
 * key (request 3); request 1 fetches the previous record when the view is built. Every reply comes
 * back through onSussece, routed by the request id given to setOnHttpListener.
 */
package com.privano.ch.bluetooth;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.cache.SerializUtil;
import com.privano.ch.BaseFragment;
import com.privano.ch.PrivanoPageAdapter;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.btutil.BloodListener;
import com.privano.ch.btutil.BluetoothModel;
import com.privano.ch.btutil.BluetoothUtil;
import com.privano.ch.btutil.SensorManagerHelper;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.BloodPressure;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.LimitUtil;
import com.privano.ch.util.SpeechUtil;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.CustomTendency;
import com.privano.ch.widget.DrawableCenterTextView;
import com.privano.ch.widget.HeartView;
import com.privano.ch.widget.LimitView;
import com.privano.ch.widget.OnScrollChangedListener;
import com.privano.ch.widget.PageControlView;
import com.privano.ch.widget.RuleHorizontalScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.chenai.util.TimeUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeartFragment extends BaseFragment implements OnScrollChangedListener, View.OnClickListener, ViewPager.OnPageChangeListener, OnHttpListener {

	// 是否显示列表
	private boolean isList = false;

	private ListView mListView;

	private DrawableCenterTextView listOrImg;

	private TextView item;

	private TextView tvHeartRate, tvHeartRateLimit;

	private HeartView mHeartView;

	private View layoutView;

	private RuleHorizontalScrollView mHScroll;

	private LimitView child_item1_1;

	private TextView child_item1_2;

	private View layout_item;

	private View health;

	private Button btnSave;

	private TextView item1;

	private PageControlView vIndicator;

	private ArrayList<View> mViews;

	private ViewPager mViewPager;

	private ViewGroup layoutTag;// 时间tagView的容器

	private int oldTabIndex;// 前一个选择的tabIndex

	private CustomTendency mCustomTendency;

	private View listItem;

	private RateThread mRateThread;

	/**
	 * Raw samples from every real-time callback since the listener was set; nothing here clears
	 * it, so a save uploads everything received so far.
	 */
	private ArrayList<Integer> mArrayList = new ArrayList<Integer>();

	/**
	 * Rate updates from the Bluetooth callback and scroll ticks from RateThread are routed through
	 * this handler, so the views are touched only from the handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A rate of 0 is treated as no usable signal: the average is left alone and both
				// texts turn red.
				if (msg.arg1 == 0) {
					tvHeartRate.setTextColor(Color.RED);
					tvHeartRateLimit.setTextColor(Color.RED);
					tvHeartRateLimit.setText("信号不好");
					tvHeartRate.setText("心率：--");
				} else {
					// This is a running blend, not a true mean. Readings 70 then 80 give 75, and a
					// further 90 gives (75+90)/2 = 82 with integer division, so recent readings
					// weigh most.
					if (avgHeart == 0) {
						avgHeart = msg.arg1;
					} else {
						avgHeart = (avgHeart + msg.arg1) / 2;
					}
					tvHeartRate.setTextColor(getActivity().getResources().getColor(R.color.green_default));
					tvHeartRate.setText("心率：" + msg.arg1);
					tvHeartRateLimit.setTextColor(Color.RED);
					// The label is chosen from fixed bpm bands: 60–100 normal, below 40, 40–59,
					// 101–159 and 160–220. Above 220 no branch matches, so the colour turns red
					// but the previous label text stays.
					if (msg.arg1 >= 60 && msg.arg1 <= 100) {
						tvHeartRateLimit.setTextColor(getActivity().getResources().getColor(R.color.green_default));
						tvHeartRateLimit.setText("未发现异常");
					} else if (msg.arg1 < 40) {
						tvHeartRateLimit.setText("疑似房室传导阻滞");
					} else if (msg.arg1 >= 40 && msg.arg1 <= 59) {
						tvHeartRateLimit.setText("疑似窦性心动过缓");
					} else if (msg.arg1 >= 101 && msg.arg1 <= 159) {
						tvHeartRateLimit.setText("疑似窦性心动过速");
					} else if (msg.arg1 >= 160 && msg.arg1 <= 220) {
						tvHeartRateLimit.setText("疑似阵发性心动过速");
					}
				}
				break;
			case 110:
				if (mHScroll != null) {
					// Each tick moves the scroll target 5 px further right. At one tick per 35 ms
					// that is about 143 px per second; hIndex is reset to 0 in onCreateView.
					mHScroll.smoothScrollTo(5 * (hIndex++), 0);// 往右
				}
				break;
			}
		};
	};

	/**
	 * Counts real-time callbacks; the first one creates RateThread and later ones only resume it.
	 */
	private int rateCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		hIndex = 0;
		mRoot = inflater.inflate(R.layout.fragment_heart, container, false);
		init();
		return mRoot;
	}

	/**
	 * Builds the pager from mViews, which holds a single page here, so the indicator gets one dot
	 * and page 0 is selected.
	 */
	private void init() {

		View v = findViewById(R.id.btn_top_left);
		v.setOnClickListener(this);

		vIndicator = (PageControlView) findViewById(R.id.pageindicator);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViews = new ArrayList<View>();
		View v1 = View.inflate(mContext, R.layout.heart_left, null);
		initLeftView(v1);
		mViews.add(v1);
		View.inflate(mContext, R.layout.blood_pressure_right, null);
		mViewPager.setAdapter(new PagerAdapter());
		vIndicator.init(mViews.size(), R.drawable.tab_1, R.drawable.tab_2);
		vIndicator.generatePageControl(0);
		mViewPager.setOnPageChangeListener(this);

	}

	private void initRightView(View v) {
		layoutTag = (ViewGroup) v.findViewById(R.id.layout_tab);
		initTabLayout();

		listOrImg = (DrawableCenterTextView) v.findViewById(R.id.list_or_img);
		listOrImg.setOnClickListener(this);

		mCustomTendency = (CustomTendency) v.findViewById(R.id.custom);

		mListView = (ListView) v.findViewById(R.id.custom2);

		item = (DrawableCenterTextView) v.findViewById(R.id.item);
		item.setOnClickListener(this);

	}

	/**
	 * TabLayout的时间周期切换事件
	 */
	private final void initTabLayout() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Each tag is the child's index, set in the loop below; tapping the tab that is
				// already selected does nothing.
				int tabIndex = (Integer) v.getTag();
				if (tabIndex != oldTabIndex) {
					choiceTabUI(tabIndex);
				}
			}
		};
		ViewGroup layoutTag_ = layoutTag;
		int childCount = layoutTag_.getChildCount();
		View childAt_;
		for (int i = 0; i < childCount; i++) {
			childAt_ = layoutTag_.getChildAt(i);
			childAt_.setTag(i);// 设置Tag属性
			childAt_.setOnClickListener(clickListener);
		}
	}

	/**
	 * 改变TabLayout的UI
	 * 
	 * @param choiceIndex
	 *            选中的tabIndex
	 */
	private final void choiceTabUI(int choiceIndex) {
		// The old tab is read before oldTabIndex is updated at the end, so the previous selection
		// can be restyled; indexes 0 and 3 are the end tabs with left and right drawables.
		TextView oldView = (TextView) layoutTag.getChildAt(oldTabIndex);
		TextView choiceView = (TextView) layoutTag.getChildAt(choiceIndex);

		oldView.setTextColor(getResources().getColor(R.color.slect_black));
		if (oldTabIndex == 0) {
			oldView.setBackgroundResource(R.drawable.time_left);
		} else if (oldTabIndex == 3) {
			oldView.setBackgroundResource(R.drawable.time_right);
		} else {
			oldView.setBackgroundResource(R.drawable.time_center);
		}

		if (choiceIndex == 0) {
			choiceView.setBackgroundResource(R.drawable.time1_left);
		} else if (choiceIndex == 3) {
			choiceView.setBackgroundResource(R.drawable.time1_right);
		} else {
			choiceView.setBackgroundResource(R.drawable.time1_center);
		}
		choiceView.setTextColor(getResources().getColor(R.color.slect_white));

		onChoiceTab(choiceIndex);

		oldTabIndex = choiceIndex;
	}

	private final void onChoiceTab(int choiceIndex) {
		// Data is reloaded for the chart only when the list mode is off.
		if (!isList) {
			readDataFromDb(choiceIndex, "high_blood_pressure");
			readDataFromDb(choiceIndex, "low_blood_pressure");
		}
	}

	/**
	 * 
	 * @param type
	 *            0,day;1,week;2,month;3,season;
	 * @param columns
	 *            high_blood_pressure or low_blood_pressure
	 */
	private List<BloodPressure> readDataFromDb(int type, String columns) {
		// type picks the date window. 0 matches today only; 1, 2 and 3 go back 7, 31 and 91 days
		// and keep rows whose date is strictly later. For example, on the 10th, type 1 keeps rows
		// dated from the 4th on.
		String time = null;
		if (type == 0) {
			time = "date(time)=date('now')";
		} else if (type == 1) {
			Calendar instance = Calendar.getInstance();
			instance.add(Calendar.DAY_OF_MONTH, -7);
			String dateStr = TimeUtil.fomateTime(instance.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
			time = String.format("date(time)>date('%s')", dateStr);
		} else if (type == 2) {
			Calendar instance = Calendar.getInstance();
			instance.add(Calendar.DAY_OF_MONTH, -31);
			String dateStr = TimeUtil.fomateTime(instance.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
			time = String.format("date(time)>date('%s')", dateStr);
		} else if (type == 3) {
			Calendar instance = Calendar.getInstance();
			instance.add(Calendar.DAY_OF_MONTH, -91);
			String dateStr = TimeUtil.fomateTime(instance.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
			time = String.format("date(time)>date('%s')", dateStr);
		}
		String sql = String.format("code='%s' and %s order by time desc", columns, time);
		System.out.println(sql);
		return null;
	}

	private TextView tvTips;
	View layout_child_item1;

	private void initLeftView(View v) {
		tvTips = (TextView) v.findViewById(R.id.bt_tips);
		btnSave = (Button) v.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		tvHeartRate = (TextView) v.findViewById(R.id.tv_heart_rate);
		tvHeartRateLimit = (TextView) v.findViewById(R.id.tv_heart_rate_limit);
		// setLayerType exists only from API 11. This forces software rendering for the whole
		// inflated root, not just the heart view.
		if (Build.VERSION.SDK_INT > 10) {
			mRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		tvHeartRate = (TextView) v.findViewById(R.id.tv_heart_rate);
		mHeartView = (HeartView) v.findViewById(R.id.view);
		mHScroll = (RuleHorizontalScrollView) v.findViewById(R.id.hScroll);
		mHScroll.setOnScrollChangedListener(this);

		layout_child_item1 = v.findViewById(R.id.layout_child_item1);

		health = v.findViewById(R.id.health);
		item1 = (TextView) v.findViewById(R.id.item1);
		item1.setOnClickListener(this);

		child_item1_2 = (TextView) v.findViewById(R.id.child_item1_2);
		child_item1_1 = (LimitView) v.findViewById(R.id.child_item1_1);

		// These callbacks drive the live display; the measurement session starts only after the
		// listener is in place.
		BluetoothUtil.getInstance().setListener(new BloodListener() {

			@Override
			public void onReceiveData(BluetoothModel pressure) {

			}

			@Override
			public void onRealTimeValue(ArrayList<Integer> value, int rate) {
				// Samples are stored before drawing so the saved file contains exactly what was
				// plotted.
				mArrayList.addAll(value);
				mHandler.sendMessage(mHandler.obtainMessage(1, rate, 0));
				mHeartView.addPoints(value);
				rateCount++;
				// The first batch starts the scroll thread. Later batches set it running again,
				// which undoes any pause made in onScrollChanged.
				if (rateCount == 1) {
					mRateThread = new RateThread();
					mRateThread.start();
				} else if (rateCount > 1) {
					mRateThread.resume1();
				}
			}

			@Override
			public void onConnectSuccess() {
				SpeechUtil.getInstance(getApplicationContext()).speech("请开始测试");
				showTips("请开始测试");
			}
		});
		BluetoothUtil.getInstance().start(5);

		// The previous record is requested at the same time, so its figures can appear before any
		// live data arrives.
		lastTimeRecord();
	}

	@Override
	public void onDestroyView() {
		// Stops the device and sensors before the scroll thread. close interrupts the thread's
		// sleep, which makes its loop return.
		BluetoothUtil.getInstance().close();
		SensorManagerHelper.getInstance(getApplicationContext()).stop();
		try {
			if (mRateThread != null) {
				mRateThread.close();
				mRateThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	private boolean isScrolOneScreen;

	private int hIndex;

	private int avgHeart;

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		int scrolX = mHScroll.getScrollX();

		System.out.println("scroll:" + scrolX + "----rateWidth:" + mHeartView.getRateWidth());

		// Scrolling past the drawn width pauses auto-scroll until the next data batch. Once the
		// view has passed one screen width, scrolling back left of it snaps back to iScreenWidth.
		if (scrolX > mHeartView.getRateWidth()) {
			if (mRateThread != null) {
				mRateThread.pause();
			}
		} else if (!isScrolOneScreen && scrolX > mHeartView.iScreenWidth) {
			isScrolOneScreen = true;
		} else if (isScrolOneScreen && scrolX < mHeartView.iScreenWidth) {
			// 调整停留在默认的位置
			mHScroll.scrollTo(mHeartView.iScreenWidth, 0);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.item1:
			if (layout_child_item1.getVisibility() == View.GONE) {
				layout_child_item1.setVisibility(View.VISIBLE);
			} else {
				layout_child_item1.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_save:
			// The device is told to stop before the samples are saved, so no batch arrives while
			// they are being written.
			BluetoothUtil.getInstance().sendHeatClose();
			saveOneHeart();
			break;
		}
	}

	/**
	 * 保存单次心率
	 */
	private void saveOneHeart() {
		try {
			showTips("保存心率");
			// The samples are serialised to a fixed file under the external storage directory, and
			// that same path is then uploaded by saveFile.
			String data = SerializUtil.toString(mArrayList);
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wojk/" + "tmp.txt");
			KWUtil.setFileString(file, data);
			saveFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wojk/" + "tmp.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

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

	class RateThread extends Thread {

		/**
		 * Volatile because pause, resume1 and close write this flag from other threads while run
		 * reads it.
		 */
		volatile boolean isContinue = true;

		public void run() {
			isContinue = true;

			// Only an interrupt ends this loop. A pause only stops the posting; the thread keeps
			// waking every 35 ms.
			while (true) {
				try {
					if (isContinue) {
						mHandler.sendEmptyMessage(110);
					}
					Thread.sleep(35);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public void close() {
			isContinue = false;
			interrupt();
		}

		public void pause() {
			isContinue = false;
		}

		public void resume1() {
			isContinue = true;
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

	}

	private void showTips(String string) {
		tvTips.setText(string);
	}

	@Override
	public void onFialed(int whichUrl, int errorNo) {
		cancelProDialog();
		com.privano.ch.http.PrivanoHttpErrorControl.parseError(getActivity(), errorNo);
	}

	@Override
	public void onSussece(int whichUrl, byte[] result, boolean isLoadCache) {
		cancelProDialog();
		switch (whichUrl) {
		case 1:// 获取最新记录
			parseLastTime(result, isLoadCache);
			break;
		case 3:// 添加数据
			parseAddData(result, isLoadCache);
			break;
		case 4:// 上传文件
			parseFile(result, isLoadCache);
			break;
		}
	}

	/**
	 * 解析心率数据成功
	 */
	private void parseAddData(byte[] result, boolean isLoadCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(result);
			if (packet.getResultCode() == 1) {
				JSONObject mJsonObject = packet.getJSONObject("body");
				String heart_rate = mJsonObject.getString("heart_rate");
				if (heart_rate.equals("")) {
					health.setVisibility(View.GONE);
				} else {
					health.setVisibility(View.VISIBLE);
				}
				tvHeartRate.setText(heart_rate);
				BluetoothModel mHeartModel = new BluetoothModel();
				mHeartModel.heartRate = Integer.parseInt(heart_rate);
				// LimitUtil's message carries the category in what, the description in obj and a
				// float array under "limit"; categories 0–1 get the slow icon, 2 the standard icon
				// and 3–4 the fast icon.
				Message msg = LimitUtil.getHeartLimit(mHeartModel);
				item1.setText("心率   " + mHeartModel.heartRate);
				child_item1_1.setlimit(mHeartModel.heartRate, msg.getData().getFloatArray("limit"));
				child_item1_2.setText(msg.obj.toString());
				// 设置图片
				switch (msg.what) {
				case 0:
					KWUtil.addTextViewContent(item1, R.drawable.txt_slow);
					break;
				case 1:
					KWUtil.addTextViewContent(item1, R.drawable.txt_slow);
					break;
				case 2:
					KWUtil.addTextViewContent(item1, R.drawable.txt_stand);
					break;
				case 3:
					KWUtil.addTextViewContent(item1, R.drawable.txt_fast);
					break;
				case 4:
					KWUtil.addTextViewContent(item1, R.drawable.txt_fast);
					break;
				}
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 解析上次测量时的心率
	 */
	private void parseLastTime(byte[] result, boolean isLoadCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(result);
			if (packet.getResultCode() == 1) {
				JSONObject mJsonObject = packet.getJSONObject("body");
				String heart_rate = mJsonObject.getString("heart_rate");
				if (heart_rate.equals("")) {
					health.setVisibility(View.GONE);
				} else {
					health.setVisibility(View.VISIBLE);
				}
				tvHeartRate.setText(heart_rate);
				String figure_file = mJsonObject.getString("figure_file");
				if (!figure_file.equals("")) {
					// mPath must be set before downloadFile runs, because its success callback
					// reads the field rather than the argument.
					mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wojk/" + figure_file.substring(figure_file.lastIndexOf("/") + 1);
					downloadFile(figure_file, mPath);
				}
				BluetoothModel mHeartModel = new BluetoothModel();
				mHeartModel.heartRate = Integer.parseInt(heart_rate);
				Message msg = LimitUtil.getHeartLimit(mHeartModel);
				item1.setText("心率   " + mHeartModel.heartRate);
				child_item1_1.setlimit(mHeartModel.heartRate, msg.getData().getFloatArray("limit"));
				child_item1_2.setText(msg.obj.toString());
				// 设置图片
				switch (msg.what) {
				case 0:
					KWUtil.addTextViewContent(item1, R.drawable.txt_slow);
					break;
				case 1:
					KWUtil.addTextViewContent(item1, R.drawable.txt_slow);
					break;
				case 2:
					KWUtil.addTextViewContent(item1, R.drawable.txt_stand);
					break;
				case 3:
					KWUtil.addTextViewContent(item1, R.drawable.txt_fast);
					break;
				case 4:
					KWUtil.addTextViewContent(item1, R.drawable.txt_fast);
					break;
				}

			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {

		}
	}

	private void showDataView(BluetoothModel bluetoothModel) {
	}

	private String mPath;

	/**
	 * On success the last line of the downloaded file is deserialised as a sample list; a failure
	 * only prints a stack trace.
	 */
	private void downloadFile(String filepath, String localPath) {
		FinalHttp http = new FinalHttp();
		http.download(filepath, localPath, new AjaxCallBack<File>() {
			public void onSuccess(File t) {
				String fileLastLine = KWUtil.getFileLastLine(new File(mPath));
				try {
					@SuppressWarnings("unchecked")
					ArrayList<Integer> obj = (ArrayList<Integer>) SerializUtil.fromString(fileLastLine);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			};

			public void onFailure(Throwable t, String strMsg) {
				System.out.println("下载失败");
				super.onFailure(t, strMsg);
			};
		});
	}

	private void lastTimeRecord() {
		PrivanoHttp mPrivanoHttp = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_LAST_TIME);
		mPrivanoHttp.setOnHttpListener(1, this);
		mPrivanoHttp.setPostValueForKey("type", "2");
		mPrivanoHttp.startAsynchronous();
	}

	/**
	 * 解析上传文件得到的数据
	 */
	private void parseFile(byte[] result, boolean isLoadCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(result);
			if (packet.getResultCode() == 0) {
				JSONArray mJsonArray = packet.getJSONArray("body");
				if (mJsonArray.length() > 0) {
					JSONObject mJsonObject = mJsonArray.getJSONObject(0);
					String figure_file = mJsonObject.getString("key");
					addBpRecord(figure_file);
				} else {
					showToast("上传头像失败，请重试");
				}
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			showToast("上传头像失败，请重试");
		}
	}

	/**
	 * The progress dialog opened here is dismissed in onSussece or onFialed, whichever reply
	 * arrives.
	 */
	public void saveFile(String filepath) {
		showProDialog("保存数据中,请稍后...");
		PrivanoHttp mPrivanoHttp = new PrivanoHttp(getApplicationContext(), "http://img.upload.example:8080/fileuploader/uploader.do");
		mPrivanoHttp.setUploadFileForKey("file", filepath);
		mPrivanoHttp.setPostValueForKey("platCode", "198");
		mPrivanoHttp.setOnHttpListener(4, this);
		mPrivanoHttp.startAsynchronous();
	}

	/**
	 * Posts a one-element array with avgHeart, the uploaded file key and the current time. It
	 * sends type "2", the same type lastTimeRecord asks for, so the next query returns this
	 * record.
	 */
	private void addBpRecord(String figure_file) {
		try {
			JSONArray mJsonArray = new JSONArray();
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("heart_rate", avgHeart);
			mJsonObject.put("figure_file", figure_file);
			mJsonObject.put("date", TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
			mJsonArray.put(mJsonObject);
			PrivanoHttp mPrivanoHttp = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_ADD_DATA);
			mPrivanoHttp.setOnHttpListener(3, this);
			mPrivanoHttp.setPostValueForKey("paramStr", mJsonArray.toString());
			mPrivanoHttp.setPostValueForKey("type", "2");
			mPrivanoHttp.startAsynchronous();
		} catch (Exception e) {
		}

	}
}
