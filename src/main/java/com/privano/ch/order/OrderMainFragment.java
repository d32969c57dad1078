/*
 * Runs a five-step booking screen: city, hospital, KS, doctor, then method and time, with one
 * value row and one step tag per step. The shared mTaskInfo holds the choices, and its progress
 * field decides how many rows updateTaskProgressView fills in. The city comes from an earlier pick
 * or from a location fix. Each later step opens YYGH_TaskActivity with request code 2 and takes
 * the TaskInfo it returns. Submitting needs progress of at least 4, then either offers phone
 * numbers to call or opens YYGH_ResponseActivity.
 */
package com.privano.ch.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.mode.DoctorInfo;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.person.MyAppointFragment;
import com.privano.ch.util.DoctorsMrg;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.LocationMrg;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.widget.TitleBarView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约挂号
 */
public class OrderMainFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, LocationMrg.OnLocationListener{
	/**
	 * The booking in progress: row n is shown only when progress is at least n, and a result with
	 * request code 2 replaces the whole object.
	 */
	private TaskInfo mTaskInfo;

	/**
	 * Takes no arguments; a TaskInfo to resume is read from the host activity's intent extras in
	 * init.
	 */
	public static OrderMainFragment newInstance() {
		OrderMainFragment frag = new OrderMainFragment();
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.act_yygh, container, false);
		init();
		return mRoot;
	}

	/**
	 * A task passed under "obj" is shown as it stands; without one a fresh TaskInfo is created and
	 * the city is resolved first.
	 */
	protected void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.layout_top);
		setTitle("预约挂号", bar);
		bar.setLeftButtonText("返回", this);
		Bundle bundle = getActivity().getIntent().getExtras();
		// Must run before requestLocation or updateTaskProgressView, which write into the views
		// that init2 binds.
		init2();
		if(bundle != null){
			mTaskInfo = (TaskInfo) bundle.getSerializable("obj");
		}
		if(mTaskInfo == null){
			mTaskInfo = new TaskInfo();
			requestLocation();
		}else{
			updateTaskProgressView();
		}
		KWUtil.checkNetworkAvalible(mContext, getActivity());
	}

	/**
	 * 获取定位城市
	 */
	private void requestLocation(){
		// A city picked earlier through CityListActivity wins over location, and isLocation is
		// cleared so row 0 shows no GPS label. Otherwise the fix arrives later in
		// onReceiveLocation.
		if(!TextUtils.isEmpty(ParamsConfig.strChoiceCity)){
			tvValue0.setText(ParamsConfig.strChoiceCity);
			mTaskInfo.cName = ParamsConfig.strChoiceCity;
			mTaskInfo.progress = 0;
			isLocation = false;
			updateTaskProgressView();
		}else {
			LocationMrg loc = LocationMrg.getInstance(getApplicationContext());
			loc.setLocationListener(this);
			loc.requestLocation();
		}
	}

	/**
	 * Row widgets indexed by step, 0 city through 4 time; the check methods read the value rows as
	 * the record of which steps are done.
	 */
	private TextView tvValue0, tvValue1, tvValue2, tvValue3, tvValue4;
	private TextView tvLabel0, tvLabel1, tvLabel2, tvLabel3, tvLabel4;
	private TextView taskTags[];
	/**
	 * True only when the city in row 0 came from a location fix; it switches on the GPS label.
	 */
	private boolean isLocation;

	/**
	 * Binds the step tags and rows, and sends the five tab buttons and the submit button to
	 * onClick.
	 */
	private final void init2() {
		taskTags = new TextView[5];
		TextView imgTask0 = (TextView) findViewById(R.id.sign_0);
		TextView imgTask1 = (TextView) findViewById(R.id.sign_1);
		TextView imgTask2 = (TextView) findViewById(R.id.sign_2);
		TextView imgTask3 = (TextView) findViewById(R.id.sign_3);
		TextView imgTask4 = (TextView) findViewById(R.id.sign_4);
		taskTags[0] = imgTask0;
		taskTags[1] = imgTask1;
		taskTags[2] = imgTask2;
		taskTags[3] = imgTask3;
		taskTags[4] = imgTask4;

		tvValue0 = (TextView) findViewById(R.id.value_0);
		tvValue1 = (TextView) findViewById(R.id.value_1);
		tvValue2 = (TextView) findViewById(R.id.value_2);
		tvValue3 = (TextView) findViewById(R.id.value_3);
		tvValue4 = (TextView) findViewById(R.id.value_4);

		tvLabel0 = (TextView) findViewById(R.id.label_0);
		tvLabel1 = (TextView) findViewById(R.id.label_1);
		tvLabel2 = (TextView) findViewById(R.id.label_2);
		tvLabel3 = (TextView) findViewById(R.id.label_3);
		tvLabel4 = (TextView) findViewById(R.id.label_4);

		View btnSubmit = findViewById(R.id.btn_submit);

		View btnTab0 = findViewById(R.id.btn_tab0);
		View btnTab1 = findViewById(R.id.btn_tab1);
		View btnTab2 = findViewById(R.id.btn_tab2);
		View btnTab3 = findViewById(R.id.btn_tab3);
		View btnTab4 = findViewById(R.id.btn_tab4);

		btnTab0.setOnClickListener(this);
		btnTab1.setOnClickListener(this);
		btnTab2.setOnClickListener(this);
		btnTab3.setOnClickListener(this);
		btnTab4.setOnClickListener(this);

		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.btn_tab0:
				toChooseCity();
				break;
			case R.id.btn_tab1:
				toChooseHospital();
				break;
			case R.id.btn_tab2:
				toChooseKS();
				break;
			case R.id.btn_tab3:
				toChooseDoctor();
				break;
			case R.id.btn_tab4:
				toChooseMethor();
				break;
			case R.id.btn_submit:
				toSubmit();
				break;
			// The title bar's left button, registered through setLeftButtonText in init.
			case R.id.btn_top_left:
				onBackPress();
				break;
		}
	}

	/**
	 * 选择医院
	 */
	private void toChooseHospital(){
		// Gating reads the previous row's displayed text rather than mTaskInfo.progress. The index
		// extra picks the step in YYGH_TaskActivity: 0 hospital, 1 KS, 2 doctor, 3 method.
		if(checkCity()){
			Intent it = new Intent(getApplicationContext(), YYGH_TaskActivity.class);
			it.putExtra("index", 0);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		}else{
			showToast("请先选择城市");
		}
	}

	/**
	 * 选择科室
	 */
	private void toChooseKS(){
		if(checkHospital() && checkHospital()){
			Intent it = new Intent(getApplicationContext(), YYGH_TaskActivity.class);
			it.putExtra("index", 1);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		}else{
			showToast("请先选择医院");
		}
	}

	/**
	 * 选择医生
	 */
	private void toChooseDoctor(){
		if(checkKS() && checkHospital() && checkKS()){
			Intent it = new Intent(getApplicationContext(), YYGH_TaskActivity.class);
			it.putExtra("index", 2);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		}else{
			showToast("请先选择科室");
		}
	}

	/**
	 * 选择方式
	 */
	private void toChooseMethor(){
		if(checkDoctor()

				&& checkHospital() && checkKS() && checkDoctor()){
			Intent it = new Intent(getApplicationContext(), YYGH_TaskActivity.class);
			it.putExtra("index", 3);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		}else{
			showToast("请先选择医生");
		}
	}

	private void putDataToIntent(Intent it){
		it.putExtra("obj", mTaskInfo);
	}

	/**
	 * 选择城市
	 */
	private void toChooseCity(){
		// Request code 1 is handled by the city branch of onActivityResult.
		startActivityForResult(new Intent(getApplicationContext(), CityListActivity.class), 1);
	}

	private void toSubmit(){

		// Progress 4 means the method and time step has been filled in.
		if(mTaskInfo == null || mTaskInfo.progress < 4){
			showToast("请选择完整后提交");
			return;
		}

		// For mType 0 the dialog lists mPhoneTexts, and the tapped position picks the number at
		// the same index in mPhoneNums, so the two arrays must line up. ACTION_CALL dials at once
		// rather than opening the dialer.
		if(mTaskInfo.mType == 0){

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + mTaskInfo.mPhoneNums[which]));
					startActivity(intent);
					mTaskInfo.progress = 4;
				}
			};
			new AlertDialog.Builder(getActivity()).setItems(mTaskInfo.mPhoneTexts, listener).setNegativeButton("取消",
					null).create().show();
		}else{
			Intent it;
			it = new Intent(getApplicationContext(), YYGH_ResponseActivity.class);
			it.putExtra("obj", mTaskInfo);
			startActivityForResult(it, 2);
		}
	}

	private void saveDataToDB(ArrayList<DoctorInfo> list){
		DoctorsMrg.saveList(getApplicationContext(), list);
	}

	/**
	 * Missing keys fall back to 0 or an empty string through optInt and optString. An element that
	 * is not an object throws, and the loop stops: for three entries with a bad second one, the
	 * list holds only the first.
	 */
	private ArrayList<DoctorInfo> parseDatalist(JSONArray array){
		ArrayList<DoctorInfo> infos = new ArrayList<DoctorInfo>();
		int len = array.length();
		try{
			for(int i = 0; i < len; i++){
				JSONObject obj = array.getJSONObject(i);
				int hid = obj.optInt("hid");
				int sid = obj.optInt("sid");
				int did = obj.optInt("did");
				String hName = obj.optString("hName");
				String sName = obj.optString("sName");
				String dName = obj.optString("dName");
				String dPhoto = obj.optString("dPhoto");
				String hPhoto = obj.optString("hPhoto");
				String hRank = obj.optString("hRank");
				String addr = obj.optString("addr");
				String dStrong = obj.optString("dStrong");
				String dPosition = obj.optString("dPosition");
				int type = obj.optInt("type");

				DoctorInfo info = new DoctorInfo();
				info.setHid(hid);
				info.setSid(sid);
				info.setDid(did);
				info.setDName(dName);
				info.setSName(sName);
				info.setHName(hName);
				info.setDPhoto(dPhoto);
				info.setHPhoto(hPhoto);
				info.setHRank(hRank);
				info.setAddr(addr);
				info.setDStrong(dStrong);
				info.setDPosition(dPosition);
				info.setType(type);
				infos.add(info);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return infos;
	}

	//定位百度地图
	@Override
	public void onReceiveLocation(BDLocation location) {
		if(location == null){
			return;
		}
		// Marked as located even when the fix carries no city name.
		ParamsConfig.nHasLocation = 1;
		ParamsConfig.strLocCity = location.getCity();
		// On an empty city only the row text changes and mTaskInfo.cName keeps its old value.
		// Otherwise the city is saved, progress drops to 0 so later rows clear, and the GPS label
		// is shown.
		if(TextUtils.isEmpty(ParamsConfig.strLocCity)){
			tvValue0.setText("定位失败");
		}else{
			Log.i("ParamsConfig.strLocCity", ParamsConfig.strLocCity);
			MylySettingInfo.setLocalCity(getApplicationContext(), ParamsConfig.strLocCity);
			tvValue0.setText(ParamsConfig.strLocCity);
			mTaskInfo.cName = ParamsConfig.strLocCity;
			mTaskInfo.progress = 0;
			isLocation = true;
			updateTaskProgressView();
		}
	}

	@Override
	public void onDestroy() {
		// LocationMrg is a shared instance, so the listener is cleared to keep a late fix from
		// reaching this fragment's views.
		LocationMrg.getInstance(getApplicationContext()).setLocationListener(null);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results other than RESULT_OK are dropped, and super is called only for RESULT_OK.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case 1:// 城市
					if(data != null && data.getExtras() != null){
						String city = data.getExtras().getString("city");
						// An empty city, or one equal to the row's current text, changes nothing.
						// A new one resets progress to 0, hiding hospital through time, and is
						// stored in ParamsConfig.strChoiceCity so later requestLocation calls
						// reuse it.
						if(!TextUtils.isEmpty(city))
							if(!city.equals(tvValue0.getText().toString())){
								mTaskInfo.cName = city;
								mTaskInfo.progress = 0;
								isLocation = false;
								ParamsConfig.strChoiceCity = city;
								updateTaskProgressView();
							}
					}
					break;
				case 2:// 修改各选项
					if(data != null){// towhere 根据这个标志处理
						TaskInfo info = (TaskInfo) data.getSerializableExtra("obj");
						mTaskInfo = info;
						updateTaskProgressView();

						// With no "towhere" extra the default 500 matches no case, so only the
						// refresh above happens.
						switch(data.getIntExtra("towhere", 500)){
							case 2000:// 挂号返回
								break;
							case 3000:// 回到主页
								FragmentActivity act = getActivity();// null once the first replace has removed this fragment
								// Two replaces in a row: first the activity's mIndex fragment,
								// then MyAppointFragment, which ends up in the frame.
								toFragment1(act, ((WojkAndroidActivity)act).mIndex, false);
								toFragment1(act, MyAppointFragment.newInstance(), false);
								break;
							case 4000:// 去response页面
								goToResponActivity();
								break;
						}
					}
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Swaps whatever sits in frame_center, tagged "frag". commitAllowingStateLoss lets this run
	 * from onActivityResult after state is saved, and executePendingTransactions applies it at
	 * once so back-to-back calls finish in order. Failures are only logged.
	 */
	private void toFragment1(FragmentActivity activity, Fragment frag, boolean canBack){
		System.gc();
		try {
			FragmentManager mrg = activity.getSupportFragmentManager();
			FragmentTransaction mTran = mrg.beginTransaction();
			mTran.replace(R.id.frame_center, frag, "frag");
			if (canBack)
				mTran.addToBackStack(null);
			mTran.commitAllowingStateLoss();
			mrg.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkCity(){
		return !TextUtils.isEmpty(tvValue0.getText().toString());
	}

	private boolean checkHospital(){
		return !TextUtils.isEmpty(tvValue1.getText().toString());
	}

	private boolean checkKS(){
		return !TextUtils.isEmpty(tvValue2.getText().toString());
	}

	private boolean checkDoctor(){
		return !TextUtils.isEmpty(tvValue3.getText().toString());
	}

	private boolean checkMethod(){
		return !TextUtils.isEmpty(tvValue4.getText().toString());
	}

	public void setTaskProgress(int pro){
		// highlights the tag after the current step
		for(int i = 0; i < taskTags.length; i++){
			// Example: pro 2 lights tag 3. Pro 4 matches no index, so no tag is lit until
			// updateTaskProgressView lights tag 4 for progress above 4.
			if(i == pro + 1)
				taskTags[i].setBackgroundResource(R.drawable.yygh_sign_1);
			else taskTags[i].setBackgroundResource(R.drawable.yygh_sign_0);
		}
	}

	private int getTaskProgress(){
		return mTaskInfo.progress;
	}

	/** 根据TaskInfo更新进度视图 */
	private void updateTaskProgressView(){
		// The row 0 label appears only for a located city.
		tvLabel0.setText(isLocation ? Html.fromHtml("<font size=9 color='#999999'>(GPS定位城市)</font>"): "");
		tvValue0.setText(mTaskInfo.cName);
		tvValue1.setText(mTaskInfo.progress >= 1 ? mTaskInfo.hName : "");
		tvValue2.setText(mTaskInfo.progress >= 2 ? mTaskInfo.sName : "");
		tvValue3.setText(mTaskInfo.progress >= 3 ? mTaskInfo.dName : "");
		tvLabel4.setText("时间");
		// For mType 1, spaces in mTime become line breaks, so a date and a time show on two lines;
		// mTime must be non-null then. Any other type shows fixed phone-booking text.
		tvValue4.setText(mTaskInfo.progress >= 4 ? (mTaskInfo.mType == 1 ? mTaskInfo.mTime.replace(" ", "\n")
				: "电话咨询预约时间") : "");
		setTaskProgress(getTaskProgress());
		if(mTaskInfo.progress > 4){
			taskTags[4].setBackgroundResource(R.drawable.yygh_sign_1);
		}
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The progress dialog is dismissed on success and on failure alike; only request what 1 is
		// parsed.
		cancelProDialog();
		switch (what) {
			case 1:
				parseMYLYServiceInfo(b, fromCache);
				break;
		}
	}

	/**
	 * 名医立应服务信息
	 */
	private void parseMYLYServiceInfo(byte[] b, boolean fromCache){
		try{
			PrivanoPacket result = PrivanoPacket.fromJsonString(b);
			int nOKFlag = result.getResultCode();
			// Code 1 opens the dialer and marks progress 4. Code -4 is ignored silently, and other
			// codes go to PrivanoHttpErrorControl.
			if(nOKFlag == 1){
				Uri uri = Uri.parse("tel:");
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				mTaskInfo.progress = 4;
				updateTaskProgressView();
			}else if(nOKFlag != -4){
				PrivanoHttpErrorControl.parseError(getActivity(), result);
			}
		}catch(Exception e){
			e.printStackTrace();
			showToast("请求失败，请稍后再试...");
		}

	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
	}

	@Override
	public boolean onBackPress(){
		// Always returns to IndexFragment without a back stack entry; returning true marks the
		// press as handled.
		toFragment(IndexFragment.newInstance(), false);
		return true;
	}

	/**
	 * Uses request code 2, so its result returns through the option-change branch of
	 * onActivityResult.
	 */
	private void goToResponActivity(){
		Intent it;
		it = new Intent(getApplicationContext(), YYGH_ResponseActivity.class);
		it.putExtra("obj", mTaskInfo);
		startActivityForResult(it, 2);
	}

}
