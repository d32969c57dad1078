/*
 * Lists the user's saved doctors, opens a booking screen for one on tap, and deletes one after a
 * long press and confirmation. getFavDoctor requests the list with id 1, and parseDoctor fills
 * docList, which DoctorAdapter renders. A long press opens a confirm dialog; confirming stores the
 * index in doctorIndex and posts the removal with id 2. When that reply arrives,
 * removeDoctor(byte[]) removes the entry at doctorIndex, so the index must still match docList at
 * that moment. There are two removeDoctor overloads: one sends the request, the other handles the
 * reply.
 */
package com.privano.ch.person;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.DocFavInfo;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.order.YYGH_TaskActivity;
import com.privano.ch.util.UrlMrg;
import com.privano.ui.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDoctorFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, OnHttpListener,
		AdapterView.OnItemLongClickListener {
	private XListView mDocListView;
	private DoctorAdapter mDoctorAdapter;
	/**
	 * Shared by the adapter, the click handlers and both response parsers.
	 */
	private ArrayList<DocFavInfo> docList = new ArrayList<DocFavInfo>();
	private View viewTips;
	/**
	 * Set when a delete is confirmed and read when its reply arrives; only the latest confirmed
	 * delete is remembered.
	 */
	private int doctorIndex;

	public static MyDoctorFragment newInstance() {
		MyDoctorFragment fragment = new MyDoctorFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_my_doctor, container, false);
		init();
		return mRoot;
	}

	private void init() {
		mDocListView = (XListView) findViewById(R.id.lv_doctor);
		mDocListView.setOnItemClickListener(this);
		mDocListView.setOnItemLongClickListener(this);
		mDocListView.setPullLoadEnable(false);
		mDocListView.setPullRefreshEnable(false);
		viewTips = findViewById(R.id.showanstips);
		mDoctorAdapter = new DoctorAdapter(mContext);
		mDocListView.setAdapter(mDoctorAdapter);
		getFavDoctor();
	}

	private void getFavDoctor() {
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.FAV_DOCTAL_STORE);
		// A single request for page 1 with up to 1000 rows; no other page is ever requested.
		http.setPostValueForKey("page", "1");
		http.setPostValueForKey("rows", "1000");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Converts the list position to a docList index (position 1 becomes index 0) before the
		// dialog.
		deleteDoctor(position - 1);
		// Returning true consumes the long press, so onItemClick is not also fired.
		return true;
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		// Id 1 is the list reply and id 2 the delete reply.
		switch (what) {
		case 1:
			parseDoctor(b);
			break;
		case 2:
			removeDoctor(b);
			break;
		}
	}

	private void removeDoctor(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// Removes by index; e.g. doctorIndex 0 drops the first doctor.
				docList.remove(doctorIndex);
				mDoctorAdapter.notifyDataSetChanged();
				showToast("删除医生成功");
				// Once the last doctor is deleted, the tips view replaces the list.
				if (docList.size() == 0) {
					viewTips.setVisibility(View.VISIBLE);
					mDocListView.setVisibility(View.GONE);
				}
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			showToast("访问失败");
		}
	}

	private void parseDoctor(byte[] b) {
		try {
			// The list is cleared before the packet is checked, so any reply starts from an empty
			// list.
			docList.clear();
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);

			if (packet.getResultCode() == 1) {
				JSONArray mArray = packet.getJSONObject("body").getJSONArray("list");

				int len = mArray.length();

				// With zero rows the tips view replaces the list and the adapter is not notified.
				if (len >= 1) {
					for (int i = 0; i < len; i++) {
						JSONObject json = mArray.optJSONObject(i);

						DocFavInfo themeData = new DocFavInfo();

						// optString gives "" for a missing key instead of throwing. getView relies
						// on this when it tests docPhoto against "" to pick the default head.
						themeData.areaName = json.optString("areaName");
						themeData.hospitalName = json.optString("hospitalName");
						themeData.hospitalID = json.optString("hospitalID");
						themeData.departmentName = json.optString("departmentName");
						themeData.departmentID = json.optString("departmentID");
						themeData.doctorName = json.optString("doctorName");
						themeData.doctorID = json.optString("doctorID");
						themeData.areaName = json.optString("areaName");
						themeData.docPhoto = json.optString("docPhoto");
						themeData.docPosition = json.optString("docPosition");
						themeData.collectDocType = json.optString("collectDocType");
						docList.add(themeData);
					}
					mDocListView.stopLoadMore();
					mDocListView.stopRefresh();
					mDoctorAdapter.notifyDataSetChanged();
				} else {
					viewTips.setVisibility(View.VISIBLE);
					mDocListView.setVisibility(View.GONE);
				}
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			showToast("访问失败");
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		toDoctor(position);
	}

	private void toDoctor(int i) {
		// The TaskInfo copies the saved doctor's area, hospital, department and doctor fields so
		// the booking screen opens with them filled in.
		final DocFavInfo doc = docList.get(i - 1);
		TaskInfo info = new TaskInfo();
		info.progress = 3;
		info.cName = doc.areaName;
		info.did = doc.doctorID;
		info.dName = doc.doctorName;
		info.hName = doc.hospitalName;
		info.sName = doc.departmentName;
		info.sid = doc.departmentID;
		info.hid = doc.hospitalID;
		info.dPhoto = doc.docPhoto;
		info.dDecs = doc.docPosition;

		Intent it = new Intent(getApplicationContext(), YYGH_TaskActivity.class);
		it.putExtra("index", 4);
		it.putExtra("obj", info);
		it.putExtra("isfromstore", true);
		// Started from the hosting activity with request code 2, so the result goes to the
		// activity rather than to this fragment.
		getActivity().startActivityForResult(it, 2);
	}

	/**
	 * Left empty; init turns both pull gestures off.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads docList directly; every row shows name, department, hospital and a photo.
	 */
	class DoctorAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public DoctorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return docList.size();
		}

		@Override
		public Object getItem(int position) {
			return docList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_fav_doctor, null);
				holder = new DoctorHolder();

				holder.head = (ImageView) convertView.findViewById(R.id.head);

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.spes = (TextView) convertView.findViewById(R.id.spec);
				holder.hospital = (TextView) convertView.findViewById(R.id.hospital);

				convertView.setTag(holder);
			} else {
				holder = (DoctorHolder) convertView.getTag();
			}
			try {
				DoctorHolder h = holder;
				h.head.setTag(docList.get(position).docPhoto);
				h.name.setText(docList.get(position).doctorName);
				h.spes.setText(docList.get(position).departmentName);
				h.hospital.setText(docList.get(position).hospitalName);
				// An empty photo URL gets the default head image. Both branches set the image, so
				// a recycled row never keeps the previous doctor's photo.
				if (!docList.get(position).docPhoto.equals("")) {
					WojkAndroidActivity.IMG_LOADER.display(h.head, docList.get(position).docPhoto);
				} else {
					h.head.setImageResource(R.drawable.default_head);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	class DoctorHolder {
		public ImageView head;
		public TextView name;
		public TextView spes;
		public TextView hospital;

	}

	/**
	 * index is final so the confirm listener can read it later; the entry is looked up in docList
	 * only when the user confirms.
	 */
	private void deleteDoctor(final int index) {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("你确定要删除该医生吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DocFavInfo info = docList.get(index);
				doctorIndex = index;
				removeDoctor(info);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();

	}

	/**
	 * Sends the doctor's id with request id 2; the progress dialog is closed in onSussece or
	 * onFialed.
	 */
	private void removeDoctor(DocFavInfo info) {
		showProDialog("删除医生中，请稍后...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.FAV_REMOVE_DOCTOR);
		http.setPostValueForKey("docId", info.doctorID);

		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}
}
