/*
 * Shows the list of questions titled 我的提问 and lets the user open one or go ask a new one. init
 * wires up the title bar, the ask button and the list, then ends with mListView.startLoadMore(),
 * the list view's own load trigger. loadAdvisoryList posts the page and row count with request id
 * 1, and onSussece hands that reply to parseAdvisroy. parseAdvisroy rebuilds mListItems, which
 * ImageAdapter and onItemClick both read directly. Tapping a row opens AdvisoryDetailFragment for
 * that question's id.
 */
package com.privano.ch.person;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.advisory.AdvisoryDetailFragment;
import com.privano.ch.advisory.AskFragment;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.ui.xlistview.XListView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提问
 * 
 */
public class MyAskFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, OnHttpListener {
	
	/**
	 * Row count sent with every request, so each request asks for up to 1000 rows.
	 */
	private final int rows = 1000;
	private XListView mListView;
	private ImageAdapter adapter;
	/**
	 * Next page number to request; after the first request it already holds 2.
	 */
	private int page = 1;
	/**
	 * Backing list shared by ImageAdapter and onItemClick; each successful response clears and
	 * refills it.
	 */
	private LinkedList<MyAskFragment.ThemeData> mListItems = new LinkedList<MyAskFragment.ThemeData>();
	/**
	 * totalRows from the response's pager, compared with the list size after parsing.
	 */
	private int nTotalCount;
	/**
	 * Shown in place of the list when a response has no rows.
	 */
	View vShowAnsTips;
	private Button btn_to_ask;


	public static MyAskFragment newInstance() {
		MyAskFragment fragment = new MyAskFragment();
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setMenuNone();
		// init must follow the inflate, since it looks up views of this layout.
		mRoot = inflater.inflate(R.layout.fragment_my_ask, container, false);
		init();
		return mRoot;
	}
	
	private void init(){
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("我的提问", bar);
		bar.setLeftButtonText("返回", this);
		vShowAnsTips = findViewById(R.id.showanstips);
		
		btn_to_ask = (Button) findViewById(R.id.btn_to_ask);
		btn_to_ask.setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.listview);
		// With both pull gestures off, loading starts only from the startLoadMore call at the end
		// of init.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		adapter = new ImageAdapter(mContext);
		mListView.setAdapter(adapter);
		page = 1;
		
