/*
 * Shows the health-assessment screen: a countdown or ready message from stored settings, an assess
 * button enabled only when the stored day count is "0", and a stored number that rolls into place
 * digit by digit on image switchers. init builds the views, posts one message per digit to
 * mHandler, then requests the health record. onSussece routes that reply to praseHealthRecrod,
 * which stores sex, birthday, height and weight as JSON-wrapped defaults. The time array is state
 * that the handler grows per digit. Clicks open the question form, the report list or a sample
 * report page.
 */
package com.privano.ch.assess;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.more.WebFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康评估
 */
public class AssessFragment extends BaseFragment implements 
	View.OnClickListener,ViewSwitcher.ViewFactory,OnHttpListener {
	private Button btnAssess;
	private TextView tvDay; 
	/**
	 * Starting delay in milliseconds per digit position; the handler adds 10 to an entry on each
	 * step, and nothing here resets the entries.
	 */
	private int[] time;//图片切换时间间隔
	/**
	 * ImageSwitcher view ids, one per digit with the leftmost first; index i matches character i
	 * of the formatted number.
	 */
	private int[] mRes;
	/**
	 * Digit drawables indexed by the digit value, 0 to 9.
	 */
	private int[] mImgRes;//数字图片
	public static AssessFragment newInstance() {
		AssessFragment fragment = new AssessFragment();		
		return fragment;
	}
	
	public AssessFragment(){
		time = new int[]{210,200,190,180,170,160,150};
		mRes = new int[]{R.id.tv_num0,R.id.tv_num1,R.id.tv_num2,R.id.tv_num3,
				R.id.tv_num4,R.id.tv_num5};
		mImgRes = new int[]{R.drawable.assess_0,R.drawable.assess_1,R.drawable.assess_2,
				R.drawable.assess_3,R.drawable.assess_4,R.drawable.assess_5,R.drawable.assess_6,
				R.drawable.assess_7,R.drawable.assess_8,R.drawable.assess_9};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_assess, container, false);
		init();
		return mRoot;
	}
	
	private void requestHealth(){
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),UrlMrg.HEALTH_RECORD);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setTitle("健康评估");
		bar.setLeftButtonText("返回", this);
		bar.setRightButtonText("历史", this);
		
		tvDay=(TextView)findViewById(R.id.tv_day);
		MylySettingInfo.getAssessDay( mContext);
		// The stored day count is compared as a string: exactly "0" means an assessment may be
		// taken now, and any other value is shown as the days remaining.
		if(MylySettingInfo.getAssessDay( mContext).equals("0")){
			tvDay.setText("现在可以进行评估啦 ");
		}else{
			tvDay.setText(String.format("距离下次评估还剩%s天", MylySettingInfo.getAssessDay( mContext)));
		}
		View btnHistory = findViewById(R.id.btn_history);
		btnHistory.setOnClickListener(this);
		
		btnAssess=(Button)findViewById(R.id.btn_assess);
		btnAssess.setOnClickListener(this);
		MylySettingInfo.getAssessDay( mContext);
		// The same "0" test drives the button: enabled with the orange style when an assessment is
		// due, otherwise disabled and greyed; onClick repeats the check.
		if(MylySettingInfo.getAssessDay( mContext).equals("0")){
			btnAssess.setBackgroundResource(R.drawable.btn_orange);
			btnAssess.setEnabled(true);
			btnAssess.setTextColor(Color.parseColor("#ffffff"));
		}
		else{
			btnAssess.setBackgroundResource(R.drawable.btn_assess_un);
			btnAssess.setEnabled(false);
			btnAssess.setTextColor(Color.parseColor("#999999"));
		}
		
		// The stored count is parsed as an int and zero-padded to six digits, so 42 becomes
		// "000042"; a non-numeric setting throws here.
		int value=Integer.parseInt(MylySettingInfo.getAssessNum(mContext));
		String str = String.format("%06d",value);
		System.out.println(str);
		int len = str.length();
		
		System.gc();
		for(int i=0;i<len;i++){
			// Each character is turned back into its digit, which picks the first image and is
			// passed as arg2 to the handler.
			int num = Integer.valueOf(String.valueOf(str.charAt(i)));
			System.out.println(num);
			ImageSwitcher tv = (ImageSwitcher) findViewById(mRes[i]);
			Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
			tv.setInAnimation(in);
			Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
			tv.setOutAnimation(out);
			// The factory is set before setImageResource so the switcher has ImageView children to
			// show the drawable.
			tv.setFactory(this);
			tv.setImageResource(mImgRes[num]);
			// what and arg1 carry the position and arg2 the target digit; after 100 ms the handler
			// takes over that switcher.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(i,i,num), 100);
		}
		requestHealth();
		KWUtil.checkNetworkAvalible(mContext, getActivity());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();			
			break;
		case R.id.btn_assess: //进行评估
			if(MylySettingInfo.getAssessDay( mContext).equals("0")){
			toFragment(AssessQuestionFragment.newInstance(),true);
			}
			break;
		case R.id.btn_history:
			MobclickAgent.onEvent(mContext, "803-AssessHistory");
			String url1=MylySettingInfo.htmlUrl("assessmentYlUrl", mContext);
			Log.i("url","url"+url1);
			WebFragment frag1 = WebFragment.newInstance("报告样例", url1);
			frag1.setSliding(false);
			toFragment(frag1, true);
			
			break;
		case R.id.btn_top_right:
			MobclickAgent.onEvent(mContext, "803-AssessHistory");
			toFragment(AssessListFragment.newInstance(), true);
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
	
	// 数字滚动动画：每一位逐步放慢切换速度，直到停在目标数字
	private Handler mHandler = new Handler(){
		// Each message redraws one digit, then reschedules itself with a delay and animation
		// duration equal to that position's time, which grows by 10 per step. Because 220/time is
		// 1 for every time from 160 to 220, the index works out to num, so the target digit is
		// redrawn with ever slower animations. Trace for position 0, digit 4, starting at 210: it
		// shows 4, time becomes 220 and it waits 220; it shows 4 again, time becomes 230 and it
		// waits 230; then 230 > 220 ends the chain. Position p runs p+2 steps.
		@Override
		public void handleMessage(Message msg) {
			int position = msg.what;
			int num = msg.arg2;
			ImageSwitcher tv = (ImageSwitcher) findViewById(mRes[position]);
			int t = 0;
			// Once the time passes 220, nothing is rescheduled, which ends this position's chain.
			if(time[position] > 220){
				if(position == mImgRes.length-1){
					Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
					in.setDuration(400);
					tv.setInAnimation(in);
					Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
					out.setDuration(400);
					tv.setOutAnimation(out);	
					tv.setImageResource(mImgRes[num]);
				}
			}else {
				t = 220/time[position]+num-1;
				// Modulo 10 keeps the index inside the drawable array.
				int i = t%mImgRes.length;
				tv.setImageResource(mImgRes[i]);
				time[position]+=10;
				t = time[position];
				Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
				in.setDuration(t);
				tv.setInAnimation(in);
				Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
				out.setDuration(t);
				tv.setOutAnimation(out);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(position, position,num), t);
			}
		};
	};

	/**
	 * Each ImageSwitcher calls this through setFactory to create its child views, each a
	 * wrap-content ImageView.
	 */
	@Override
	public View makeView() {
		ImageView i = new ImageView(getApplicationContext());
		i.setLayoutParams(new ImageSwitcher.LayoutParams(
				ImageSwitcher.LayoutParams.WRAP_CONTENT, ImageSwitcher.LayoutParams.WRAP_CONTENT));
		return i;
	}

	
	/**
	 * Tag 1 is the health-record request from requestHealth; other tags are ignored.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		switch (what) {
		case 1:
			praseHealthRecrod(b);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 解析健康档案，写入评估默认值
	 * @param b
	 */
	private void praseHealthRecrod(byte[] b){
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// Result code 1 is success here; any other code shows the server message and stores
			// nothing.
			if(packet.getResultCode()==1){
				JSONObject mJsonObject = packet.getJSONObject("body");
				// getString throws when a key is missing, and the catch below then skips every
				// later field, so a missing sex also skips birthday, height and weight.
				String sex = mJsonObject.getString("sex");
				if(!sex.equals("")){
					// Sex is remapped before storing: "0" is saved as value "1" and "1" as "2"; an
					// empty or any other value leaves that default untouched.
					if(sex.equals("0")){
						MylySettingInfo.setAssessDefault( mContext, "201403181000043",stringToJson("1"));
					}
					else if(sex.equals("1"))
					{
						MylySettingInfo.setAssessDefault( mContext, "201403181000043",stringToJson("2"));
					}
				}
				if(!mJsonObject.getString("birthday").equals("")){
					String birthday = mJsonObject.getString("birthday");
					MylySettingInfo.setAssessDefault( mContext, "201403181000044",stringToJson(birthday));
				}
				if(!mJsonObject.getString("height").equals("")){
					MylySettingInfo.setAssessDefault( mContext, "201403181000045",stringToJson(mJsonObject.getString("height")));
				}
				if(!mJsonObject.getString("weight").equals("")){
					MylySettingInfo.setAssessDefault( mContext, "201403181000046",stringToJson(mJsonObject.getString("weight")));
				}
			}else {
				showToast(packet.getResultMsg());
				return ;
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Wraps a value in the form the assessment defaults are stored in; for example "170" becomes
	 * {"value":"170"}.
	 */
	private String stringToJson(String value) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObject.toString();
	}

	/**
	 * Failures are ignored, so the stored defaults stay as they were.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		
	}
}
