/*
 * Shows one doctor's profile and that doctor's consultation time slots for a chosen day, then
 * starts a paid phone consultation when a slot is tapped. The setup code copies the passed Doc
 * into fields and requests the slots for curDate1. onSussece routes each response by its request
 * id: 1 is the schedule, 2 is the membership check and 3 is the remaining call count. Tapping an
 * open slot runs request 2, then request 3, then either places the call or shows a purchase
 * prompt. The previous and next day buttons move curDate1 between today and six days ahead, clear
 * mListItems and reload.
 */
package com.privano.ch.advisory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.Doc;
import com.privano.ch.more.VipCheckFragment;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生详情和咨询
 */
public class DoctorAdvisoryFragment extends BaseFragment implements View.OnClickListener,OnHttpListener{
	/**
	 * Doctor id sent as "doctorId"; copied from doc during setup.
	 */
	private String userId="";
	private String strUserName;
	/**
	 * Photo URL made by joining two Doc fields; passed to the image loader when the schedule
	 * loads.
	 */
	private String URLPHOTO;
	private ImageView expertListUser;
	private TextView expertlistDocName;
	private TextView expertlistgood;
	private ImageView expertlistDocOnline;
	private TextView expertindexweek;
	private Button expertindextomorrow;
	private Button expertindexyesterday;
	private View expertindexlistbg;
	private View expertindexlistbg2;
	/**
	 * Slots for the day in curDate1; parseDoctorDetail appends to it, the day buttons clear it
	 * before reloading, and the grid adapter reads it.
	 */
	private LinkedList<ThemeData> mListItems = new LinkedList<ThemeData>();
	/**
	 * Day currently shown, as yyyy-MM-dd, and sent as "dateStr"; curDate2 holds today and is only
	 * compared after setup, as the lower bound for paging back.
	 */
	private  String curDate1;
	private String curDate2;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday is index 0.
	 */
	final String dayNames[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	/**
	 * Working fields for the day arithmetic; month is 1-based because it is parsed from the date
	 * string, unlike Calendar months.
	 */
	private int year,month,day;
	/**
	 * Reused for every slot: c1 is the slot start, c2 the slot end, c3 the time in strTime.
	 */
	private Calendar c1,c2,c3;
	private SimpleDateFormat formatter,formatter2;
	private Date curDate;
	private java.lang.String isOnduiy;
	private java.lang.String isGood;
	private GridView mGridView;
	private ImageAdapter adapter;
	private TextView expertlistPosition,expertlistHospital,expertlistDepartment;;
	private Doc doc;
	private String isOK;
	private Button expertindexlistbutton;
	private String strTime;
	/**
	 * Shared scratch fields; each getView call overwrites them with the slot being drawn.
	 */
	private String startTime,overTime,PlanDate;
	private int result,result2;
	private boolean isVIP = false;
	/**
	 * Package data: packCode and insertDt come from request 2, the count fields from request 3.
	 */
	private String serverNum=null,packCode=null,insertDt=null,serverCode=null,totalNum=null;
	/**
	 * Number dialed when the package still has calls left.
	 */
	String phoneNum = "0100000000";
	private String UserMobile;
	public Doc getDoc() {
		return doc;
	}
	public void setDoc(Doc doc) {
		this.doc = doc;
	}
	/**
	 * The Doc must be set here before the view is created, because setup reads its fields directly
	 * and a null Doc throws there.
	 */
	public static DoctorAdvisoryFragment newInstance(Doc doc) {
		DoctorAdvisoryFragment fragment = new DoctorAdvisoryFragment();
		fragment.setDoc(doc);
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_doctor_advisory, container, false);
		init();
		return mRoot;
	}
	private void init() {
		MobclickAgent.onEvent(mContext, "TelephoneCounseling");
		TitleBarView bar=(TitleBarView) findViewById(R.id.title);
		setTitle("专家详情", bar);
		bar.setLeftButtonText("返回", this);
		mGridView=(GridView)findViewById(R.id.view_grid);
		adapter=new ImageAdapter(getActivity());
		mGridView.setAdapter(adapter);
		userId=doc.strUserId;
		URLPHOTO=doc.strPerPhoto+doc.strPerRealPhoto;
		strUserName=doc.strPerName;
		isOnduiy=doc.strIsOnduiy;
		isGood=doc.strPerSpacil;
		expertListUser=(ImageView) findViewById(R.id.expertlistuser);
		expertlistDocName=(TextView) findViewById(R.id.expertlistdocname);
		expertlistDocOnline=(ImageView) findViewById(R.id.expertlistonline);
		expertlistgood=(TextView) findViewById(R.id.expertlistgood);
		expertlistPosition = (TextView)findViewById(R.id.recommenddoc_decs);
		expertlistHospital = (TextView)findViewById(R.id.tv_hospital);
		expertlistDepartment=(TextView)findViewById(R.id.tv_spec);
		expertindexweek=(TextView)findViewById(R.id.expertindexweek);
		expertindexyesterday=(Button)findViewById(R.id.expertindexyesterday);
		expertindexyesterday.setOnClickListener(dialogR1Listener());
		expertindextomorrow=(Button)findViewById(R.id.expertindextomorrow);
		expertindextomorrow.setOnClickListener(dialogR2Listener());
		expertindexlistbg=findViewById(R.id.expertindexlistbg);
		expertindexlistbg2=findViewById(R.id.expertindexlistbg2);
		expertindexlistbutton=(Button)findViewById(R.id.expertindexlistbutton);
		expertindexlistbutton.setOnClickListener(this);
		// Day precision; curDate1 and curDate2 both start as today.
		formatter = new SimpleDateFormat ("yyyy-MM-dd");
		curDate=new Date(System.currentTimeMillis());
		curDate1=formatter.format(curDate);
		curDate2=formatter.format(curDate);
		// Minute precision; strTime is captured once here, so slot states are judged against the
		// time the screen opened, not the current time.
		formatter2 = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		strTime=formatter2.format(curDate);//数据格式化当前时间
		c1=Calendar.getInstance();
		c2 = Calendar.getInstance(); 
		c3=Calendar.getInstance();
		// Last day that can be paged to: 6*24*3600*1000 = 518,400,000 ms, which fits in an int, so
		// the window is today plus six more days.
		isOK=formatter.format(new Date(curDate.getTime()+6*24*3600*1000));
		//头天各7天请求
		UserMobile = MylySettingInfo.getUserMobile(mContext);
		
		loadDoctorDetail();
	}
	public void loadDoctorDetail(){
		//获取数据
		showProDialog("获取数据,请稍后...");
		// Request id 1; the progress dialog shown above is closed by onSussece or onFialed.
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(), UrlMrg.DOC_LIST_DETAIL);
		http.setPostValueForKey("doctorId", userId);
		http.setPostValueForKey("dateStr", curDate1);//请求当前时间
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
		
	}
	public void loadDataRequest1(){
		//切换时间,获取新的数据
		loadDoctorDetail();
	}

	public void checkVIPNum(){
		//检查用户是否是VIP会员
		showProDialog("验证是否会员中，请稍后...");
		// Request id 2; the login name is sent as the mobile number.
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(), UrlMrg.GET_PACKAGE_FIRST);
		http.setPostValueForKey("mobile",UserMrg.getLoginName(mContext));
		http.setOnHttpListener(2,this);
		http.startAsynchronous();
	}
	//获取咨询电话剩余次数
	public void getCheckCode(){
		// Request id 3; sends the packCode and insertDt that parseVIPNum stored, so it must run
		// after that response.
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(), UrlMrg.GET_PACKAGE_INFO);
		http.setPostValueForKey("mobile",UserMrg.getLoginName(mContext));
		http.setPostValueForKey("type", "1");
		http.setPostValueForKey("packageCode", packCode);
		http.setPostValueForKey("insdate",insertDt);
		http.setOnHttpListener(3,this);
		http.startAsynchronous();
	}
	public void tellCounsel(){
	}
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// Closed first for every request id, including ids with no handler.
		cancelProDialog();
		switch (what) {
		case 1:
			//请求医师详情
			parseDoctorDetail(what, b, fromCache);
			break;
		case 2:
			//检查VIP用户
			parseVIPNum(b);
			break;
		case 3:
			//获取咨询次数
			parseCouselNum(b);
			break;

		default:
			break;
		}
	}
	private void parseVIPNum(byte[] b) {
		try {
			PrivanoPacket packet=PrivanoPacket.fromJsonString(b);
			JSONArray mJArray;
			// Only result code 10002 is read; the body is an array of package records.
			if(packet.getResultCode()==10002){
				mJArray= packet.getJSONArray("body");
				if (!mJArray.isNull(0)) {
					JSONObject jso=mJArray.getJSONObject(0);
					// The user counts as a member if any record has packageCode "HEALTHBUTLER";
					// the loop stops at the first match.
					for(int i=0;i<mJArray.length();i++){
						JSONObject LinJson=mJArray.getJSONObject(i);
						String mPackCode=LinJson.optString("packageCode");
						if(mPackCode.equals("HEALTHBUTLER")){
							isVIP = true;
							break;
						}
					}
					// Package code and insert date come from the first record, whichever record
					// matched.
					packCode = jso.getString("packageCode");
					insertDt = jso.getString("insertDt");
				}else{
					isVIP =false;
				}
			}
			// Members go on to the call count request; others get the purchase prompt.
			if(isVIP){
				getCheckCode();
			}else{
				registTip();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void parseCouselNum(byte[] b) {
		try {
			PrivanoPacket packet=PrivanoPacket.fromJsonString(b);
			JSONArray mArray;
			JSONObject object1;
			if(packet.getResultCode()==10002){
				JSONObject object = packet.getJSONObject("body");
				mArray= object.getJSONArray("obj");
				// An empty "obj" array leaves the count fields as they were from any earlier
				// response.
				if(!mArray.toString().equals("[]")){
					object1 = mArray.getJSONObject(0);
					totalNum = object1.optString("totalNum");
					 serverNum = object1.optString("serverNum");
					 serverCode = object1.optString("serverCode");
				}
				
			}
			if(isVIP){
				// For example serverNum "3" gives 3 and places the call, while "0" shows the
				// used-up toast; a null or non-numeric value throws and is only printed by the
				// catch below.
				int serverNumint = Integer.valueOf(serverNum);
				if(serverNumint>0){
					intentTel(phoneNum);
				}else {
					showToast("您每月的咨询次数已用完");
				}
				
			}else{
				registTip();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**调用打电话界面**/
    public void intentTel(String tel){
        // ACTION_CALL dials the number directly rather than opening the dialer.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tel));
        startActivity(intent);
    }
	/**
	 * 注册提示
	 */
	private void registTip(){
	 // Purchase prompt; the positive button moves to VipCheckFragment through toFragment.
	 CustomDialog.Builder builder = new	CustomDialog.Builder(getActivity());
		 builder.setTitle("温馨提示");
		 builder.setMessage("你还未开通套餐，现在开通就能享受到电话咨询医生的服务哦！");
		 builder.setPositiveButton("开通", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//跳转购买套餐界面页面
				toFragment(VipCheckFragment.newInstance(), true);
			}
		});
		 builder.setNegativeButton("取消", null);
		 builder.create().show();
	}
	private void parseDoctorDetail(int what, byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet=PrivanoPacket.fromJsonString(b);
			// Result code 1 means success; any exception, including a date parse failure, ends in
			// the load failure toast.
			if(packet.getResultCode()==1){
				WojkAndroidActivity.IMG_LOADER.display(expertListUser, URLPHOTO);
					// Header text comes from the Doc passed in, not from the response.
					userId=doc.strUserId;
					URLPHOTO=doc.strPerPhoto+doc.strPerRealPhoto;
					strUserName=doc.strPerName;
					isOnduiy=doc.strIsOnduiy;
					isGood=doc.strPerSpacil;
					expertlistDocName.setText(strUserName);
					expertlistPosition.setText(doc.strPerPosition);
					expertlistHospital.setText(doc.strHospital);
					expertlistDepartment.setText(doc.strDepartment);
					if(isOnduiy.equals("1")){
						expertlistDocOnline.setImageResource(R.drawable.online);
					}else{
						expertlistDocOnline.setImageResource(R.drawable.offline);
					}
					// Specialties longer than 38 characters are cut to 38 and followed by "...".
					if(isGood.length()>38){
						expertlistgood.setText("擅长："+isGood.substring(0,38)+"...");
					}else{
						expertlistgood.setText("擅长："+isGood);
					}
					// The next button is greyed on the last day (isOK) and the previous button on
					// today.
					if(curDate1.equals(isOK)){
						expertindextomorrow.setBackgroundResource(R.drawable.btn_assess_un);
					}else{
						expertindextomorrow.setBackgroundResource(R.drawable.btn_orange_normal);
					}
					if(curDate1.equals(curDate2)){
						expertindexyesterday.setBackgroundResource(R.drawable.btn_assess_un);
					}else{
						expertindexyesterday.setBackgroundResource(R.drawable.btn_green_normal);
					}
					Date joindateDate = formatter.parse(curDate1);
					// For "yyyy-MM-dd", replaceFirst gives "yyyy年MM-dd", replace gives
					// "yyyy年MM月dd", and substring(5) drops "yyyy年", leaving "MM月dd" before 日 is
					// added.
					String curDateTime=curDate1.replaceFirst("-", "年").replace("-", "月");
					String curDateRealTime= curDateTime.substring(5)+"日";
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(joindateDate);
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0 to 6 for
					// dayNames.
					int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					if(dayOfWeek < 0){
						dayOfWeek = 0;
					}
					expertindexweek.setText(dayNames[dayOfWeek]+"  "+curDateRealTime);
				// The body is read back from its string form as an object whose "list" holds the
				// slots; an empty list shows the second background instead of the grid.
				JSONObject jsonObjs2 =new JSONObject(String.valueOf(packet.get("body")));
					if(!jsonObjs2.getString("list").equals("[]")){
						JSONArray jsonThemeArray=jsonObjs2.getJSONArray("list");
						for(int i=0;i<jsonThemeArray.length();i++){
							ThemeData themeData = new ThemeData();
							themeData.strDocrId=((JSONObject)jsonThemeArray.opt(i)).getString("DOC_ID");
							themeData.strPlanDate=((JSONObject)jsonThemeArray.opt(i)).getString("PLAN_DATE");
							themeData.strStartTime=((JSONObject)jsonThemeArray.opt(i)).getString("START_TIME");
							themeData.strOverTime=((JSONObject)jsonThemeArray.opt(i)).getString("END_TIME");
							// Appends, so the list must be cleared before each reload or days
							// would pile up.
							mListItems.addLast(themeData);
						}
						adapter.notifyDataSetChanged();
						expertindexlistbg.setVisibility(View.VISIBLE);
						expertindexlistbg2.setVisibility(View.GONE);
					}else{
						expertindexlistbg.setVisibility(View.GONE);
						expertindexlistbg2.setVisibility(View.VISIBLE);
					}	
			}
		} catch (Exception e) {
			showToast("加载数据失败");
		}
	}
	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_top_left:
			//返回
			onBackPress();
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
	/**
	 * Grid adapter over mListItems; each cell shows a slot's time range and an action button.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context=context;
		}
		@Override
		public int getCount() {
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
			// Calls to unregister with a null observer are ignored.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final int whichPosition = position;
			// Inflates a cell only when there is no view to reuse and keeps its views in a
			// ViewHolder tag.
			if (convertView == null) {
				convertView = (View) mInflater.inflate(R.layout.item_doctor_advisory, null);
				holder = new ViewHolder();
				holder.expertIndexButton=(TextView) convertView.findViewById(R.id.expertindexlistbutton);
				holder.expertIndexTime=(TextView) convertView.findViewById(R.id.expertindexlisttime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder h = holder;
			try {
				startTime=mListItems.get(position).strStartTime.toString();
				overTime=mListItems.get(position).strOverTime.toString();
				PlanDate=mListItems.get(position).strPlanDate.toString();
				// Each slot is rebuilt as "PLAN_DATE START_TIME" and "PLAN_DATE END_TIME" so
				// formatter2 can parse both ends.
				String time=startTime+"-"+overTime;
				String PlanDate1 = PlanDate+" "+startTime;
				String PlanDate2 = PlanDate+" "+overTime;
					c1.setTime(formatter2.parse(PlanDate1));
					c2.setTime(formatter2.parse(PlanDate2));
					c3.setTime(formatter2.parse(strTime));
					// These comparisons work at minute precision. Before the slot start the slot
					// can be booked, from the start minute until the end it can be used now, and
					// from the end minute on it is expired.
					result = c3.compareTo(c1);
					result2 = c3.compareTo(c2);
					
					h.expertIndexTime.setText(time);
					// For a 09:00-09:30 slot: at 08:50 result is negative, so the slot can be
					// booked; at 09:15 result is positive and result2 negative, so it can be used
					// now; at 09:30 result2 is 0, so it is expired.
					if(result<0){
						h.expertIndexButton.setBackgroundResource(R.drawable.expertindexbutton);
						h.expertIndexButton.setText("预约咨询");
						
					}else if(result>=0&&result2<0){	
						h.expertIndexButton.setBackgroundResource(R.drawable.expertindexbutton);
						h.expertIndexButton.setText("立即咨询");
					}else if(result2>=0){
						h.expertIndexButton.setBackgroundResource(R.drawable.expertindexbutton1);
						h.expertIndexButton.setText("已过期");
					}
					//预约点击按钮
					h.expertIndexButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Looks up the tapped slot by the position captured when the cell was
							// drawn.
							ThemeData linkedList = (ThemeData) mGridView.getAdapter().getItem(whichPosition);
							startTime=linkedList.strStartTime.toString();
							overTime=linkedList.strOverTime.toString();
							String PlanDate1 = PlanDate+" "+startTime;
							String PlanDate2 = PlanDate+" "+overTime;
							try {
								c1.setTime(formatter2.parse(PlanDate1));
								c2.setTime(formatter2.parse(PlanDate2));
								c3.setTime(formatter2.parse(strTime));
								result = c3.compareTo(c1);
								result2 = c3.compareTo(c2);
								if (result<0) {
							    	//预约咨询
									checkVIPNum();
								}else if(result>=0&&result2<0) {
									//立即咨询
									checkVIPNum();
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	//用户点击日期咨询医师
	public final class ThemeData {
		String strDocName;//医师名称
		String strDocrId;
		String strPlanDate;//计划日期
		String strStartTime;//开始时间
		String strOverTime;//结束时间
	}
	class ViewHolder {
		public TextView expertIndexTime;
		public TextView expertIndexButton;
	}
	/**
	 * Moves back one day, but only when the shown day is not today; it works on the year, month
	 * and day fields, which only the next-day handler fills from curDate1.
	 */
	public View.OnClickListener dialogR1Listener() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
			if(!curDate1.equals(curDate2)){
				//上一天昨天
				if (day == 1) {
					// Day 1 of these months rolls back to day 31, because the month before each
					// has 31 days.
					if (month == 2 || month == 4 || month == 6 || month == 8 || month == 9 || month == 11) {
						month = month - 1; day = 31;
					} else if (month == 5 || month == 7 || month == 10 || month == 12) {
						month = month - 1; day = 30;
					} else if (month == 3) {
						// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400;
						// so 1 March goes to 29 or 28 February.
						if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
							month = month - 1; day = 29;
						} else {
							month = month - 1; day = 28;
						}
					} else if (month == 1) {
						// 1 January goes to 31 December of the previous year.
						month = 12; day = 31; year = year - 1;
					}
				} else {
					day = day - 1;
				}
				monthDay();

				//请求昨天咨询数据
				mListItems.clear();
				loadDataRequest1();

			}
			}
		};
		return listener;
	}
	/**
	 * Moves forward one day, but only until the shown day reaches isOK.
	 */
	public View.OnClickListener dialogR2Listener() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
			if(!curDate1.equals(isOK)){
				//下一天明天
				year= Integer.parseInt(curDate1.substring(0,4));
				month = Integer.parseInt(curDate1.substring(5, 7));
				day= Integer.parseInt(curDate1.substring(8,10));
				// The last day of a 31-day month goes to day 1 of the next month; for example 31
				// January gives month 2, day 1.
				if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10) {
					if (day == 31) {
						month = month + 1; day = 1;
					} else {
						day = day + 1;
					}
				} else if (month == 4 || month == 6 || month == 9 || month == 11) {
					if (day == 30) {
						month = month + 1; day = 1;
					} else {
						day = day + 1;
					}
				} else if (month == 12) {
					if (day == 31) {
						year = year + 1; month = 1; day = 1;
					} else {
						day = day + 1;
					}
				} else if (month == 2) {
					// 28 February goes to the 29th in a leap year and to 1 March otherwise.
					if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
						if (day == 29) {
							month = 3; day = 1;
						} else {
							day = day + 1;
						}
					} else {
						if (day == 28) {
							month = 3; day = 1;
						} else {
							day = day + 1;
						}
					}
				}
				monthDay();
				//请求明天咨询数据
				mListItems.clear();
				loadDataRequest1();
			}
			}
		};
		return listener;
	}
	/**
	 * 将day和month拼成显示的时间
	 */
	public void monthDay(){
		// Zero-pads month and day to two digits so curDate1 keeps the yyyy-MM-dd form that the
		// substring parsing and date comparisons expect; for example month 3 and day 7 give
		// "-03-07" after the year.
		if(month<10&&day<10){
			curDate1 = String.valueOf(String.valueOf(year)) + "-" + 0
					+ String.valueOf(month) + "-" + 0
					+ String.valueOf(day);
		}else if(month<10&&day>=10){
			curDate1 = String.valueOf(String.valueOf(year)) + "-" + 0
					+ String.valueOf(month) + "-" + String.valueOf(day);
		}else if(month>=10&&day<10){
			curDate1 = String.valueOf(String.valueOf(year)) + "-"
					+ String.valueOf(month) + "-" + 0
					+ String.valueOf(day);
		}else if(month>=10&&day>=10){
			curDate1 = String.valueOf(String.valueOf(year)) + "-"
					+ String.valueOf(month) + "-" + String.valueOf(day);
		}
	}
}
