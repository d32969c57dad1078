/*
 * Lists the user's past assessment reports. init wires the title bar, list and adapter, then
 * requests the list at once. onSussece routes tag 1 replies to parseAssessList, which refills the
 * shared listItems in reverse server order and notifies AskAdapter, or shows the empty-state tips
 * view. Tapping a row builds a report URL from a stored base and the row's instanceId and opens it
 * in a WebFragment. The button opens a new assessment.
 */
package com.privano.ch.assess;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.AssessInfo;
import com.privano.ch.more.WebFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.ui.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评估报告列表
 */
public class AssessListFragment extends BaseFragment implements XListView.IXListViewListener,
	View.OnClickListener, AdapterView.OnItemClickListener, OnHttpListener {
	private Button btn_to_assess;
	private XListView listView;
	private AskAdapter mAdapter;
	/**
	 * Backing data for AskAdapter; it is refilled on every list reply and cleared in onDestroy.
	 */
	private ArrayList<AssessInfo> listItems = new ArrayList<AssessInfo>();
	/**
	 * Empty-state view, shown in place of the list when the server returns no reports.
	 */
	private View viewTips;

	public static AssessListFragment newInstance() {
		AssessListFragment fragment = new AssessListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_assess_list, container, false);
		init();
		return mRoot;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listItems.clear();
		mAdapter = null;
	}

	@Override
	public void onAttach(Activity activity) {
		// Logs a visitor or a logged-in analytics event, depending on the test-data flag, before
		// attaching.
		if(ParamsConfig.IS_TEST_DATA){
			MobclickAgent.onEvent(getActivity(), "124-isVisitor");
		} else {
			MobclickAgent.onEvent(getActivity(), "124-isLogin");
		}
		super.onAttach(activity);
	};

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setTitle("评估报告列表");
		bar.setLeftButtonText("返回", this);

		btn_to_assess = (Button) findViewById(R.id.btn_to_assess);
		listView = (XListView) findViewById(R.id.list_view);
		// Pull refresh and pull load are both off, so the list is loaded once from init.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		mAdapter = new AskAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		btn_to_assess.setOnClickListener(this);
		viewTips = findViewById(R.id.showanstips);
		requestAssessList();
	}

	private void requestAssessList() {
		// The progress dialog is closed in both onSussece and onFialed.
		showProDialog("请稍候...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.ASSESS_LIST);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void parseReport(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// Here success is result code 0, unlike the list reply, which expects 1.
			if(packet.getResultCode() != 0){
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
				return;
			}
			// Strings from body.imageList are collected into a local list.
			JSONArray array = packet.getJSONObject("body").getJSONArray("imageList");
			ArrayList<String> imgs = new ArrayList<String>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				imgs.add(array.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseAssessList(byte[] b, boolean fromCache) {
		try {
			// The list is emptied before parsing, so a failed or malformed reply leaves no old
			// rows in listItems.
			listItems.clear();
			listView.stopLoadMore();
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if(packet.getResultCode() != 1){
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
				return;
			}
			JSONArray array = packet.getJSONArray("body");
			int len = array.length();
			// An empty body hides the list and shows the tips view.
			if (len == 0) {
				viewTips.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

			// Walking from the last element to the first reverses the server order; with three
			// items [a,b,c] the list shows c, b, a.
			for (int i = len - 1; i > -1; i--) {
				JSONObject obj = array.getJSONObject(i);
				AssessInfo info = new AssessInfo();
				// optString yields an empty string for a missing key, so an incomplete record
				// still becomes a row.
				info.insertDt = obj.optString("insertDt");
				info.instanceId = obj.optString("instanceId");
				info.memberId = obj.optString("memberId");
				info.score = obj.optString("score");
				info.show_seq = obj.optString("show_seq");
				info.content = obj.optString("content");

				listItems.add(info);
			}
			mAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_top_left :
				onBackPress();
				break;
			case R.id.btn_to_assess :
				toFragment(AssessFragment.newInstance(), true);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The base URL is read from the stored HTML-URL JSON under assessmentUrl; if the key
			// is missing, the call throws and the click does nothing.
			String assurl=new JSONObject(MylySettingInfo.getHtmlUrl( mContext)).getString("assessmentUrl");
			// The click position is reduced by one before indexing, so list position 1 opens
			// listItems[0].
			AssessInfo info = listItems.get(position-1);
			// The query carries the report's instanceId and the current session id, plus fixed
			// parameters.
			assurl+=("?instanceId="+info.instanceId+"&sessionID="+UserMrg.getSessionId(mContext)+"&sex=&key=wjkandroid&type=0");
			WebFragment	frag = WebFragment.newInstance("评估报告",assurl);			
			frag.setSliding(false);
			toFragment(frag, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adapter that reads straight from listItems; each row shows content as the name and insertDt
	 * as the secondary text.
	 */
	class AskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public AssessInfo getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_report, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

			AssessInfo info = listItems.get(position);
			tvContent.setText(info.insertDt);
			tvName.setText(info.content);
			
			return convertView;
		}
	}

	/**
	 * Closes the dialog first, then routes by tag: 1 to the list parser and 2 to the report
	 * parser.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		switch (what) {
			case 1 :
				parseAssessList(b, fromCache);
				break;

			case 2 :
				parseReport(b);
				break;
		}
	}

	/**
	 * Closes the dialog and hands the error code to the shared error handler.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);

	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Reloads the whole list, although pull loading is disabled in init.
	 */
	@Override
	public void onLoadMore() {
		requestAssessList();
	}

	/**
	 * Back is delegated to FragmentMrg.toBack and is always reported as handled.
	 */
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

}
