/*
 * Lists the user's appointments and lets the user cancel one. On view creation it requests the
 * list (request code 1), appends each returned entry to mPaperList, and the inner adapter draws
 * rows from that list; if no entries come back, it hides the list and shows a tip instead. Tapping
 * a row opens a detail dialog, and long-pressing opens a confirm dialog; the cancel button of the
 * first and the confirm button of the second both call deleteReservation. deleteReservation stores
 * the position in the index field and posts that entry's RegNoteId (request code 2). When that
 * reply succeeds, the entry at the stored index is removed and the list refreshes.
 */
package com.privano.ch.person;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.ReservationInfo;
import com.privano.ch.order.OrderMainFragment;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppointFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnHttpListener, AdapterView.OnItemLongClickListener {

	public static MyAppointFragment newInstance() {
		MyAppointFragment instance = new MyAppointFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_my_appoint, container, false);
		init();
		return mRoot;
	}

	/**
	 * The backing list is shared by the adapter, the click handlers and deleteReservation;
	 * ListView positions are indices into it.
	 */
	private LinkedList<ReservationInfo> mPaperList = new LinkedList<ReservationInfo>();
	private ListView xListView;
	private MyPaperAdapter mPaperAdapter;
	private boolean delete = false;
	// my appointment
	private TextView hostptialNameText = null;
	/**
	 * These detail views are reassigned each time buildMyAppointmentDialog inflates a new layout,
	 * so they point at the most recently built dialog.
	 */
	private TextView departNameText = null;
	private TextView docNameText = null;
	private TextView regIdText = null;
	private TextView appointmentTimeText = null;
	private TextView appointmentDocSourceText = null;
	private TextView appointmentNameText = null;
	private TextView appointmentSfzText = null;
	/**
	 * strRegNoteId and strPaperId are copied from the tapped entry in onItemClick.
	 */
	private String strRegNoteId;
	private String strPaperId;
	private Button btn_to_appoint;

	private View vShowAnsTips;
	private TextView tvTips;

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("我的预约");
		mTitleBar.setLeftButtonText("返回", this);
		vShowAnsTips = findViewById(R.id.showanstips);
		tvTips = (TextView) findViewById(R.id.tvrecordtips);
		initListView();
		requestResevationList();
	}

	/**
	 * Building the dialog also points the detail text view fields at the newly inflated views,
	 * which onItemClick fills after this call. The cancel button captures the tapped list position
	 * as index.
	 */
	public Dialog buildMyAppointmentDialog(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.appointmentreg, null);

		regIdText = (TextView) v.findViewById(R.id.appointmentreg_regid);
		hostptialNameText = (TextView) v.findViewById(R.id.appointmentreg_hostpitalname);
		departNameText = (TextView) v.findViewById(R.id.appointmentreg_departmentname);
		docNameText = (TextView) v.findViewById(R.id.appointmentreg_docname);
		appointmentTimeText = (TextView) v.findViewById(R.id.appointmentreg_time);
		appointmentDocSourceText = (TextView) v.findViewById(R.id.appointmentreg_docsource);
		appointmentNameText = (TextView) v.findViewById(R.id.appointmentreg_name);
		appointmentSfzText = (TextView) v.findViewById(R.id.appointmentreg_sfz);

		builder.setView(v);
		builder.setTitle("预约详情");
		builder.setPositiveButton("退约", new DialogInterface.OnClickListener() {
			// 退约操作
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteReservation(index);
			}
		});
		// The close button's handler is empty; AlertDialog dismisses itself after any button
		// click.
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		return builder.create();
	}

	// 初始化listview
	private void initListView() {
		xListView = (ListView) findViewById(R.id.listview);
		btn_to_appoint = (Button) findViewById(R.id.btn_to_appoint);
		btn_to_appoint.setOnClickListener(this);
		// The adapter reads mPaperList directly, so calling notifyDataSetChanged after a change to
		// the list is enough to redraw it.
		mPaperAdapter = new MyPaperAdapter(this.getApplicationContext());
		xListView.setAdapter(mPaperAdapter);
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
	}

	// 查询我的预约
	private void requestResevationList() {
		showProDialog("加载数据中,请稍后...");
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(), UrlMrg.ORDER_MY_LIST);
		http.setPostValueForKey("myRegTp", "1");
		// Request code 1 tells onSussece to pass this reply to parseReservationInfo.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	// 退约操作
	private void deleteReservation(final int index) {
		showProDialog("删除预约中...");
		// The position is kept in a field because the reply arrives later in parseDeleteInfo,
		// which removes the entry at that position.
		this.index = index;
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(), UrlMrg.ORDER_MY_LIST_REMOVE);
		// The server identifies the appointment by its RegNoteId, not by its list position.
		http.setPostValueForKey("regId", mPaperList.get(index).getRegNoteId());
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	// 请求返回
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The progress dialog is closed before dispatch, so neither reply nor a parse failure
		// leaves it on screen.
		cancelProDialog();

		switch (what) {
		case 1:
			parseReservationInfo(b, fromCache);
			break;
		case 2:
			parseDeleteInfo(b, fromCache);
			break;
		default:
			break;
		}

	}

	//退约请求
	private void parseDeleteInfo(byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// On result code 1 the server message is shown and the stored index is removed from
			// the list; other codes go to the shared packet error handler.
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				mPaperList.remove(index);
				mPaperAdapter.notifyDataSetChanged();
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the position of the entry most recently sent for cancellation; it stays 0 until
	 * deleteReservation sets it.
	 */
	private int index=0;
	// 解析预约列表
	private void parseReservationInfo(byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// Entries are appended to whatever mPaperList already holds.
				JSONArray jsonThemeArray = packet.getJSONObject("body").getJSONArray("list");
				int length = jsonThemeArray.length();
				// One or more entries show the list and hide the tip; an empty array shows the
				// never-appointed tip instead.
				if (length >= 1) {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);

					for (int i = 0; i < length; i++) {
						JSONObject obj = jsonThemeArray.optJSONObject(i);
						ReservationInfo info = new ReservationInfo();
						// The keys follow the server's mixed capitalisation, and optString yields
						// "" for a missing key, so a partial entry is still added.
						info.setDocId(obj.optString("DocId"));
						info.setDocName(obj.optString("DocName"));
						info.setHospital(obj.optString("HostName"));
						info.setRegName(obj.optString("RegName"));
						info.setRegNoteId(obj.optString("RegNoteId"));
						info.setUserName(obj.optString("UserName"));
						info.setDeptName(obj.optString("depName"));
						info.setPaperId(obj.optString("paperId"));
						info.setPreDate(obj.optString("preDate"));
						info.setSequence(obj.optString("sequence"));
						info.setWaitTime(obj.optString("waitTime"));
						// Every parsed entry starts with hasDelete set to false.
						info.setHasDelete(false);
						mPaperList.addLast(info);
					}
					mPaperAdapter.notifyDataSetChanged();
				} else {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					tvTips.setText(getResources().getString(R.string.never_appoint));
					mPaperAdapter.notifyDataSetChanged();
				}
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {

			// Parse errors are only printed; the user sees no message.
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		// Transport failures for both request codes go to the shared error handler by error code.
		PrivanoHttpErrorControl.parseError(this.getActivity(), errorCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ReservationInfo info = mPaperList.get(position);
		// The dialog is built first because building it assigns the text view fields that are
		// written below.
		Dialog dialog = buildMyAppointmentDialog(position);

		// 把每项的的信息取出来保存
		String strHostName = info.getHospital();
		String stDepName = info.getDeptName();
		String strDocName = info.getDocName();
		// RegNoteId is also kept in a field here, but the cancel path reads it from mPaperList by
		// position.
		strRegNoteId = info.getRegNoteId();
		String strWaitTime = info.getWaitTime();
		String strRegName = info.getRegName();
		String strPreDate = info.getPreDate();
		strPaperId = info.getPaperId();
		String strUserName = info.getUserName();

		// 显示出来
		hostptialNameText.setText("预约医院 : " + strHostName);
		departNameText.setText("预约科室: " + stDepName);
		docNameText.setText("预约医生: " + strDocName);
		regIdText.setText("订单号 : " + strRegNoteId);
		// Html.fromHtml renders the registration name in red after the date.
		appointmentTimeText.setText(Html.fromHtml("预约时间: " + strPreDate + " <font color='#ff0000'>" + strRegName
				+ "</font> "));
		appointmentDocSourceText.setText("医生号源 : " + strWaitTime);
		appointmentNameText.setText("预约人姓名 : " + strUserName);
		appointmentSfzText.setText("预约人身份证 : " + strPaperId);

		dialog.show();

	}

	// my appointmemnt

	class MyPaperAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		/**
		 * The context given is the application context from initListView, and it is used only to
		 * get the inflater.
		 */
		public MyPaperAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {// 返回数组的长度
			return mPaperList.size();
		}

		@Override
		public Object getItem(int position) {// 根据数组索引获得对应位置的对象
			return mPaperList.get(position);
		}

		@Override
		public long getItemId(int position) {// 获得对应索引的视图ID
			// The row id is the position itself, since entries carry no numeric id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated, with its four text views cached in a
			// ViewHolder tag, only when convertView is null; otherwise the cached holder is
			// reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_my_appoint, null);
				holder = new ViewHolder();
				holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.tvSpec = (TextView) convertView.findViewById(R.id.tv_spec);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ReservationInfo info = mPaperList.get(position);
			if (info != null) {
				holder.tvHospital.setText(info.getHospital());
				holder.tvSpec.setText(info.getDeptName());
				holder.tvName.setText(info.getDocName());
				holder.tvTime.setText("预约时间：" + info.getPreDate());
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvHospital;
			public TextView tvSpec;
			public TextView tvName;
			public TextView tvTime;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_to_appoint:
			// The appoint button switches to a new OrderMainFragment.
			toFragment(OrderMainFragment.newInstance(), false);
			break;

		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		deleteAppoint(position);
		return true;
	}

	/**
	 * Only the confirm button calls deleteReservation; the cancel button is given no listener.
	 */
	private void deleteAppoint(final int index) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("你确定要退订预约吗");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteReservation(index);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();

	}
}
