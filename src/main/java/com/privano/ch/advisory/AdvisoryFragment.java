/*
 * Shows a paged list of question items in an XListView, fetched ten rows per page from the
 * ADV_LIST url, with pull-to-refresh and load-more. init sets up the list and calls its
 * startLoadMore; onLoadMore and onRefresh both call loadAdvisoryList, and onSussece hands the
 * reply for the current page to parseAdvisroy, which appends ThemeData items to mListItems and
 * advances page. The inner ImageAdapter reads mListItems directly, so the fragment and the adapter
 * share that one list. Tapping an item opens AdvisoryDetailFragment for its question id, and the
 * ask view opens AskFragment.
 */
package com.privano.ch.advisory;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.ui.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvisoryFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, OnHttpListener {

	private XListView mListView;
	/**
	 * Items in display order; onRefresh clears it and parseAdvisroy appends each new page to its
	 * end.
	 */
	private LinkedList<ThemeData> mListItems = new LinkedList<ThemeData>();
	/**
	 * Next 1-based page to request; onRefresh resets it to 1 and parseAdvisroy advances it only
	 * after a successful page.
	 */
	private int page = 1;
	private final int rows = 10;
	private ImageAdapter adapter;
	/**
	 * Server total from the last successful reply, compared with mListItems.size() to decide when
	 * load-more turns off.
	 */
	private int nTotalCount;

	public static AdvisoryFragment newInstance() {
		AdvisoryFragment fragment = new AdvisoryFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_advisory, container, false);
		init();
		return mRoot;
	}

	private void init() {
		MobclickAgent.onEvent(mContext, "301-TelephoneCounseling");
		MobclickAgent.onEvent(mContext, "205-LoadAdvisoryList");
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("图文咨询", bar);
		bar.setLeftButtonText("返回", this);
		mListView=(XListView)findViewById(R.id.listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		adapter = new ImageAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.startLoadMore();
		View ask=findViewById(R.id.messageexpert);
		ask.setOnClickListener(this);
		KWUtil.checkNetworkAvalible(mContext, getActivity());

	}

	/**
	 * 获取图文咨询请求
	 */
	private void loadAdvisoryList() {
		PrivanoHttp http=new PrivanoHttp(getApplicationContext(), UrlMrg.ADV_LIST);
		// Both values are sent as strings; the first request asks for page "1" with "10" rows.
		http.setPostValueForKey("page", page+"");
		http.setPostValueForKey("rows", rows+"");
		http.setOnHttpListener(page, this);
		http.startAsynchronous();
		// The page number is used as the request id and advances when a successful reply arrives.
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		// Only the reply for the page currently requested is handled; replies overtaken by a refresh are ignored.
		if (what == page) {
			parseAdvisroy(what,data,fromCache);
		}
	}

	private void parseAdvisroy(int what, byte[] data, boolean fromCache) {
		try {
			PrivanoPacket packet=PrivanoPacket.fromJsonString(data);
			// Only result code 1 counts as success; any other code stops both spinners and shows
			// the server's message, leaving page unchanged so the same page is asked for again.
			if (packet.getResultCode()==1) {
				MylySettingInfo.setLastRefreshTime(getApplicationContext(), "adv_list", KWUtil.getCurrentTime());
				mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, "adv_list"));
				JSONObject jsonObjs=packet.getJSONObject("body");
				// optInt gives 0 when count is missing, and the size check below then turns
				// load-more off at once.
				nTotalCount=jsonObjs.optInt("count");
				JSONArray jsonThemeArray =jsonObjs.getJSONArray("question");
				for (int i = 0; i < jsonThemeArray.length(); i++) {
					ThemeData themeData = new ThemeData();
					JSONObject tmp =jsonThemeArray.getJSONObject(i);

					// getString throws on any missing field, which drops to the catch below; items
					// already appended from this page stay in the list and page is not advanced.
					themeData.strQuestionID = tmp.getString("questionID");
					themeData.strUserURL = tmp.getString("userPhotoUrl");
					themeData.strQuestionTitle = tmp.getString("questionTitle");
					themeData.strAnswers = tmp.getString("answers");
					themeData.strHasAdviserAnswer = tmp
							.getString("hasAdviserAnswer");
					themeData.strIsHot = tmp.getString("isHot");
					themeData.strIsTrue = tmp.getString("quesStatu");
					themeData.strAskNickName = tmp.getString("askNickName");
					themeData.strAskTime = tmp.getString("askTime");
					mListItems.addLast(themeData);
				}
				page++;
				// Load-more turns off once the item count reaches the server total. For example,
				// with a count of 23 and 10 rows per page, it turns off after the third page
				// brings 23 items.
				if (mListItems.size() >= nTotalCount) {
					mListView.setPullLoadEnable(false);
				}
				mListView.stopLoadMore();
				mListView.stopRefresh();
				adapter.notifyDataSetChanged();
			}else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			mListView.stopLoadMore();
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
			showToast("数据解析失败");
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// On failure the page counter stays, so the next load-more requests the same page.
		cancelProDialog();
		// A failure for a request that is no longer current leaves the spinners alone, but the
		// error is still passed to PrivanoHttpErrorControl.
		if (what == page) {
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Reads mListItems directly, so after every change to that list notifyDataSetChanged must be
	 * called before the list view redraws.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ImageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;

		}

		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A null observer is ignored instead of being passed to BaseAdapter.
		 */
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Each row view is inflated once and then reused, with its ViewHolder kept in the
			// view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_advisory, null);
				holder = new ViewHolder();
				holder.myImageView = (ImageView) convertView
						.findViewById(R.id.myImageView);
				holder.myTitleText = (TextView) convertView
						.findViewById(R.id.myTitleText);
				holder.myFrom = (TextView) convertView
						.findViewById(R.id.tvFrom);
				holder.myTitle2 = (TextView) convertView
						.findViewById(R.id.myTitle2);
				holder.myimageexpert = (ImageView) convertView
						.findViewById(R.id.myImageexpert);
				holder.myimagehot = (ImageView) convertView
						.findViewById(R.id.myImageHot);
				holder.myTilteName = (TextView) convertView.findViewById(R.id.myTilteName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any exception while filling a row, such as a null field, is printed and the row is
			// returned partly filled.
			try {
				holder.myImageView.setTag(mListItems.get(position).strUserURL);
				holder.myimageexpert
						.setTag(mListItems.get(position).strHasAdviserAnswer);
				holder.myimagehot.setTag(mListItems.get(position).strIsHot);
				holder.myTitleText
						.setText(mListItems.get(position).strQuestionTitle);
				holder.myTitle2.setText("回答"
						+ mListItems.get(position).strAnswers + "个");
				holder.myTilteName.setText(mListItems.get(position).strAskNickName);
				holder.myFrom.setText(mListItems.get(position).strAskTime);
				// A badge shows only when its field is exactly "1"; every other value hides it,
				// which matters because a reused row keeps the previous row's visibility.
				if (mListItems.get(position).strHasAdviserAnswer
						.equals("1")) {
					holder.myimageexpert.setVisibility(View.VISIBLE);
				}else {
					holder.myimageexpert.setVisibility(View.GONE);
				}
				if (mListItems.get(position).strIsHot.equals("1")) {
					holder.myimagehot.setVisibility(View.VISIBLE);
				}else {
					holder.myimagehot.setVisibility(View.GONE);
				}

				WojkAndroidActivity.IMG_LOADER.display(holder.myImageView, mListItems.get(position).strUserURL.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	class ViewHolder {
		public ImageView myImageView;
		public ImageView myimageexpert;
		public TextView myTilteName;
		public ImageView myimagehot;
		public TextView myTitleText, myFrom, myTitle2;
		public TextView answers;

	}

	public final class ThemeData {
		String strQuestionID;
		String strUserURL;
		String strQuestionTitle;
		String strHasAdviserAnswer;
		String strAnswers;
		String strIsHot;
		String strAskNickName;
		String strAskTime;
		String strIsTrue;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(mContext, "206-Question");
		AdvisoryDetailFragment fragment = AdvisoryDetailFragment.newInstance();
		// List positions are one ahead of mListItems indexes: tapping position 1 reads item 0.
		fragment.setQeustionId(mListItems.get(position-1).strQuestionID);
		toFragment(fragment, true);
	}

	@Override
	public void onRefresh() {
		// Resets paging before the request so the page 1 reply matches page in onSussece and fills
		// the cleared list.
		page=1;
		mListView.setPullLoadEnable(true);
		mListItems.clear();
		adapter.notifyDataSetChanged();
		mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext,
				"adv_list"));
		loadAdvisoryList();
	}

	@Override
	public void onLoadMore() {
		loadAdvisoryList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.messageexpert:
			toFragment(AskFragment.newInstance(), true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		// Returns true to report the back press as handled after stepping back through
		// FragmentMrg.
		FragmentMrg.toBack(this);
		return true;
	}

}
