/*
 * Shows a doctor's booking options within a multi-step task driven by a shared TaskInfo. When its
 * progress is 3 or more, onCreateView binds the header and calls requestData, which posts the
 * doctor id and area with request code 1. onSussece then runs loadButton, loadSource and loadTeles
 * on the reply body, filling a seven-day morning/afternoon table and phone buttons. Tapping a
 * table cell fills mListItems for the AM or PM grid through SourceAdapter. Picking a grid item or
 * dialing writes the choice back into TaskInfo and calls the host activity's onGoBack; setTaskInfo
 * must run before onCreateView.
 */
package com.privano.ch.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.ScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;

import org.chenai.util.TimeUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYGH_Method extends TaskFragment implements View.OnClickListener, OnHttpListener, AdapterView.OnItemClickListener {

	/**
	 * Slots of the cell last tapped; YYonClickListener clears and refills it, and SourceAdapter
	 * and onItemClick read it by position.
	 */
	private ArrayList<SourceObj> mListItems = new ArrayList<SourceObj>();
	/**
	 * Kept in button order, so index i matches btn_tel{i} and toTelePhone(int).
	 */
	private ArrayList<TeleObj> mTelesItems = new ArrayList<TeleObj>();
	/**
	 * Indexed by the server's week value minus one, so 1 maps to Sunday and 7 to Saturday;
	 * anything outside 1..7 throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * One cell per day slot i in loadSource; all three arrays hold seven ids to match the
	 * seven-day cap there.
	 */
	private final int resDates[] = { R.id.tv_date_1, R.id.tv_date_2, R.id.tv_date_3, R.id.tv_date_4, R.id.tv_date_5, R.id.tv_date_6, R.id.tv_date_7, };// 日期ID
	private final int resAMs[] = { R.id.tv_am_1, R.id.tv_am_2, R.id.tv_am_3, R.id.tv_am_4, R.id.tv_am_5, R.id.tv_am_6, R.id.tv_am_7, };// 上午ID
	private final int resPMs[] = { R.id.tv_pm_1, R.id.tv_pm_2, R.id.tv_pm_3, R.id.tv_pm_4, R.id.tv_pm_5, R.id.tv_pm_6, R.id.tv_pm_7, };// 下午ID

	/**
	 * Cell currently highlighted, or null; compared by identity to detect a second tap on the same
	 * cell.
	 */
	private View onChoiceView;
	private View layoutRoot;
	private SourceAdapter mAdapter;// 列表适配器
	private ScrollGridView gridAM;// 上午时间列表
	private ScrollGridView gridPM;// 下午时间列表
	private View vNoTime, vHasTime;// 无号源:有号源
	private TextView tvError;// 错误提示
	private TaskInfo mTaskInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onChoice() {
		requestData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.act_yygh_method, container, false);
		// Views are bound and data requested only from step 3 on; otherwise the bare layout is
		// returned and the fields set in init stay null.
		if (mTaskInfo != null && mTaskInfo.progress >= 3) {
			init();
			onChoice();
		}

		return mRoot;
	}

	private void init() {
		layoutRoot = findViewById(R.id.ScrollView01);
		// The adapter reads the outer mListItems directly, so refilling that list changes what the
		// grids show.
		mAdapter = new SourceAdapter(getApplicationContext());
		// Both placeholders are set on the shared loader before display, so the head image shows
		// the default avatar while loading or on failure.
		WojkAndroidActivity.IMG_LOADER.configLoadfailImage(R.drawable.docuser);
		WojkAndroidActivity.IMG_LOADER.configLoadingImage(R.drawable.docuser);
		gridAM = (ScrollGridView) findViewById(R.id.gridAM);
		gridPM = (ScrollGridView) findViewById(R.id.gridPM);
		vNoTime = findViewById(R.id.layout_no_time);
		vHasTime = findViewById(R.id.layout_time);
		tvError = (TextView) vNoTime.findViewById(R.id.tv_error_msg);

		// 头部信息
		ImageView img_head = (ImageView) findViewById(R.id.img_head); // 头像
		TextView tv_name = (TextView) findViewById(R.id.tv_name);// 医生名称
		TextView tv_decs = (TextView) findViewById(R.id.tv_decs);// 医生介绍

		// 底部信息--电话预约--挂号
		findViewById(R.id.btn_tel); // 电话预约
		findViewById(R.id.btn_reg); // 挂号

		// 监听事件
		gridAM.setOnItemClickListener(this);
		gridPM.setOnItemClickListener(this);

		// 界面显示
		WojkAndroidActivity.IMG_LOADER.display(img_head, mTaskInfo.dPhoto);
		// Joins department name and doctor description; an empty description leaves only a
		// trailing space.
		tv_decs.setText(mTaskInfo.sName + " " + (TextUtils.isEmpty(mTaskInfo.dDecs) ? "" : mTaskInfo.dDecs));// 医生职称
		tv_name.setText(mTaskInfo.dName);// 医生名称
	}

	public void requestData() {
		showProDialog("正在加载，请稍后...");
		// Request code 1 routes the reply to case 1 of onSussece; the dialog shown above is closed
		// there or in onFialed.
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),UrlMrg.ORDER_SOURCE);
		http.setPostValueForKey("docId", mTaskInfo.did);
		http.setPostValueForKey("areaName", mTaskInfo.cName);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
		
	}

	private void loadButton(JSONObject json) {
		View btn_tel = findViewById(R.id.btn_tel); // 电话预约
		View btn_reg = findViewById(R.id.btn_reg); // 挂号

		btn_tel.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		// Missing flags default to 0; loadSource later uses regType 2 to show the table and any
		// other value to show a message.
		mTaskInfo.regType = json.optInt("regType", 0);
		// Only an exact 1 counts as true, for this flag and the next.
		mTaskInfo.teleAsk = 1 == json.optInt("teleAsk", 0) ? true : false;// 是否需要手机验证码
		mTaskInfo.teleType = 1 == json.optInt("teleType", 0) ? true : false;// 是否需要取号
	}

	/**
	 * 加载电话预约
	 * 
	 * @param json
	 */
	private final void loadTeles(JSONObject json) {
		// Three buttons at most, so len is capped at 3 below to keep resBtns[i] in range.
		int resBtns[] = { R.id.btn_tel0, R.id.btn_tel1, R.id.btn_tel2 };
		// The list is built here with a single entry instead of being read from json, so len is 1
		// and only btn_tel0 is filled.
		JSONArray teles = new JSONArray();
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("phone", "116114转9");
			mJsonObject.put("text", "免费");
			teles.put(mJsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (teles != null) {
			int len = teles.length();
			if (len > 3) {
				len = 3;
			}
			try {
				mTelesItems.clear();
				// Both arrays are sized to len and filled in the same loop as mTelesItems, so
				// index i lines up across them and the buttons.
				mTaskInfo.mPhoneTexts = new String[len];
				mTaskInfo.mPhoneNums = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject obj = teles.getJSONObject(i);
					String phone = obj.optString("phone");
					String text = obj.optString("text");
					Button btnTel = (Button) findViewById(resBtns[i]);
					// The label is the prefix 预约电话: followed by the phone and, in full-width
					// parentheses, its text.
					String temp = String.format("预约电话:%s（%s）", phone, text);
					btnTel.setText(temp);
					btnTel.setOnClickListener(this);
					btnTel.setVisibility(View.VISIBLE);

					TeleObj tel = new TeleObj();
					tel.phone = phone;
					tel.text = text;
					mTaskInfo.mPhoneTexts[i] = temp;
					mTaskInfo.mPhoneNums[i] = phone;
					mTelesItems.add(tel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only when at least one phone was loaded is the task marked as phone method at step
			// 5.
			if (len > 0) {
				mTaskInfo.mType = 0;
				mTaskInfo.method = "方式";
				mTaskInfo.progress = 5;
			}
		}
	}

	/**
	 * 加载号源
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void loadSource(JSONObject json) throws JSONException {

		// getJSONArray throws if "source" is absent, which skips loadTeles and the root visibility
		// in onSussece and shows the data-error toast.
		JSONArray array = json.getJSONArray("source");
		int len = array.length();
		// Extra days are dropped; fewer than seven leave the remaining cells as the layout defines
		// them.
		if (len > 7) {
			len = 7; // 最多显示7天
		}
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			try {
				// 时间
				String date = TimeUtil.fomateTime("yyyy-MM-dd", "MM/dd", obj.optString("date"));
				String week = weeks[(obj.optInt("week") - 1)];
				// 上午
				JSONArray amList = obj.optJSONArray("am");// 拿到该条号源下的号源预约号
				// 下午
				JSONArray pmList = obj.optJSONArray("pm");

				// 时间控件
				TextView vDate = (TextView) findViewById(resDates[i]);
				TextView vAM = (TextView) findViewById(resAMs[i]);
				TextView vPM = (TextView) findViewById(resPMs[i]);
				vDate.setText(String.format("%s\n%s", date, week));

				// 显示号源
				if (amList == null || amList.length() == 0) {// 无号就置空
					vAM.setText("");
					vAM.setBackgroundResource(R.drawable.bg_time_bound);
					vAM.setOnClickListener(null);
				} else {
					vAM.setText("预约");
					vAM.setBackgroundResource(R.drawable.bg_time_bound_a);
					// The listener keeps the raw date and the array and reads the array only when
					// tapped; type 0 marks morning, 1 afternoon.
					vAM.setOnClickListener(new YYonClickListener(amList, obj.optString("date"), obj.optInt("week"), 0));
				}
				if (pmList == null || pmList.length() == 0) {// 无号就置空
					vPM.setText("");
					vPM.setBackgroundResource(R.drawable.bg_time_bound);
					vPM.setOnClickListener(null);
				} else {
					vPM.setText("预约");
					vPM.setBackgroundResource(R.drawable.bg_time_bound_a);
					vPM.setOnClickListener(new YYonClickListener(pmList, obj.optString("date"), obj.optInt("week"), 1));
					
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Depends on regType set by loadButton, so that must run first; the day cells are filled
		// whichever panel is shown.
		if (mTaskInfo.regType == 2)// 有号源
		{
			vNoTime.setVisibility(View.GONE);
			vHasTime.setVisibility(View.VISIBLE);
		} else {
			vNoTime.setVisibility(View.VISIBLE);
			vHasTime.setVisibility(View.GONE);

			if (mTaskInfo.regType == 0) {
				tvError.setText("暂未提供诊疗信息");
			} else {
				tvError.setText("来迟啦，号源都被使用了哦！");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int nPosition, long arg3) {
		// The position indexes the list of the cell last tapped, which is the one whose grid is
		// visible.
		SourceObj obj = mListItems.get(nPosition);
		mTaskInfo.mid = obj.id;
		mTaskInfo.date = obj.date;
		mTaskInfo.time = obj.time;
		// For week 2 and type 0 this gives the date, 周一, a space, 上午 and the time number.
		mTaskInfo.mTime = String.format("%s%s %s%s", obj.date, weeks[obj.week - 1], obj.type == 0 ? "上午" : "下午", obj.time);
		mTaskInfo.mType = 1;// 号源方式
		mTaskInfo.method = "时间";
		// mType 1 with progress 4 records the time-slot method; onGoBack(4000) hands control to
		// the host activity.
		mTaskInfo.progress = 4;

		((YYGH_TaskActivity) getActivity()).onGoBack(4000);
	}

	private void toTelePhone() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// ACTION_CALL places the call directly, which needs the CALL_PHONE permission.
		intent.setData(Uri.parse("tel:" + 116114));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_tel_ask: // 电话咨询
			toTelPhoneAndCheckCode();
			break;
		case R.id.btn_tel0:
			toTelePhone();
			break;
		case R.id.btn_tel1:
			toTelePhone(1);
			break;
		case R.id.btn_tel2:
			toTelePhone(2);
			break;
		}
	}

	private void toTelPhoneAndCheckCode() {
		// Sends code 2000 to the host only when not logged in, the same code YYonClickListener
		// uses for that case.
		if (!ParamsConfig.IS_LOGIN) {
			((YYGH_TaskActivity) getActivity()).onGoBack(2000);
		}
	}

	// 拨打第position个预约电话
	private void toTelePhone(int position) {
		// Buttons 1 and 2 get this listener and become visible only when loadTeles fills those
		// slots, so position stays within mTelesItems.
		toTelePhone(mTelesItems.get(position));
	}

	private void toTelePhone(TeleObj obj) {

		toTelePhone(obj.phone);
	}

	// 预约电话
	private void toTelePhone(String phoneNum) {
		// The analytics event is chosen by whether the number contains 114; every other number
		// logs the second event id.
		if (phoneNum.contains("114"))
			MobclickAgent.onEvent(mContext, "504-Call_114");
		else
			MobclickAgent.onEvent(mContext, "505-Call_12580");

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNum));
		startActivity(intent);

		// After launching the call, the task is set to step 4 and code 1000 is sent to the host.
		mTaskInfo.progress = 4;
		((YYGH_TaskActivity) getActivity()).onGoBack(1000);
	}

	@Override
	public void setTaskInfo(TaskInfo method) {
		// Must be called before onCreateView, which reads this field to decide whether to bind and
		// load.
		this.mTaskInfo = method;
	}

	public void requestToStoreDoctor() {
		// Request code 2 routes the reply to the collect branch of onSussece.
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),UrlMrg.ORDER_DOCTAL_STORE);
		http.setPostValueForKey("docId", mTaskInfo.did);
		http.setPostValueForKey("docName", mTaskInfo.dName);
		http.setPostValueForKey("hospId", mTaskInfo.hid);
		http.setPostValueForKey("hospName", mTaskInfo.hName);
		http.setPostValueForKey("specId", mTaskInfo.sid);
		http.setPostValueForKey("specName", mTaskInfo.sName);
		http.setPostValueForKey("areaName", mTaskInfo.cName);
		http.setPostValueForKey("docPhoto", mTaskInfo.dPhoto);
		http.setPostValueForKey("docPosition", mTaskInfo.dDecs);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
		showProDialog("正在加载，请稍后...");
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The progress dialog is closed for every request code before parsing.
		cancelProDialog();
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			switch (what) {
			case 1: {
				// The body carries the schedule plus a "flag" object; loadButton runs before
				// loadSource because regType is read there.
				JSONObject body = packet.getJSONObject("body");

				// 控制布局显示
				loadButton(body.getJSONObject("flag"));
				loadSource(body);
				loadTeles(body);
				// The root is shown only after all three loads finish; any exception leaves it as
				// it was and shows a toast.
				layoutRoot.setVisibility(View.VISIBLE);
			}
				break; // 号源
			// 电话咨询
			case 3:
				try {
					// Result code 1 means success; other codes are ignored here.
					int nOKFlag = packet.getResultCode();
					if (nOKFlag == 1) {
						// 成功
						toTelePhone("968696");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:// 收藏
				// Any result code other than 1 is passed to the shared error parser.
				if (packet.getResultCode() == 1) {
					MobclickAgent.onEvent(getActivity(), "708-CollectDoctor");
					// 成功
					showToast("收藏成功!");
				} else {
					PrivanoHttpErrorControl.parseError(getActivity(), packet);
				}
				break;
			case 4:
				if (packet.getResultCode() == 1) {// 成功
					MobclickAgent.onEvent(getActivity(), "709-TellCounsel");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + 968696));
					startActivity(intent);

					((YYGH_TaskActivity) getActivity()).onGoBack(1000);
				} else if (packet.getResultCode() == -3) {
					showToast("当前仅支持福建地区联通和电信手机号码！");

				} else if (packet.getResultCode() == -4) {
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setMessage("亲，电话咨询功能目前服务于母婴乐园会员哦，您还没有开通该服务！");

					builder.setPositiveButton("开通", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String mobile = "106594221";
							String content = "1";
							sendSMS(mobile, content);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					PrivanoHttpErrorControl.parseError(getActivity(), packet);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据异常，请稍后再试...");
		}
	}

	@Override
	public void onFialed(int what, int result) {
		cancelProDialog();
		// Closes the dialog and lets the shared parser report the numeric failure result.
		PrivanoHttpErrorControl.parseError(getActivity(), result);
	}

	class SourceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		@SuppressWarnings("unused")
		private Context context;

		public SourceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Count follows mListItems; no notifyDataSetChanged is called, and the grids reread
			// the list when setAdapter is called in YYonClickListener.
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are ignored, since passing null to the superclass throws
			// IllegalArgumentException.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given and caches its TextView in the
			// tag for reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_source, parent, false);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(mListItems.get(position).time);
			return convertView;
		}

		class ViewHolder {
			public TextView name;
		}
	}

	/**
	 * 号源类
	 */
	class SourceObj {
		public String id;
		public String date;
		public String time;
		/**
		 * Server week value, 1..7, used as weeks[week - 1] in onItemClick.
		 */
		public int week;
		/**
		 * 0 for a morning slot, 1 for an afternoon slot.
		 */
		public int type;
	}

	/**
	 * 电话类
	 */
	class TeleObj {
		public String phone;
		public String text;
	}

	class YYonClickListener implements View.OnClickListener {
		private JSONArray mArray;
		private String mDate;
		private int type;
		private int week;

		public YYonClickListener(JSONArray mArray, String date, int week, int type) {
			this.mArray = mArray;
			this.type = type;
			this.mDate = date;
			this.week = week;
		}

		@Override
		public void onClick(View v) {
			// When not logged in, code 2000 goes to the host and the list is not touched.
			if (ParamsConfig.IS_LOGIN) {
				// The list is rebuilt from this cell's array on every tap, including the tap that
				// collapses the grids.
				mListItems.clear();
				int len = mArray.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject obj = mArray.getJSONObject(i);
						SourceObj item = new SourceObj();
						item.id = obj.optString("regId");
						item.time = obj.optString("timeNum");
						item.type = type;
						item.week = week;
						item.date = mDate;
						mListItems.add(item);
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure stops reading the rest of this array, keeping the slots
						// already added.
						break;
					}
				}
				// The previous selection gets its normal background back before the new one is
				// highlighted.
				if (onChoiceView != null) {
					onChoiceView.setBackgroundResource(R.drawable.bg_time_bound_a);
				}
				// A second tap on the same cell hides both grids and clears the selection.
				if (onChoiceView == v) {
					onChoiceView.setBackgroundResource(R.drawable.bg_time_bound_a);
					gridAM.setVisibility(View.GONE);
					gridPM.setVisibility(View.GONE);
					onChoiceView = null;
				} else {
					// The new cell is highlighted and only its half-day grid is shown; setAdapter
					// makes that grid reread the rebuilt list.
					v.setBackgroundColor(Color.parseColor("#434343"));
					onChoiceView = v;
					if (type == 0) {
						gridAM.setVisibility(View.VISIBLE);
						gridPM.setVisibility(View.GONE);
						gridAM.setAdapter(mAdapter);
					} else {
						gridAM.setVisibility(View.GONE);
						gridPM.setVisibility(View.VISIBLE);
						gridPM.setAdapter(mAdapter);
					}
				}

			} else {
				((YYGH_TaskActivity) getActivity()).onGoBack(2000);
			}
		}
	}

	/**
	 * <p>
	 * 方法描述：跳转发送短信界面<br>
	 * 
	 * @param phoneNum
	 *            手机号
	 * @param content
	 *            短信内容
	 * @return void
	 */
	private void sendSMS(String phoneNum, String content) {
		// The smsto scheme opens a composer for the user to send; sms_body fills in the message
		// text.
		Uri uri = Uri.parse(String.format("smsto:%s", phoneNum));
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", content);
		this.startActivity(it);
	}
}
