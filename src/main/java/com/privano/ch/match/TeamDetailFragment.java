/*
 * Shows one team's members as a paged ranking list under a header with the team's slogan, member
 * count, and the countdown and date-range text that TeamMatchFragment stored in ParamsConfig.
 * newInstance must supply the Team before the view is created, because init reads it. XListView's
 * load-more and refresh callbacks call requestTeamMatch to fetch pages. Replies come back through
 * onSussece or onFialed, which ignore any request id other than the current one. parseTeam fills
 * the header's rank area from t_rank and appends each list entry to personList, which
 * PersonAdapter draws with colours chosen by rank.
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
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.Team;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.RoundAngleImageView;
import com.privano.ui.xlistview.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamDetailFragment extends BaseFragment implements View.OnClickListener,OnHttpListener,XListView.IXListViewListener{
    /**
     * Page size sent with every request; the end of the list is found from the server's total, not
     * from this count.
     */
    private static final int rows = 15;
    /**
     * Next page to request, starting at 1; requestTeamMatch raises it on send and the failure
     * paths lower it again.
     */
    private int page = 1;
    /**
     * Tag sent with each request. onRefresh raises it so replies to requests sent before the
     * refresh no longer match and are dropped. Example: a load-more tagged 1 is still pending, a
     * refresh sets 2, and the late reply tagged 1 is ignored.
     */
    private int requestId = 1;
    private BitmapUtils mBitmapUtils; 
    private Team team;
    private TextView step,rank;
    private RoundAngleImageView icon;
    private XListView mListView;
    private Resources res;
    private PersonAdapter mAdapter;
    /**
     * Rows shown by PersonAdapter, appended page by page in reply order and emptied only by
     * onRefresh.
     */
    private ArrayList<Person> personList = new ArrayList<TeamDetailFragment.Person>();
	/**
	 * Sets the team directly on the new instance; init reads it, so the team must be set before
	 * the view is created.
	 */
	public static TeamDetailFragment newInstance(Team team){
		TeamDetailFragment fragment = new TeamDetailFragment();
		fragment.setTeam(team);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      setMenuNone();
	  mRoot = inflater.inflate(R.layout.fragment_team_detail, container, false);
	  init();
      return mRoot;
	}

	/**
	 * Wires the header, list and adapter. The header is added before setAdapter because ListView
	 * on older Android versions requires header views to be added before an adapter is set.
	 */
	private void init() {
		res = getResources();
		// Images are cached in a zkjk folder on external storage, and bg_load is shown both while
		// loading and when a load fails.
		mBitmapUtils = new BitmapUtils(getActivity(),Environment.getExternalStorageDirectory() + "/zkjk");
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_load);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.bg_load);
		TextView tvBack = (TextView) findViewById(R.id.btn_top_left);
		tvBack.setOnClickListener(this);
		TextView tvCenter = (TextView) findViewById(R.id.tv_center);
		tvCenter.setText(team.group_name);
		View header = View.inflate(mContext, R.layout.item_person_header, null);
		icon = (RoundAngleImageView) header.findViewById(R.id.icon);
		TextView declaration = (TextView) header.findViewById(R.id.declaration);
		TextView total = (TextView) header.findViewById(R.id.total);
		TextView time = (TextView) header.findViewById(R.id.time);
		TextView start_end = (TextView) header.findViewById(R.id.start_end);
		step = (TextView) header.findViewById(R.id.step);
		rank = (TextView) header.findViewById(R.id.rank);
		 declaration.setText("竞赛宣言:"+team.slogan);
		 total.setText("参加人数:"+team.number+"人");
		 // These two header lines come from ParamsConfig, which TeamMatchFragment fills when it
		 // builds its own header, so they show whatever that screen stored last.
		 time.setText(ParamsConfig.walk_countdown);
		 start_end.setText(ParamsConfig.walk_start_stop);
		mListView = (XListView) findViewById(R.id.lv_match);
		mListView.addHeaderView(header);
		mAdapter = new PersonAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.startLoadMore();//加载下一页信息
	}
	/**
	 * 加载分组信息
	 */
	private void requestTeamMatch(){
		// Sends one page request for this team in this competition, tagged with the current
		// requestId so stale replies can be recognised.
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.WALK_MATCH_LIST_DETAIL);
		http.setPostValueForKey("rows", rows+"");
		http.setPostValueForKey("page", page+"");
		http.setPostValueForKey("group_id",team.group_id);
		http.setPostValueForKey("comp_id", team.comp_id);
		http.setOnHttpListener(requestId, this);
		http.startAsynchronous();
		// The page advances when the request is sent, not when it succeeds. The first call sends
		// page=1 and leaves page=2; a failed request or an error reply rolls it back.
		page++;
	}
	@Override
	public void onRefresh() {
		// Restarts from page 1. The list is cleared and the adapter notified so old rows disappear
		// at once, and requestId is raised before sending so a reply still pending from the old
		// sequence is ignored.
		page = 1;
		personList.clear();
		mAdapter.notifyDataSetChanged();
		requestId++;
		mListView.setRefreshTime( MylySettingInfo.getLastRefreshTime(mContext,"team_detail"));
		requestTeamMatch();
	}
	@Override
	public void onLoadMore() {
		// Requests whatever page the counter now holds, because the previous send already advanced
		// it.
		requestTeamMatch();
	}

	@Override
	public void onSussece(int what, byte[] data, boolean formCache) {
		if (what == requestId) {
			parseTeam(data, formCache);
		}
	}
	private void parseTeam(byte[] data,boolean fromCache){
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			// A result code of 1 marks success; any other code rolls back the page counter and
			// shows the server's message.
			if (packet.getResultCode() == 1) {
				// The refresh time is stored under the team_detail key and shown at once in the
				// list header.
				MylySettingInfo.setLastRefreshTime(getApplicationContext(), "team_detail",KWUtil.getCurrentTime());
				mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, "team_detail"));
				JSONObject mJsonObject  = packet.getJSONObject("body");
				JSONObject rankObject = mJsonObject.getJSONObject("t_rank");
				System.out.println("1:"+rankObject.toString());
				// An empty t_rank object means there is no rank entry, so the step and rank labels
				// are hidden and the team picture fills the icon. Otherwise the labels show
				// theyTotal and show_seq, and the icon shows user_url.
				if(rankObject.toString().equals("{}")){
					step.setVisibility(View.GONE);
					rank.setVisibility(View.GONE);
					mBitmapUtils.display(icon, team.group_pic);
				}else{
					step.setVisibility(View.VISIBLE);
					rank.setVisibility(View.VISIBLE);
					
					step.setText(rankObject.getString("theyTotal"));
					// Puts show_seq between two coloured text fragments, in a larger font; for
					// show_seq 4 the middle fragment reads 4.
					String html = "<font color=\"#fa9917\">第</font><font size=20 color=\"#ff9700\">"+rankObject.getString("show_seq")+"</font><font color=\"#fa9917\">名</font>";
					rank.setText(Html.fromHtml(html));
					mBitmapUtils.display(icon, rankObject.getString("user_url"));
				}
				// Each field is read with getString, so a missing key throws. The catch below
				// then drops the rest of the page and stops the indicators.
				JSONArray mArray = mJsonObject.getJSONArray("list");
				int size = mArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject mObject = mArray.getJSONObject(i);
					Person person = new Person();
					person.group_id = mObject.getString("group_id");
					person.member_id = mObject.getString("member_id");
					person.nickname = mObject.getString("nickname");
					person.record_date = mObject.getString("record_date");
					person.show_seq = mObject.getString("show_seq");
					person.theyTotal = mObject.getString("theyTotal");
					person.user_url = mObject.getString("user_url");
					personList.add(person);
				}
				// optInt gives 0 when total is missing. Load-more stays enabled until the
				// accumulated list size equals total. Example: with total 20 and pages of 15 and
				// 5, the size goes 15 then 20, so the second reply turns load-more off.
				int total = mJsonObject.optInt("total");
				if (total == personList.size()) {
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
					mListView.setPullRefreshEnable(true);
				}
				// Both indicators are stopped, whichever gesture started the request.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				mAdapter.notifyDataSetChanged();
			}else{
				// Undoes the increment made when this page was sent, so the next load-more asks
				// for the same page again.
				page--;
				showToast(packet.getResultMsg());
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} catch (Exception e) {
			// Rows appended before the failing entry stay in personList and are redrawn here.
			mListView.stopLoadMore();
			mListView.stopRefresh();
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onFialed(int what, int errorCode) {
		if (what != requestId) {
			return;
		}
		// Same rollback as an error reply. A reply for an older requestId returns before reaching
		// this line, since onRefresh has already reset the page.
		page--;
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
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
	
	 /**
	  * One member row as received. Every field is a raw string, so PersonAdapter compares ranks as
	  * the strings "1" to "3".
	  */
	 class Person{
		String group_id;
		String member_id;
		String nickname;
		String record_date;
		String show_seq;
		String theyTotal;
		String user_url;
	}
	 public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}
	
	 /**
	  * Draws the personList rows, recycling row views through PersonHolder.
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
	            // New rows are inflated once and their child views are kept in a holder stored as
	            // the view's tag; recycled rows reuse that holder.
	            if (convertView == null) {
	                convertView = View.inflate(getActivity(), R.layout.item_person, null);
	                holder = new PersonHolder();
	                holder.matchIcon = (RoundAngleImageView) convertView.findViewById(R.id.icon);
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
	            // An empty URL skips loading and shows the default picture.
	            if(!match.user_url.equals("")){
	            	 mBitmapUtils.display(holder.matchIcon, match.user_url);
	            }else{
	            	 holder.matchIcon.setImageResource(R.drawable.bg_load);
	            }
	            holder.matchName.setText(match.nickname);
	            holder.matchStep.setText(match.theyTotal);
	            // Every branch sets the same five properties, so a recycled row never keeps the
	            // styling of the rank it showed before. Ranks 1 to 3 differ only in the badge
	            // drawable; any other value, such as 4 or an empty string, gets the gray and green
	            // style.
	            if(match.show_seq.equals("1")){
	            	 holder.matchRank.setBackgroundResource(R.drawable.rank_red);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
	            	 holder.matchRank.setTextColor(res.getColor(R.color.slect_white));
	            }else if (match.show_seq.equals("2")){
	            	 holder.matchRank.setBackgroundResource(R.drawable.rank_orange);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
	            	 holder.matchRank.setTextColor(res.getColor(R.color.slect_white));
	            }else if (match.show_seq.equals("3")){
	            	 holder.matchRank.setBackgroundResource(R.drawable.rank_yellow);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
	            	 holder.matchRank.setTextColor(res.getColor(R.color.slect_white));
	            }
	            else {
	            	holder.matchRank.setBackgroundResource(R.drawable.rank_green_dark);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_gray);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.slect_black));
	            	 holder.matchRank.setTextColor(res.getColor(R.color.jbx_txt_green));
	            }
	            return convertView;
	        }
	    }
	
	 /**
	  * Child views of one row, found once per inflated row.
	  */
	 class PersonHolder {
	        public RoundAngleImageView matchIcon;
	        public TextView matchName;
	        public TextView matchStepTxt;
	        public TextView matchStep;
	        public TextView matchRank;
	    }


}
