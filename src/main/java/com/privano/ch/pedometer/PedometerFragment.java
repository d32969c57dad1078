/*
 * Shows the step count for one day with distance, calories and a food equivalent derived from it,
 * plus the list of location records for that day. Each instance is a ViewPager page whose date
 * comes from StepMrg's date list at its index. For today, onResume registers a receiver for
 * "zkjk_step" broadcasts and onPause removes it. Live counts and stored counts both pass through
 * mHandler, which is the only place the number views are written. Taps toggle the step service,
 * rotate between the step and calorie panels, change the food shown, or open the share, FAQ and
 * map screens.
 */
package com.privano.ch.pedometer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.match.ShareFragment;
import com.privano.ch.match.WalkMapActivity;
import com.privano.ch.mode.CoordInfo;
import com.privano.ch.more.WebFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ui.RotateAnimUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Random;

import org.chenai.util.TimeUtil;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PedometerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "chenai";
	/**
	 * Message codes for mHandler: new step count, animation lock released, and redraw the food
	 * equivalent.
	 */
	private static final int STEPS_MSG = 1;
	private static final int ANIM_MSG = 2;
	private static final int CHANGE_FOOD = 3;
	private String mDate;
	private long mStepValue;
	private int mCaloriesValue;
	private float mDistanceValue;
	private View btnStepControl;
	private TodayReceiver mTodayReceiver;
	private View layoutCaloris, layoutStep;
	private TextView mCurValue, mCurValue1;
	private TextView mDirValue, mDirValue1;
	private TextView mDirValue2;
	private TextView mDirValue3;
	private TextView mDirValue4;
	private TextView mDirValue5;
	private TextView mDirValue6;
	private TextView mStepValueView;
	private TextView mCaloriesValueView,local_main,local_descrition;
	private ViewGroup layoutCircle;
	private ListView mListView;
	private MyAdapter mAdapter;
	private ArrayList<CoordInfo> mListItems;
	private RelativeLayout layout_local_off,layout_local_on,local_parent;
	private CheckBox listShow;
	/**
	 * Position of this page in the date list and the ViewPager; init uses it to pick mDate.
	 */
	private int index;
	private ViewPager mViewPager;
	/**
	 * Chooses the food that CHANGE_FOOD shows: 0 to 4 pick rice, ice cream, burger, fried chicken
	 * or popcorn, and any other value picks pasta.
	 */
	private int randNum=0;
	/**
	 * Passed to StepMrg.getDateList; the default is replaced from settings in init.
	 */
	private String getOldUser = "1";
	public PedometerFragment() {
	}

	public PedometerFragment(int index, ViewPager mViewPager) {
		this.index = index;
		this.mViewPager = mViewPager;
	}

	/**
	 * Blocks a new panel rotation until ANIM_MSG arrives 1500 ms after the last one started.
	 */
	private boolean canAnim = true;

	@SuppressLint("ValidFragment")
	public PedometerFragment(String date) {
		mDate = date;
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DecimalFormat df = new DecimalFormat("##0.00");
			DecimalFormat df2 = new DecimalFormat("##0.0");
			switch (msg.what) {
			case STEPS_MSG:
				// 如果是计步运动
				mStepValue = msg.arg1;
				// Worked example for 5000 steps: 0.04 × 5000 gives 200 calories, 0.00077 × 5000
				// gives 3.85 km, and 200 / 210 gives 0.95 bowls of rice.
				mCaloriesValue = (int) (0.04f * mStepValue);
				mDistanceValue = 0.00077f * mStepValue;
				float food = mCaloriesValue / 210f;
				mCurValue.setText(mStepValue + "");
				mDirValue.setText("步行了" + df.format(mDistanceValue) + "公里");
				mStepValueView.setText("步行\n" + mStepValue + "步");
				mCaloriesValueView.setText("卡路里\n" + mCaloriesValue + "卡");
				mCurValue1.setText(mCaloriesValue + "");
				// This always shows rice; the other foods appear only after CHANGE_FOOD redraws
				// the same view.
				mDirValue1.setText("≈" + df.format(food) + "碗饭");
				break;
			case ANIM_MSG:
				canAnim = true;
				break;
			case CHANGE_FOOD:
				
				// Each divisor is the calories per unit of that food; at 200 calories the burger
				// is 200 / 260 = 0.769, shown as 0.8 by convert.
				food = mCaloriesValue / 210f;
				float ice = mCaloriesValue / 250f;
				float ham = mCaloriesValue / 260f;
				float friChicken = mCaloriesValue /430f;
				float popcorn = mCaloriesValue/ 460f;
				float pasta = mCaloriesValue/ 600f;
				Log.i("", randNum+"");
				if (randNum==0) {
					// All six branches look up and write the same tv_value_foot view; only the
					// field holding it differs.
					mDirValue1 = (TextView) findViewById(R.id.tv_value_foot);
					mDirValue1.setText("≈" + convert(food) + "碗饭");
				}else if (randNum==1) {
					mDirValue2 = (TextView) findViewById(R.id.tv_value_foot);
					mDirValue2.setText("≈" + convert(ice) + "个冰淇淋");
				}else if (randNum==2) {
					mDirValue3 = (TextView) findViewById(R.id.tv_value_foot);
					mDirValue3.setText("≈" + convert(ham) + "份汉堡");
				}else if(randNum==3){
					mDirValue4 = (TextView) findViewById(R.id.tv_value_foot);
					mDirValue4.setText("≈" + convert(friChicken) + "份炸鸡和啤酒");
				}else if(randNum==4){
					mDirValue5 = (TextView) findViewById(R.id.tv_value_foot);
					mDirValue5.setText("≈" + convert(popcorn) + "份爆米花");
				}else{
					mDirValue6 = (TextView) findViewById(R.id.tv_value_foot);
					mDirValue6.setText("≈" + convert(pasta) + "份意大利面");
				}
				
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};

	@Override
	public void onDestroyView() {
		// Exceptions are swallowed because the receiver may never have been registered (not today)
		// or may already have been removed in onPause.
		try {
			getActivity().unregisterReceiver(mTodayReceiver);
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_pedometer, container, false);
		try {
			init();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mRoot;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(mTodayReceiver);
		} catch (Exception e) {
		}
	}

	private boolean isToday() {
		String time = TimeUtil.fomateTime(System.currentTimeMillis(), "yyyy-MM-dd");
		// Only works if mDate is in the same yyyy-MM-dd form.
		return time.equals(mDate);
	}

	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(mTodayReceiver);
			
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stored steps are shown first; for today a fresh receiver then delivers live counts until
		// onPause unregisters it.
		restoreStep();
		if (isToday()) {
			mTodayReceiver = new TodayReceiver();
			IntentFilter filter = new IntentFilter("zkjk_step");
			getActivity().registerReceiver(mTodayReceiver, filter);
			// The control button is shown only while counting is stopped, so it acts as a prompt
			// to start.
			btnStepControl.setVisibility(StepMrg.isStepAlive(getApplicationContext()) ? View.INVISIBLE : View.VISIBLE);
		} else {
			btnStepControl.setVisibility(View.GONE);
		}
	}

	private void init() throws ParseException {
		getOldUser = MylySettingInfo.getOlderUser(mContext);
		// mDate is overwritten here from the date list at index, replacing any date given to the
		// constructor.
		mDate = StepMrg.getDateList(getApplicationContext(),getOldUser).get(index);
		mStepValue = 0;
		View arrowLeft = findViewById(R.id.arrow_left);
		arrowLeft.setOnClickListener(this);
		View arrowRight = findViewById(R.id.arrow_right);
		arrowRight.setOnClickListener(this);
		// A single date hides both arrows, the first page hides the left one, and the last hides
		// the right one; with 3 dates, index 2 hides the right arrow.
		if (StepMrg.getDateList(getApplicationContext(),getOldUser).size() == 1) {
			arrowLeft.setVisibility(View.GONE);
			arrowRight.setVisibility(View.GONE);
		} else if (index == 0) {
			arrowLeft.setVisibility(View.GONE);
		} else if (index == StepMrg.getDateList(getApplicationContext(),getOldUser).size() - 1) {
			arrowRight.setVisibility(View.GONE);
		}

		findViewById(R.id.layout_calories).setOnClickListener(this);
		findViewById(R.id.layout_step).setOnClickListener(this);

		findViewById(R.id.layout_circle).setOnClickListener(this);
		findViewById(R.id.btn_faq).setOnClickListener(this);
		btnStepControl = findViewById(R.id.btn_step_control);
		btnStepControl.setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listview);
		final View line_cut=findViewById(R.id.line_cut);
		line_cut.setVisibility(View.GONE);
		mListView.setVisibility(View.INVISIBLE);
		layout_local_off = (RelativeLayout) findViewById(R.id.switch_local);
		local_parent = (RelativeLayout) findViewById(R.id.local_parent);
		local_main = (TextView) findViewById(R.id.local_main);
		local_descrition = (TextView) findViewById(R.id.local_descrition);
		listShow = (CheckBox) findViewById(R.id.list_switch);
		// 开关状态
		if (ParamsConfig.getSwitchPedo(mContext).equals("open")) {
			local_main.setText(R.string.local_main_on);
			listShow.setChecked(true);
			line_cut.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}else {
			local_main.setText(R.string.local_main);
			listShow.setChecked(false);
			line_cut.setVisibility(View.GONE);
			mListView.setVisibility(View.INVISIBLE);
		}

		// Each toggle reopens PedometerMainFragment at the same index and saves the new state.
		listShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					local_main.setText(R.string.local_main_on);
					toFragment(PedometerMainFragment.newInstance(index), false);
					mListView.setVisibility(View.VISIBLE);
					line_cut.setVisibility(View.VISIBLE);
					ParamsConfig.setSwitchPedo(mContext, "open");
				}else {
					local_main.setText(R.string.local_main);
					toFragment(PedometerMainFragment.newInstance(index), false);
					mListView.setVisibility(View.INVISIBLE);
					line_cut.setVisibility(View.GONE);
					ParamsConfig.setSwitchPedo(mContext, "off");
				}
				
			}
		});
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		layoutCircle = (ViewGroup) findViewById(R.id.layout_circle);
		layoutStep = findViewById(R.id.layout_step);
		layoutCaloris = findViewById(R.id.layout_calories);
		mCurValue = (TextView) findViewById(R.id.tv_main_step);
		mDirValue = (TextView) findViewById(R.id.tv_value_distance);

		mDirValue1 = (TextView) findViewById(R.id.tv_value_foot);
		mCurValue1 = (TextView) findViewById(R.id.tv_main_calories);

		mStepValueView = (TextView) findViewById(R.id.tv_value_Step);
		mCaloriesValueView = (TextView) findViewById(R.id.tv_value_calories);
		mStepValueView.setOnClickListener(this);
		mCaloriesValueView.setOnClickListener(this);

	}

	public static PedometerFragment newInstance(String date) {
		PedometerFragment fragment = new PedometerFragment(date);
		return fragment;
	}

	private void restoreStep() {
		// The list data is reloaded before the count so the adapter redraws with this date's
		// records.
		mListItems = StepLocMrg.getCoord(mContext, mDate);
		mAdapter.notifyDataSetChanged();
		mStepValue = StepMrg.getStepByDate(getApplicationContext(), mDate);
		// The long step count goes through a string to an int, which throws NumberFormatException
		// above the int range.
		mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, Integer.valueOf("" + mStepValue).intValue(), 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arrow_left:
			if (index == 0) {
				showToast("前面没有了");
			} else {
				mViewPager.setCurrentItem(index - 1);
			}
			break;
		case R.id.arrow_right:
			try {
				// If the date list cannot be parsed, the check is skipped and the pager still
				// moves forward.
				if (index == StepMrg.getDateList(getApplicationContext(),getOldUser).size() - 1) {
					showToast("后面没有了");
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mViewPager.setCurrentItem(index + 1);
			break;
		case R.id.layout_circle:
		case R.id.layout_step:
		case R.id.layout_calories:
		case R.id.btn_step_control:
			// Only today can be toggled. b is the current state; starting hides the button and
			// starts StepService, while pausing shows it and stops the service.
			if (isToday()) {
				boolean b = StepMrg.isStepAlive(getApplicationContext());
				btnStepControl.setVisibility(!b ? View.INVISIBLE : View.VISIBLE);
				StepMrg.setStepAlive(getApplicationContext(), !b);
				if (!b) {
					showToast("已开启计步");
					getActivity().startService(new Intent(getApplicationContext(), StepService.class));
					return;
				} else {
					showToast("已暂停计步");
					getActivity().stopService(new Intent(getApplicationContext(), StepService.class));

				}
			}

			break;
		case R.id.tv_value_calories:
			//换新
			int randNum_cal = new Random().nextInt(6);
			randNum = randNum_cal;
			mHandler.sendEmptyMessage(CHANGE_FOOD);
			// The rotation runs only if the calorie panel is not already showing and no rotation
			// started in the last 1.5 s.
			if (canAnim && layoutCaloris.getVisibility() != View.VISIBLE) {
				RotateAnimUtil.startAnim(layoutCircle, layoutStep, layoutCaloris, true);
				v.setBackgroundResource(R.drawable.bg_pedometer_category);
				mStepValueView.setBackgroundResource(0);
				canAnim = false;
				mHandler.sendEmptyMessageDelayed(ANIM_MSG, 1500);
			}
			break;
		case R.id.tv_value_Step:
			if (canAnim && layoutStep.getVisibility() != View.VISIBLE) {
				RotateAnimUtil.startAnim(layoutCircle, layoutStep, layoutCaloris, false);
				v.setBackgroundResource(R.drawable.bg_pedometer_category);
				mCaloriesValueView.setBackgroundResource(0);
				canAnim = false;
				mHandler.sendEmptyMessageDelayed(ANIM_MSG, 1500);
			}
			break;
		case R.id.share:
			// Data is brought up to date before this page is removed and ShareFragment opens with
			// the stored count for mDate.
			StepDataMrg mrg=new StepDataMrg(mContext);
			mrg.checkUpdateData();
			FragmentMrg.toBack(this);
			toFragment(ShareFragment.newInstance(StepMrg.getStepByDate(mContext, mDate), mDate), true);
			break;
		case R.id.btn_faq:
			String url = null;
			try {
				// A missing or unparsable setting leaves url null or empty, which leads to the
				// error toast below.
				url = new JSONObject(MylySettingInfo.getHtmlUrl(getApplicationContext())).optString("jbxsmUrl");
			} catch (Exception e) {

			}
			if (!TextUtils.isEmpty(url)) {
				WebFragment fra = WebFragment.newInstance("常见问题", url);
				fra.setFromPedometer();
				toFragment(fra, true);
			} else {
				showToast("出现加载问题");
			}
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		// Back removes this page and opens IndexFragment in its place.
		toFragment(IndexFragment.newInstance(), false);
		return true;
	}

	/**
	 * Backs the list with mListItems, showing no rows while it is null; getItem returns the
	 * position itself.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListItems == null ? 0 : mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their TextViews cached in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_pedemeter, null);
				holder = new ViewHolder();
				holder.tvAddress = (TextView) convertView.findViewById(R.id.address);
				holder.tvTime = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CoordInfo info = mListItems.get(position);
			holder.tvAddress.setText(info.address);
			holder.tvTime.setText(info.start_time + "-" + info.end_time);
			return convertView;
		}
	}

	class ViewHolder {
		public TextView tvAddress;
		public TextView tvTime;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The map screen gets the date and row position to find the same coordinate record.
		Intent it = new Intent(getActivity(), WalkMapActivity.class);
		it.putExtra("date", mDate);
		it.putExtra("position", position);
		startActivity(it);
	}

	private class TodayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 steps.
			mStepValue = intent.getIntExtra("zkjk_step", 0);
			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG,
					Integer.valueOf("" + mStepValue).intValue(), 0));
		}

	}
	
	/**
	 * Rounds to one decimal place by scaling by 10 and rounding; 0.769 becomes 7.69, rounds to 8
	 * and returns 0.8, and 0.25 becomes 2.5, rounds up to 3 and returns 0.3.
	 */
	public float convert(float num) {
		//首先乘以10
		float step1 = num * 10f;
		//因为四舍五入只能对整数操作，所以首先四舍五入成整数。
		int step2 = Math.round(step1);
		//接着再除以10得到结果
		float reslut = step2 / 10f;
		return reslut;
		
	}
}
