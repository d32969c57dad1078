/*
 * Shows two paged match lists on one screen, the user's joined matches and all matches, switched
 * by two tab buttons. Each list is a MatchList with its own URL, page counter and items, and it
 * starts its first load the first time its tab is shown. Replies carry the list's request id, and
 * a refresh bumps that id so replies to older requests are dropped. Tapping a match opens its
 * personal or team match screen, and this screen is kept on the back stack.
 */
package com.privano.ch.match;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.mode.Match;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.ui.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛事：我的赛事 (tab 0) 与 赛事中心 (tab 1)。点击比赛按 comp_type 进入个人赛或团队赛排名
 */
public class MatchFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Matches per page, sent as rows with every request.
	 */
	private static final int rows = 15;
	private int tab = 0;
	private TextView btnTab0, btnTab1;
	private MatchList myList, centerList;
	private BitmapUtils mBitmapUtils;

	public static MatchFragment newInstance() {
		return newInstance(0);
	}

	/**
	 * @param tab
	 *            0 我的赛事，1 赛事中心
	 */
	public static MatchFragment newInstance(int tab) {
		MatchFragment fragment = new MatchFragment();
		// The starting tab is kept in a field and applied when init runs.
		fragment.tab = tab;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_match, container, false);
		init();
		return mRoot;
	}

	private void init() {
		// Match pictures are cached in a folder on external storage, and bg_load is shown while a
		// picture loads and when loading fails.
		mBitmapUtils = new BitmapUtils(getActivity(), Environment.getExternalStorageDirectory() + "/zkjk");
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_load);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.bg_load);

		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		setTitle("赛事", bar);
		bar.setLeftButtonText("返回", this);
		bar.setRightButtonText("添加", this);
		btnTab0 = (TextView) findViewById(R.id.btn_tab0);
		btnTab1 = (TextView) findViewById(R.id.btn_tab1);
		btnTab0.setOnClickListener(this);
		btnTab1.setOnClickListener(this);

		// Both lists must exist before selectTab runs, because it shows one and hides the other.
		myList = new MatchList((XListView) findViewById(R.id.lv_mymatch), UrlMrg.WALK_MY_MATCH, true);
		centerList = new MatchList((XListView) findViewById(R.id.lv_match), UrlMrg.WALK_MATCH, false);
		selectTab(tab);
	}

	private void selectTab(int index) {
		tab = index;
		// 选中的标签为绿色
		btnTab0.setTextColor(index == 0 ? 0xff3bb44a : 0xff666666);
		btnTab1.setTextColor(index == 1 ? 0xff3bb44a : 0xff666666);
		myList.show(index == 0);
		centerList.show(index == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// The add button opens WalkEmailFragment and keeps this screen, so back returns here.
			toFragment(WalkEmailFragment.newInstance(), true);
			break;
		case R.id.btn_tab0:
			selectTab(0);
			break;
		case R.id.btn_tab1:
			selectTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	private void toMatch(Match match) {
		// Any comp_type other than "0", including an empty one from a missing field, opens the
		// team screen.
		if ("0".equals(match.comp_type)) {
			toFragment(PersonMatchFragment.newInstance(match), true);
		} else {
			toFragment(TeamMatchFragment.newInstance(match), true);
		}
	}

	/**
	 * 一个分页的比赛列表
	 */
	class MatchList extends BaseAdapter implements XListView.IXListViewListener, AdapterView.OnItemClickListener,
			OnHttpListener {
		private XListView listView;
		private String url;
		private boolean mine;
		/**
		 * page is the next page to ask for, requestId tags requests so that stale replies can be
		 * dropped, and loaded records that the first load was started.
		 */
		private int page = 1;
		private int requestId = 1;
		private boolean loaded = false;
		private ArrayList<Match> items = new ArrayList<Match>();

		MatchList(XListView listView, String url, boolean mine) {
			this.listView = listView;
			this.url = url;
			this.mine = mine;
			// Loading more stays off until a reply shows that fewer items are loaded than the
			// total.
			listView.setPullLoadEnable(false);
			listView.setAdapter(this);
			listView.setXListViewListener(this);
			listView.setOnItemClickListener(this);
		}

		void show(boolean visible) {
			listView.setVisibility(visible ? View.VISIBLE : View.GONE);
			// A list starts loading only the first time it becomes visible; later tab switches
			// keep the items it already has.
			if (visible && !loaded) {
				loaded = true;
				listView.startLoadMore();
			}
		}

		/**
		 * Separate keys keep the last refresh time of each list apart.
		 */
		private String refreshKey() {
			return mine ? "my_match" : "match";
		}

		private void request() {
			PrivanoHttp http = new PrivanoHttp(getApplicationContext(), url);
			http.setPostValueForKey("page", page + "");
			http.setPostValueForKey("rows", rows + "");
			// The current requestId travels with the request and comes back as what.
			http.setOnHttpListener(requestId, this);
			http.startAsynchronous();
		}

		@Override
		public void onRefresh() {
			page = 1;
			items.clear();
			// Incrementing the id makes replies to requests sent before the refresh fail the check
			// in onSussece and onFialed.
			requestId++;
			notifyDataSetChanged();
			listView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, refreshKey()));
			request();
		}

		@Override
		public void onLoadMore() {
			// Asks for the page left by the last successful reply, so a page that failed is
			// requested again.
			request();
		}

		@Override
		public void onSussece(int what, byte[] data, boolean isCache) {
			if (what != requestId) {
				return;
			}
			listView.stopLoadMore();
			listView.stopRefresh();
			try {
				PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
				// On an error code the message is shown, and the page and items stay as they were.
				if (packet.getResultCode() != 1) {
					showToast(packet.getResultMsg());
					return;
				}
				MylySettingInfo.setLastRefreshTime(getApplicationContext(), refreshKey(), KWUtil.getCurrentTime());
				listView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, refreshKey()));
				JSONObject body = packet.getJSONObject("body");
				JSONArray array = body.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Match match = new Match();
					// optString turns missing fields into empty strings, which getView and toMatch
					// compare against.
					match.comp_id = obj.optString("comp_id");
					match.comp_name = obj.optString("comp_name");
					match.slogan = obj.optString("slogan");
					match.comp_pic = obj.optString("comp_pic");
					match.total_number = obj.optString("total_number");
					match.comp_type = obj.optString("comp_type");
					match.is_end = obj.optString("is_end");
					match.number = obj.optString("number");
					match.theyTotal = obj.optString("theyTotal");
					match.show_seq = obj.optString("show_seq");
					match.start_time = obj.optString("start_time");
					match.end_time = obj.optString("end_time");
					items.add(match);
				}
				page++;
				listView.setPullRefreshEnable(true);
				// For example, with a total of 40 and 15 rows per page, pages 1 and 2 give 30
				// items and keep loading on, and page 3 brings 40 and turns it off.
				listView.setPullLoadEnable(items.size() < body.optInt("total"));
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFialed(int what, int errorCode) {
			if (what != requestId) {
				return;
			}
			listView.stopLoadMore();
			listView.stopRefresh();
			PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 第0项是下拉刷新的头
			int index = position - listView.getHeaderViewsCount();
			// Header and footer rows give an index outside items and are ignored.
			if (index >= 0 && index < items.size()) {
				toMatch(items.get(index));
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Each list has its own ListView, so a recycled view always has the layout chosen
				// by mine.
				convertView = View.inflate(getActivity(), mine ? R.layout.item_my_match : R.layout.item_match, null);
			}
			Match match = items.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.match_icon);
			// An empty picture URL shows the placeholder directly instead of starting a load.
			if (!match.comp_pic.equals("")) {
				mBitmapUtils.display(icon, match.comp_pic);
			} else {
				icon.setImageResource(R.drawable.bg_load);
			}
			((TextView) convertView.findViewById(R.id.match_name)).setText(match.comp_name);
			((TextView) convertView.findViewById(R.id.match_time)).setText(match.start_time + "~" + match.end_time);
			((TextView) convertView.findViewById(R.id.match_state)).setText("0".equals(match.is_end) ? "进行中" : "已结束");
			// Joined matches show the user's rank and steps, while the center list shows the
			// slogan and the number of participants.
			if (mine) {
				((TextView) convertView.findViewById(R.id.match_rank)).setText("第" + match.show_seq + "名");
				((TextView) convertView.findViewById(R.id.match_step)).setText(match.theyTotal + "步");
			} else {
				((TextView) convertView.findViewById(R.id.match_desc)).setText(match.slogan);
				((TextView) convertView.findViewById(R.id.match_total)).setText(match.total_number + "人参加");
			}
			return convertView;
		}
	}
}
