/*
 * Shows one match's individual ranking: a header with the match's slogan, head count, days left
 * and date range, above a paged list of participants with their steps and rank. The list's refresh
 * and load-more callbacks both call requestPersonMatch, which posts page, rows, comp_type and
 * comp_id. onSussece hands the reply to parseMatch, which fills the header's own-rank area,
 * appends rows to personList and advances page. onRefresh resets page and personList and
 * increments requestId, so replies tagged with an older id are dropped in both onSussece and
 * onFialed. match must be set, normally through newInstance, before the view is created, since
 * init dereferences it.
 */
package com.privano.ch.match;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.Match;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.RoundAngleImageView;
import com.privano.ui.xlistview.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.chenai.util.TimeUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonMatchFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, XListView.IXListViewListener {
	private XListView mListView;
	private PersonAdapter mAdapter;
	private TextView tvBack, tvCenter;
	private BitmapUtils mBitmapUtils;
	private RoundAngleImageView icon;
	private TextView step, rank;
	private Resources res;

	/**
	 * 1-based page number sent with each request; it goes back to 1 only in onRefresh.
	 */
	private int page = 1;
	/**
	 * Tag passed with every request; only replies carrying the current value are handled.
	 */
	private int requestId = 1;
	private Match match;

	public static PersonMatchFragment newInstance(Match match) {
		PersonMatchFragment mPersonMatchFragment = new PersonMatchFragment();
		mPersonMatchFragment.setMatch(match);
		return mPersonMatchFragment;
	}

	/**
	 * Page size sent to the server; with a total of 32 the list fills in three loads of 15, 15 and
	 * 2 rows.
	 */
	private static final int rows = 15;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_person_match, container, false);
		init();
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the title, the header and the list. The image loader caches under the external
	 * storage directory and shows bg_load both while loading and on failure. Any exception while
	 * filling the header is swallowed, so the header fields after the failing step keep their
	 * layout defaults.
	 */
	private void init() {
		res = getResources();
		mBitmapUtils = new BitmapUtils(getActivity(), Environment.getExternalStorageDirectory() + "/zkjk");
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_load);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.bg_load);

		tvBack = (TextView) findViewById(R.id.btn_top_left);
		tvBack.setOnClickListener(this);

		tvCenter = (TextView) findViewById(R.id.tv_center);
		// Titles longer than 8 characters are cut: a 10-character name shows its first 8
		// characters followed by "...".
		if(match.comp_name.length()>8){
			tvCenter.setText(match.comp_name.substring(0, 8)+"...");
		} else {
			tvCenter.setText(match.comp_name);
		}

		View header = View.inflate(mContext, R.layout.item_person_header, null);
		icon = (RoundAngleImageView) header.findViewById(R.id.icon);
		TextView declaration = (TextView) header.findViewById(R.id.declaration);
		TextView total = (TextView) header.findViewById(R.id.total);
		TextView time = (TextView) header.findViewById(R.id.time);
		TextView start_end = (TextView) header.findViewById(R.id.start_end);
		step = (TextView) header.findViewById(R.id.step);
		rank = (TextView) header.findViewById(R.id.rank);
		try {
			declaration.setText("竞赛宣言:" + match.slogan);
			total.setText("参加人数:" + match.number + "人");
			// quot comes from KWUtil.getQuot2 with the end time and the current date; any result
			// of 0 or less is shown as 0 days, so the countdown never goes negative.
			long quot = KWUtil.getQuot2(match.end_time, KWUtil.getDate2());
			if (quot > 0) {
				time.setText("倒  计   时:" + quot + "天");
			} else {
				time.setText("倒  计   时:" + 0 + "天");
			}
			// Both dates are reformatted from yyyy-MM-dd to a month-and-day form; a parse failure
			// jumps to the empty catch and leaves start_end unset.
			String s = TimeUtil.fomateTime("yyyy-MM-dd", "MM月dd日", match.start_time);
			String e = TimeUtil.fomateTime("yyyy-MM-dd", "MM月dd日", match.end_time);
			start_end.setText("起止时间:" + s + "~" + e);
		} catch (Exception e) {
		}
		mListView = (XListView) findViewById(R.id.lv_match);
		// The header is added before setAdapter, which older ListView versions require, and it
		// scrolls with the rows.
		mListView.addHeaderView(header);
		mAdapter = new PersonAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// The listener registered just above is this fragment, whose onLoadMore requests the
		// current page, so the first page arrives through the load-more path rather than
		// onRefresh.
		mListView.startLoadMore();
	}

	/**
	 * page advances only when a reply is parsed successfully, not when the request is sent.
	 */
	private void requestPersonMatch() {
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.WALK_MATCH_LIST);
		http.setPostValueForKey("rows", rows + "");
		http.setPostValueForKey("page", page + "");
		http.setPostValueForKey("comp_type", match.comp_type);
		http.setPostValueForKey("comp_id", match.comp_id);
		// Only the id of the latest refresh is routed to parseMatch in onSussece.
		http.setOnHttpListener(requestId, this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] data, boolean isCompletion) {
		if (what == requestId) {
			parseMatch(data, isCompletion);
		}
	}

	/**
	 * Stops both list spinners first so they end even when parsing fails. On result code 1 it
	 * stores and shows the refresh time, updates the header from t_rank, appends each list entry,
	 * advances page and decides whether more pages may be pulled. Any other code shows the server
	 * message. An exception leaves rows already appended in place, skips the page advance and
	 * still refreshes the adapter.
	 */
	private void parseMatch(byte[] data, boolean isCompletion) {
		mListView.stopLoadMore();
		mListView.stopRefresh();
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				MylySettingInfo.setLastRefreshTime(getApplicationContext(), "person", KWUtil.getCurrentTime());
				mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, "person"));

				JSONObject mJsonObject = packet.getJSONObject("body");
				// An empty t_rank object, read as the string "{}", hides step and rank and shows
				// the match picture; otherwise the user's own step total, rank and avatar are
				// shown.
				if (mJsonObject.getString("t_rank").equals("{}")) {
					step.setVisibility(View.GONE);
					rank.setVisibility(View.GONE);
					mBitmapUtils.display(icon, match.comp_pic);
				} else {
					JSONObject rankObject = mJsonObject.getJSONObject("t_rank");
					// The rank number is wrapped between two colored text fragments and enlarged,
					// then rendered through Html.fromHtml below.
					String html = "<font color=\"#fa9917\">第</font><font size=20 color=\"#ff9700\">" + rankObject.getString("show_seq") + "</font><font color=\"#fa9917\">名</font>";
					step.setVisibility(View.VISIBLE);
					rank.setVisibility(View.VISIBLE);
					step.setText(rankObject.getString("theyTotal") + "步");
					rank.setText(Html.fromHtml(html));
					mBitmapUtils.display(icon, rankObject.getString("user_url"));
				}
				JSONArray mArray = mJsonObject.getJSONArray("list");
				for (int i = 0, size = mArray.length(); i < size; i++) {
					JSONObject mObject = mArray.getJSONObject(i);

					Person person = new Person();
					person.group_id = mObject.getString("group_id");
					person.member_id = mObject.getString("member_id");
					person.nickname = mObject.getString("nickname");
					person.record_date = mObject.getString("record_date");
					person.show_seq = mObject.getString("show_seq");
					person.theyTotal = mObject.getString("theyTotal");
					person.user_url = mObject.getString("user_url");
					// Rows are appended, not replaced, so each successful load extends the list
					// and only onRefresh empties it.
					personList.add(person);
				}
				page++;
				int total = mJsonObject.optInt("total");
				// Paging stops when the row count equals the server total: with a total of 32 and
				// 15 rows per page, the third reply brings the count to 32 and disables pull-up
				// loading.
				if (total == personList.size()) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
					mListView.setPullRefreshEnable(true);
				}

				mAdapter.notifyDataSetChanged();
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			mAdapter.notifyDataSetChanged();
		}
	}

	private ArrayList<Person> personList = new ArrayList<Person>();

	/**
	 * Ignores failures whose id is not the current requestId; otherwise stops both spinners and
	 * passes errorCode to PrivanoHttpErrorControl for reporting.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		if (what != requestId) {
			return;
		}
		mListView.stopLoadMore();
		mListView.stopRefresh();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		}
	}

	/**
	 * One ranked participant as parsed from a list entry; every field, rank and step total
	 * included, is kept as a string.
	 */
	class Person {
		String group_id;
		String member_id;
		String nickname;
		String record_date;
		String show_seq;
		String theyTotal;
		String user_url;
	}

	public Match getMatch() {
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(PersonMatchFragment.this);
		return true;
	}

	/**
	 * Binds personList to rows; the header added in init sits outside this count.
	 */
	class PersonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return personList.size();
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
			PersonHolder holder;

			// Rows are inflated once and their views cached in a PersonHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_person, null);
				holder = new PersonHolder();
				holder.matchIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.matchName = (TextView) convertView.findViewById(R.id.name);
				holder.matchStepTxt = (TextView) convertView.findViewById(R.id.step_txt);
				holder.matchStep = (TextView) convertView.findViewById(R.id.step);
				holder.matchRank = (TextView) convertView.findViewById(R.id.rank);
				convertView.setTag(holder);
			} else {
				holder = (PersonHolder) convertView.getTag();
			}

			Person match = personList.get(position);
			holder.matchRank.setText(match.show_seq);
			// An empty URL shows the default picture.
			if (!match.user_url.equals("")) {
				mBitmapUtils.display(holder.matchIcon, match.user_url);
			} else {
				holder.matchIcon.setImageResource(R.drawable.bg_load);
			}
			System.out.println(match.user_url);
			holder.matchName.setText(match.nickname);
			holder.matchStep.setText(match.theyTotal);
			// Ranks "1", "2" and "3" get distinct rank backgrounds and an orange step badge with
			// white text; every other value, including non-numeric text, gets the dark green rank
			// and a gray badge with black text. Each branch sets all four properties because a
			// recycled row still carries its previous styling.
			if (match.show_seq.equals("1")) {
				holder.matchRank.setBackgroundResource(R.drawable.rank_red);
				holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
				holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
				holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
			} else if (match.show_seq.equals("2")) {
				holder.matchRank.setBackgroundResource(R.drawable.rank_orange);
				holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
				holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
				holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
			} else if (match.show_seq.equals("3")) {
				holder.matchRank.setBackgroundResource(R.drawable.rank_yellow);
				holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
				holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
				holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
			} else {
				holder.matchRank.setBackgroundResource(R.drawable.rank_green_dark);
				holder.matchStep.setBackgroundResource(R.drawable.txt_background_gray);
				holder.matchStep.setTextColor(res.getColor(R.color.slect_black));
				holder.matchStepTxt.setTextColor(res.getColor(R.color.slect_black));
			}
			return convertView;
		}
	}

	class PersonHolder {
		public ImageView matchIcon;
		public TextView matchName;
		public TextView matchStepTxt;
		public TextView matchStep;
		public TextView matchRank;
	}

	/**
	 * Clears the rows and redraws the empty list before asking for page 1 again; incrementing
	 * requestId first makes replies to earlier requests ignored when they arrive.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		personList.clear();
		mAdapter.notifyDataSetChanged();
		requestId++;
		mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, "person"));
		requestPersonMatch();
	}

	/**
	 * Requests the current page; page is advanced only by parseMatch, so a failed load is retried
	 * with the same page number.
	 */
	@Override
	public void onLoadMore() {
		requestPersonMatch();
	}
}
