/*
 * Lists the teams of one competition as a paged ranking under a header showing the competition's
 * picture, slogan, size, countdown and date range. init also writes the countdown and date-range
 * text into ParamsConfig, where TeamDetailFragment reads it for its own header. XListView's
 * load-more and refresh callbacks call requestTeamMatch to fetch pages. parseMatch handles replies
 * whose id matches: it adds the reply's group entry once per refresh, ahead of that reply's list
 * entries, and then appends the list. Tapping a team row opens TeamDetailFragment for that team.
 */
package com.privano.ch.match;

import android.content.res.Resources;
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
import com.privano.ch.mode.Match;
import com.privano.ch.mode.Team;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.RoundAngleImageView;
import com.privano.ui.xlistview.XListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.chenai.util.TimeUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamMatchFragment extends BaseFragment implements View.OnClickListener,OnHttpListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
    /**
     * Page size sent with every request.
     */
    private static final int rows = 15;
    /**
     * Next page to request, starting at 1; raised on send and lowered when a request fails or gets
     * an error reply.
     */
    private int page = 1;
    private FinalBitmap mBitmapUtils; 
    private XListView mListView;
    private TeamAdapter teamAdapter;
    private Resources res;
    private Match match;
    private ArrayList<Team> teamList = new ArrayList<Team>();
	private TextView tvBack,tvCenter;
	/**
	 * Whether the reply's group row has been added since the last refresh. It stops later pages
	 * from adding the group again and shifts the end-of-list count by one.
	 */
	private boolean hasGroup = false;
	/**
	 * Tag sent with each request. onRefresh raises it, so replies to earlier requests fail the id
	 * checks and are dropped.
	 */
	private int requestId = 1;
	/**
	 * Sets the match before the view exists; init reads it.
	 */
	public static TeamMatchFragment newInstance(Match match){
		TeamMatchFragment fragment = new TeamMatchFragment();
		fragment.setMatch(match);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      setMenuNone();
	  mRoot = inflater.inflate(R.layout.fragment_team_match, container, false);
	  init();
      return mRoot;
	}

	private void init() {
		res = getResources();
	mBitmapUtils = WojkAndroidActivity.createImgLoader(getApplicationContext());
		tvBack = (TextView) findViewById(R.id.btn_top_left);
		tvBack.setOnClickListener(this);
		tvCenter = (TextView) findViewById(R.id.tv_center);
		// Titles longer than 8 characters are cut to their first 8 plus "..."; for example, a
		// 10-character name shows 8 characters and the ellipsis.
		if(match.comp_name.length()>8){
			tvCenter.setText(match.comp_name.substring(0, 8)+"...");
		}else{
			tvCenter.setText(match.comp_name);
		}
		View header = View.inflate(mContext, R.layout.item_team_header, null);
		RoundAngleImageView icon = (RoundAngleImageView) header.findViewById(R.id.icon);
		TextView declaration = (TextView) header.findViewById(R.id.declaration);
		TextView total = (TextView) header.findViewById(R.id.total);
		TextView time = (TextView) header.findViewById(R.id.time);
		TextView start_end = (TextView) header.findViewById(R.id.start_end);
		// An exception at any step skips the rest of this block, leaving those header lines and
		// ParamsConfig values as they were; the list setup below still runs.
		try {
			 mBitmapUtils.display(icon, match.comp_pic);
			 declaration.setText("竞赛宣言:"+match.slogan);
			 total.setText("参加人数:"+match.number+"人");
			   // A result above zero is shown as it is, while zero or less, such as -3, is shown
			   // as 0. The same text goes to ParamsConfig for TeamDetailFragment.
			   long time1 = KWUtil.getQuot2(match.end_time, KWUtil.getDate2());
				if (time1 > 0) {
					 time.setText("倒  计   时:"+time1+"天");
					 ParamsConfig.walk_countdown = "倒  计   时:"+time1+"天";
				} else {
					time.setText("倒  计   时:0天");
					ParamsConfig.walk_countdown = "倒  计   时:0天";
				}
				// Both dates are parsed as yyyy-MM-dd and reformatted to a month-and-day pattern,
				// then joined with a tilde.
				String start = TimeUtil.fomateTime("yyyy-MM-dd", "MM月dd日", match.start_time);
				  String end = TimeUtil.fomateTime("yyyy-MM-dd", "MM月dd日", match.end_time);
				  start_end.setText("起止时间:"+start+"~"+end);
				  ParamsConfig.walk_start_stop = "起止时间:"+start+"~"+end;
		} catch (Exception e) {
		}
		mListView = (XListView) findViewById(R.id.lv_match);
		// The header is added before setAdapter because older Android ListView versions require
		// header views to be added before an adapter is set.
		mListView.addHeaderView(header);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		teamAdapter = new TeamAdapter();
		mListView.setAdapter(teamAdapter);
		mListView.startLoadMore();//加载下一页信息
		
	}
	/**
	 * 加载分组信息
	 */
	private void requestTeamMatch(){
		// Sends one page request for this competition and competition type, tagged with the
		// current requestId.
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.WALK_MATCH_LIST);
		http.setPostValueForKey("rows", rows+"");
		http.setPostValueForKey("page", page+"");
		http.setPostValueForKey("comp_type",match.comp_type);
		http.setPostValueForKey("comp_id", match.comp_id);
		http.setOnHttpListener(requestId, this);
		http.startAsynchronous();
		// The page advances when the request is sent and steps back when the request fails.
		page++;
	}
	

	/**
	 * Only the id registered in requestTeamMatch since the latest refresh is handled.
	 */
	@Override
	public void onSussece(int what, byte[] data, boolean formCache) {
		if (what == requestId) {
			parseMatch(data, formCache);
		}
	}
	private void parseMatch(byte[] data,boolean fromCache){
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				// The refresh time is stored under the team key and shown at once in the list
				// header.
				MylySettingInfo.setLastRefreshTime(getApplicationContext(), "team",KWUtil.getCurrentTime());
				mListView.setRefreshTime(MylySettingInfo.getLastRefreshTime(mContext, "team"));
				JSONObject mJsonObject  = packet.getJSONObject("body");
				JSONObject group = mJsonObject.getJSONObject("group");
				// An empty group object means there is no group row. Otherwise the group is added
				// only once per refresh, even if every page reply carries it.
				if(!group.toString().equals("{}")){
					if(!hasGroup){
						Team team = new Team();
						team.average_score = group.getString("average_score");
						team.comp_id = group.getString("comp_id");
						team.group_id = group.getString("group_id");
						team.group_name = group.getString("group_name");
						team.group_pic = group.getString("group_pic");
						team.number = group.getString("number");
						team.show_seq = group.getString("show_seq");
						team.slogan = group.getString("slogan");
						team.total_number = group.getString("total_number");
						team.is_team = group.getString("is_team");
						teamList.add(team);
						hasGroup = true;
					}
				}
				// getString throws on a missing key, which sends control to the catch below;
				// entries appended before that point stay in the list.
				JSONArray mArray = mJsonObject.getJSONArray("list");
				int size = mArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = mArray.getJSONObject(i);
					Team team = new Team();
					team.average_score = obj.getString("average_score");
					team.comp_id = obj.getString("comp_id");
					team.group_id = obj.getString("group_id");
					team.group_name = obj.getString("group_name");
					team.group_pic = obj.getString("group_pic");
					team.number = obj.getString("number");
					team.show_seq = obj.getString("show_seq");
					team.slogan = obj.getString("slogan");
					team.total_number = obj.getString("total_number");
					team.is_team = obj.getString("is_team");
					teamList.add(team);
				}
				// total counts only list entries, so when the group row was added the list is
				// complete at total plus one. Example: with total 20 and a group row, pages of 15
				// and 5 give 16 and then 21, which equals 20+1 and turns off both load-more and
				// pull-to-refresh.
				if(hasGroup){
					if (teamList.size() == (mJsonObject.optInt("total")+1)) {
						mListView.setPullLoadEnable(false);
						mListView.setPullRefreshEnable(false);
					}
				}else{
					if (teamList.size() == (mJsonObject.optInt("total"))) {
						mListView.setPullLoadEnable(false);
						mListView.setPullRefreshEnable(false);
					}
				}
				teamAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else{
				// Undoes the increment made when this page was sent, so the next load-more asks
				// for the same page again.
				page--;
				mListView.stopLoadMore();
				mListView.stopRefresh();
				showToast(packet.getResultMsg());
			}
		} catch (Exception e) {
			// A parse failure keeps any rows already appended, redraws them, stops both indicators
			// and shows a toast.
			e.printStackTrace();
			mListView.stopLoadMore();
			mListView.stopRefresh();
			teamAdapter.notifyDataSetChanged();
			showToast("数据解析失败");
		}
	}
	@Override
	public void onFialed(int what, int errorCode) {
		if (what != requestId) {
			return;
		}
		// Same rollback as an error reply. A reply for an older requestId returns early, since
		// onRefresh has already reset the page.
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

	public Match getMatch() {
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	/**
	 * Draws the teamList rows, recycling row views through MyMatchHolder.
	 */
	class TeamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return teamList.size();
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
        	MyMatchHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_team, null);
                holder = new MyMatchHolder();
                holder.matchIcon = (RoundAngleImageView) convertView.findViewById(R.id.icon);
                holder.matchName = (TextView) convertView.findViewById(R.id.name);
                holder.matchStepTxt = (TextView) convertView.findViewById(R.id.step_txt);
	                holder.matchTotal = (TextView) convertView.findViewById(R.id.total);
	                holder.matchState = (ImageView) convertView.findViewById(R.id.enter);
	                holder.matchStep = (TextView) convertView.findViewById(R.id.step);
	                holder.matchRank = (TextView) convertView.findViewById(R.id.rank);
	                convertView.setTag(holder);
	            } else {
	                holder = (MyMatchHolder) convertView.getTag();
	            }
	            Team match = teamList.get(position);
	            holder.matchRank.setText(match.show_seq);
	            // An empty picture URL clears the icon so a recycled row does not keep the
	            // previous team's picture.
	            if(!match.group_pic.equals("")){
	            	mBitmapUtils.display(holder.matchIcon, match.group_pic);
	            }else{
	            	holder.matchIcon.setImageBitmap(null);
	            }
	            System.out.println(match.group_pic);
	            holder.matchName.setText(match.group_name);
	            holder.matchTotal.setText(match.number+"人");
	            holder.matchStep.setText(match.average_score);
	            // Every branch sets the same four properties, so recycled rows never keep an
	            // earlier rank's colours. Any show_seq other than "1", "2" or "3" gets the gray
	            // style.
	            if(match.show_seq.equals("1")){
	            	 holder.matchRank.setBackgroundResource(R.drawable.rank_red);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
	            }else if (match.show_seq.equals("2")){
	            	 holder.matchRank.setBackgroundResource(R.drawable.rank_orange);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
	            }else if (match.show_seq.equals("3")){
	            	 holder.matchRank.setBackgroundResource(R.drawable.rank_yellow);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_orange);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_white));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.jbx_txt_yellow));
	            }
	            else {
	            	holder.matchRank.setBackgroundResource(R.drawable.rank_green_dark);
	            	 holder.matchStep.setBackgroundResource(R.drawable.txt_background_gray);
	            	 holder.matchStep.setTextColor(res.getColor(R.color.slect_black));
	            	 holder.matchStepTxt.setTextColor(res.getColor(R.color.slect_black));
	            }
	            // Runs after the rank styling, so a team with is_team "1" gets the rank_green
	            // badge in place of whatever badge was just set, plus the enter icon. Both
	            // branches set the icon's visibility because rows are recycled.
	            if(match.is_team.equals("1")){//是否加入
	            	holder.matchState.setVisibility(View.VISIBLE);
	            	holder.matchRank.setBackgroundResource(R.drawable.rank_green);
	            }else{
	            	holder.matchState.setVisibility(View.GONE);
	            }
	            return convertView;
	        }
	    }

	/**
	 * Child views of one team row, found once per inflated row.
	 */
	class MyMatchHolder {
		  public RoundAngleImageView matchIcon;
		  public TextView matchName;
		  public TextView matchStepTxt;
		  public TextView matchTotal;
		  public ImageView matchState;
		  public TextView matchStep;
		  public TextView matchRank; 
	  }

	@Override
	public void onRefresh() {
		// Resets every piece of paging state, including hasGroup, so the fresh first reply adds
		// the group row again. requestId is raised before sending so pending replies from before
		// the refresh are dropped.
		page = 1;
		teamList.clear();
		teamAdapter.notifyDataSetChanged();
		hasGroup = false;
		requestId++;
		mListView.setRefreshTime( MylySettingInfo.getLastRefreshTime(mContext,"team"));
		requestTeamMatch();
	}

	@Override
	public void onLoadMore() {
		// Requests whatever page the counter now holds, because the previous send already advanced
		// it.
		requestTeamMatch();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position 1 opens nothing, and the code subtracts 2 from the position to index teamList,
		// so position 2 opens teamList index 0. When present, the group row is at that index and
		// opens like any other team.
		if(position != 1){
			Team team = teamList.get(position-2);
			toFragment(TeamDetailFragment.newInstance(team),true);
		}
	}

}