		mListView.startLoadMore();
	}
	/**
	 * Posts the current page, then advances it. The next call asks for the following page until
	 * init or onRefresh sets it back to 1.
	 */
	private void loadAdvisoryList() {
		// The dialog is closed by cancelProDialog in onSussece or onFialed.
		showProDialog("加载数据中...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ADV_MY_ASK);
		http.setPostValueForKey("page", page + "");
		http.setPostValueForKey("rows", rows + "");
		// Id 1 is the value onSussece switches on.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
		// The increment runs right after the async call starts, before any reply, so page has
		// advanced whether the request succeeds or fails.
		page++;
	}
	
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		// Only id 1 is handled; any other id just closes the dialog.
		switch(what){
		case 1:
			parseAdvisroy(what,b,fromCache);
			break;
		}
	}
	
	/**
	 * Any missing key makes getJSONObject or getString throw, and the catch stops loading.
	 * Rows parsed before that stay in the list, and the adapter is notified.
	 */
	private void parseAdvisroy(int what,byte[] b, boolean fromCache){
		try{
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// A result code of 1 counts as success; any other code shows the server message and
			// leaves the list as it was.
			if (packet.getResultCode() == 1) {
				// Clearing first makes each response replace the list rather than append to it, so
				// page 2 would replace page 1.
				mListItems.clear();
				
				// Stores the current time under "my_ask", then reads it back for the list header.
				MylySettingInfo.setLastRefreshTime(getApplicationContext(), "my_ask", KWUtil.getCurrentTime());
				mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, "my_ask"));
				
				JSONObject jsonObjs = packet.getJSONObject("body");
				// optInt yields 0 when totalRows is absent or not a number.
				nTotalCount = jsonObjs.getJSONObject("pager").optInt("totalRows");
				JSONArray jsonThemeArray = jsonObjs.getJSONArray("rows");
				
				// Nothing here switches the tips back off or shows the list again once this runs.
				if(jsonThemeArray.length() == 0){
					vShowAnsTips.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
				for(int i=0; i<jsonThemeArray.length();i++){
					MyAskFragment.ThemeData item = new MyAskFragment.ThemeData();
					JSONObject tmp = jsonThemeArray.getJSONObject(i);
					item.strQuestionID = tmp.getString("questionId");
					item.strUserURL = tmp.getString("photoUrl");
					item.strQuestionTitle = tmp.getString("questionInfo");
					item.strAnswers = tmp.getString("replyNum");
					item.strHasAdviserAnswer = tmp.getString("hasAdviserAns");
					item.strAskNickName = tmp.getString("nickName");
					item.strAskTime = tmp.getString("askTime");
					System.out.println(item.strAskTime);
					mListItems.addLast(item);
				}
				
				// Because the list was just cleared, this compares this response's rows to the
				// total; e.g. totalRows 3 with 3 rows parsed keeps pull-to-load off.
				if(mListItems.size()==nTotalCount){
					mListView.setPullLoadEnable(false);
				}
				mListView.stopLoadMore();
				mListView.stopRefresh();
				adapter.notifyDataSetChanged();
				
			}else{
				showToast(packet.getResultMsg());
			}
		}catch(Exception e){
			mListView.stopLoadMore();
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(),errorCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one ahead of the mListItems index, so position 1 opens the first
		// item.
		AdvisoryDetailFragment fragment =  AdvisoryDetailFragment.newInstance();
		fragment.setQeustionId(mListItems.get(position-1).strQuestionID);
		toFragment(fragment,true);
	}

	@Override
	public void onRefresh() {
		// Resetting page and clearing the list makes the next request start again from page 1; the
		// header shows the time stored by the last success.
		page = 1;
		mListItems.clear();
		mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, "my_ask"));
		loadAdvisoryList();
	}

	@Override
	public void onLoadMore() {
		// Requests whatever page loadAdvisoryList last advanced to.
		loadAdvisoryList();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_to_ask:
			toFragment(AskFragment.newInstance(), true);
			break;
		}
		
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
	
	/**
	 * Reads mListItems directly and holds no copy, so changes appear only after
	 * notifyDataSetChanged.
	 */
	class ImageAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context;
		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return mListItems.size() ;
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
			// A null observer is ignored rather than passed to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; the child views are cached in a
			// ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_advisory, null);
				holder = new ViewHolder();

				holder.myImageView = (ImageView) convertView
						.findViewById(R.id.myImageView);

				holder.myTitleText = (TextView) convertView
						.findViewById(R.id.myTitleText);
				holder.myTitle2 = (TextView) convertView
						.findViewById(R.id.myTitle2);
				holder.myimageexpert = (ImageView) convertView.findViewById(R.id.myImageexpert);
				holder.myimagehot = (ImageView) convertView.findViewById(R.id.myImageHot);
				holder.myTilteName = (TextView) convertView.findViewById(R.id.myTilteName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				ViewHolder h=holder;

				h.myImageView.setTag(mListItems.get(position).strUserURL);
				h.myimageexpert.setTag(mListItems.get(position).strHasAdviserAnswer);
				h.myimagehot.setTag(mListItems.get(position).strIsHot);
				
				h.myTitleText.setText(mListItems.get(position).strQuestionTitle);
				// E.g. replyNum "5" shows as 回答5个.
				h.myTitle2.setText("回答"+mListItems.get(position).strAnswers+"个" );
				h.myTilteName.setText(mListItems.get(position).strAskNickName);
				
				// The expert badge shows only when hasAdviserAns is exactly "1". Both branches set
				// visibility so a recycled row does not keep the previous row's badge.
				if (mListItems.get(position).strHasAdviserAnswer.equals("1")) {
					h.myimageexpert.setVisibility(View.VISIBLE);
				} else {
					h.myimageexpert.setVisibility(View.GONE);
				}
					
				String strURL = mListItems.get(position).strUserURL.toString();
				WojkAndroidActivity.IMG_LOADER.display(h.myImageView, strURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	/**
	 * One question row as parsed; all values are kept as strings.
	 */
	public final class ThemeData {
		String strQuestionID;
		String strUserURL;
		String strQuestionTitle;
		String strAnswers;
		String strIsTrue;
		String strIsHot;
		String strHasAdviserAnswer;
		String strAskTime;
		String strAskNickName;
	}
	
	/**
	 * Child views of one row, cached so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		public ImageView myImageView;
		public ImageView myimageexpert; // 专家标志
		public ImageView myimagehot; // 热门
		
		public ImageView myimagetrue; // 被采纳
		public TextView myTitleText;
		public TextView myTitle2;
		public TextView myTilteName;
		public TextView answers;
	}
}
