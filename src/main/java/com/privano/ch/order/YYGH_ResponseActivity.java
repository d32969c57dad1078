/*
 * Confirms a booking: it shows the hospital, department, doctor and time from the TaskInfo passed
 * in the "obj" extra, loads the user's past registrants, checks the entered name, ID number and,
 * for hospitals whose name contains 妇幼, a visit card, then posts the order. Both requests report
 * to this activity as OnHttpListener and are told apart by their request code: 1 fills list,
 * mListItems and nYyTotalCount, and 2 submits. The history dialog reads list, so it can only offer
 * entries after response 1 arrives. After a successful submit, the success dialog returns
 * RESULT_OK with towhere 3000 and the task, then closes.
 */
package com.privano.ch.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.BaseActivity;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.util.IdcardUtil;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 挂号确认页面
 * 
 */
public class YYGH_ResponseActivity extends BaseActivity implements
		View.OnClickListener, OnHttpListener {
	private TextView phoneText;
	private TextView selectedText;
	private EditText edtName;
	private EditText edtSFZ;
	private EditText edtJZK;
	private TextView tvPhoneHelpInfo;
	private Button historyImage;
	private Button yyqrSubmitText;
	private Button yyqrCancelText;
	public String strMobile;
	private ListView dialogYyqrListView;
	private ImageView dialogDelImage;
	private Dialog historyDialog;
	private TaskInfo mTaskInfo;
	/**
	 * Registrant count taken from response 1; it stays 0 until then, so the history button only
	 * shows a toast before the data loads.
	 */
	private int nYyTotalCount = 0;
	private View jzHelpInfo;
	private View yyqrInformation;
	private ImageView jzImageView;
	private ScrollView ScrollView01;
	private String regNoteId;
	public View jzView;

	/**
	 * Response 1 appends to this and to list without clearing either; list is the backing data
	 * bound by the history dialog's adapter.
	 */
	private LinkedList<YyUserInfo> mListItems = new LinkedList<YyUserInfo>();
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_yyqr);
		// The task extra must be present, because init and submit read its fields without a null
		// check.
		mTaskInfo = (TaskInfo) getIntent().getSerializableExtra("obj");
		init();
		initRequest();
	}

	private void initRequest() {
		loadDataRequest();
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("预约确认");
		mTitleBar.setLeftButtonText("返回", this);
		ScrollView01 = (ScrollView) findViewById(R.id.ScrollView01);
		TextView hostpitalNameText = (TextView) findViewById(R.id.yyqr_hostpitaltext);
		TextView departNameText = (TextView) findViewById(R.id.yyqr_departtext);
		TextView docNameText = (TextView) findViewById(R.id.yyqr_doctext);
		TextView timeText = (TextView) findViewById(R.id.yyqr_timetext);
		// The login name must be non-null because length() is called on it; an empty value means
		// no bound phone, so the default help text stays.
		strMobile = UserMrg.getLoginName(getApplicationContext());
		tvPhoneHelpInfo = (TextView) findViewById(R.id.yyqr_yourtelis);
		phoneText = (TextView) findViewById(R.id.yyqr_phonetext);

		phoneText.setOnClickListener(this);
		if (strMobile.length() > 0) {
			tvPhoneHelpInfo.setText("您绑定的手机号码");
			phoneText.setText(strMobile);
		}
		edtName = (EditText) findViewById(R.id.yyqr_namevalue);
		edtSFZ = (EditText) findViewById(R.id.yyqr_sfzvalue);
		edtJZK = (EditText) findViewById(R.id.yyqr_jzkvalue);

		jzHelpInfo = findViewById(R.id.jzHelpInfo);
		jzView = findViewById(R.id.jzView);
		yyqrInformation = findViewById(R.id.yyqr_information);

		historyImage = (Button) findViewById(R.id.yyqr_historypic);
		yyqrSubmitText = (Button) findViewById(R.id.yyqr_submit);

		historyImage.setOnClickListener(this);
		yyqrSubmitText.setOnClickListener(this);

		yyqrCancelText = (Button) findViewById(R.id.yyqr_reset);
		yyqrCancelText.setOnClickListener(this);

		// The same 妇幼 test appears in checkSubmitData and submit, so the visit card is shown,
		// required and sent only for these hospitals; both branches set the same background.
		if (mTaskInfo.hName != null && mTaskInfo.hName.contains("妇幼")) {
			jzHelpInfo.setVisibility(View.VISIBLE);
			jzView.setVisibility(View.VISIBLE);
			yyqrInformation.setBackgroundResource(R.drawable.yyqr_yourinformation);

		} else {
			yyqrInformation.setBackgroundResource(R.drawable.yyqr_yourinformation);
		}

		// Html.fromHtml turns each &nbsp; into a space, which keeps four spaces between label and
		// value.
		hostpitalNameText
				.setText(Html.fromHtml("医院&nbsp;&nbsp;&nbsp;&nbsp;"
						+ mTaskInfo.hName));
		departNameText.setText(Html.fromHtml("科室&nbsp;&nbsp;&nbsp;&nbsp;"
				+ mTaskInfo.sName));
		docNameText.setText(Html.fromHtml("医生&nbsp;&nbsp;&nbsp;&nbsp;"
				+ mTaskInfo.dName));
		timeText.setText(Html.fromHtml("时间&nbsp;&nbsp;&nbsp;&nbsp;"
				+ mTaskInfo.mTime));

	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, not else-ifs, but each view id matches at most one of them.
		if (v.getId() == R.id.btn_top_left) {
			finish();
		}

		if (v.getId() == R.id.yyqr_phonetext) {
			// Only with no bound phone does a tap return RESULT_OK and close the screen; otherwise
			// tapping the number does nothing.
			if (strMobile.length() <= 0) {
				setResult(RESULT_OK);
				finish();
			}
		}

		if (v.getId() == R.id.yyqr_submit) {
			if (checkSubmitData()) {
				submit();
			}
		}

		if (v.getId() == R.id.yyqr_reset) {
			edtName.setText("");
			edtSFZ.setText("");
			edtJZK.setText("");
		}

		if (v.getId() == R.id.yyqr_historypic) {
			// The dialog is rebuilt on every tap; a count of 0, including before response 1, shows
			// a toast instead.
			if (nYyTotalCount <= 0) {
				showToast("目前没有历史预约人记录！", 0x11);
			} else {
				historyDialog = new Dialog(this, R.style.Dialog_Fullscreen);
				historyDialog.setContentView(R.layout.hostpitalyyqrdialog);
				Window win = historyDialog.getWindow();
				win.setGravity(Gravity.CENTER);
				historyDialog.setCanceledOnTouchOutside(true);
				dialogYyqrListView = (ListView) historyDialog
						.findViewById(R.id.hostpitalyyqrdialog_dialog_listview);
				dialogDelImage = (ImageView) historyDialog
						.findViewById(R.id.hostpitalyyqr_delpic);
				// The delete icon only dismisses the dialog; it changes no data.
				dialogDelImage.setOnClickListener(historyDialogSubmit());
				// A failure while binding the list is only logged, and the dialog is still shown.
				try {
					initdialogHistoryListView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				historyDialog.show();
			}
		}
	}

	public void initdialogHistoryListView() throws Exception {

		// The adapter maps key "name" and key "sfz" of each map in list to the two row text views.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.yyqrhistorynamelist, new String[] { "name", "sfz" },
				new int[] { R.id.yyqrhistorynamelist_name,
						R.id.yyqrhistorynamelist_id });

		dialogYyqrListView.setAdapter(adapter);
		dialogYyqrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long rowId) {
				// Picking a row writes into the name and ID fields even when they were disabled by
				// the five-person limit, which is how a limited user still fills them.
				HashMap map = (HashMap) dialogYyqrListView.getAdapter().getItem(
						position);
				String name = (String) map.get("name");
				String sfz = (String) map.get("sfz");
				edtName.setText(name);
				edtSFZ.setText(sfz);
				historyDialog.dismiss();
			}
		});
	}

	public View.OnClickListener historyDialogSubmit() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyDialog.dismiss();
			}
		};
		return listener;
	}

	public void loadDataRequest() {
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(),
				UrlMrg.ORDER_USER_LIST);
		// Request code 1 routes the reply to the history branch of onSussece.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
		showProDialog("正在获取数据,请稍侯...");
	}

	public void submit() {

		String name = edtName.getText().toString();
		String sfz = edtSFZ.getText().toString();
		String jzk = edtJZK.getText().toString();
		String myjzk = "";
		PrivanoHttp http = new PrivanoHttp(this.getApplicationContext(),
				UrlMrg.ORDER);
		http.setPostValueForKey("docId", mTaskInfo.did);
		http.setPostValueForKey("regId", mTaskInfo.mid);
		http.setPostValueForKey("userPhone", strMobile);
		http.setPostValueForKey("regName", name);
		http.setPostValueForKey("cardId", UserMrg.getLoginName(this));

		if (mTaskInfo.hName != null && mTaskInfo.hName.contains("妇幼")) {
			myjzk = jzk;
		}
		// For other hospitals, attendCard is posted as an empty string.
		http.setPostValueForKey("attendCard", myjzk);

		http.setPostValueForKey("paperId", sfz);
		http.setPostValueForKey("date", mTaskInfo.date);
		http.setPostValueForKey("time", mTaskInfo.time);
		// Request code 2 routes the reply to the order branch of onSussece.
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
		showProDialog("正在提交预约信息,请稍侯...");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code: it rereads the login, and either refreshes the
		// phone and reloads the history or closes the screen.
		strMobile = UserMrg.getLoginName(getApplicationContext());
		if (strMobile.length() > 0) {
			phoneText.setText(UserMrg.getLoginName(getApplicationContext()));
			this.initRequest();
		} else {
			finish();
		}
	}

	public boolean checkSubmitData() {
		boolean status = false;
		String name = edtName.getText().toString();
		String sfz = edtSFZ.getText().toString();
		String jzk = edtJZK.getText().toString();

		Boolean b;
		// Allows 2 to 30 characters, each a CJK ideograph in U+4E00–U+9FA5 or an ASCII letter;
		// "Li" passes, while "Li Lei" fails on its space.
		String patternName = "^[\u4E00-\u9FA5a-zA-Z]{2,30}$";
		b = Pattern.matches(patternName, name);

		// Text from getText().toString() is not null, so an empty name stops here and the
		// empty-name toast is shown, not the format toast.
		if (name == null || name.equals("")) {
			showToast("姓名不能为空!", 0x11);
			return status;
		}

		if (!b) {
			showToast("你输入的姓名格式有误,请重新输入!", 0x11);
			return status;
		}

		if (sfz == null || sfz.equals("")) {
			showToast("身份证不能为空!", 0x11);
			return status;
		}

		if (!IdcardUtil.isIdcard(sfz)) {
			showToast("您输入的身份证号码有误，请重新输入!", 0x11);
			return status;
		}

		// Checks run in order, and the first failure shows one toast and returns false.
		if (mTaskInfo.hName != null && mTaskInfo.hName.contains("妇幼")) {
			if (jzk == null || jzk.equals("")) {
				showToast("就诊卡不能为空!", 0x11);
				return status;
			}
			// The length limits are inclusive: a 6-character card is rejected and a 7-character
			// card is accepted; the characters themselves are not checked.
			if (jzk.length() > 20 || jzk.length() < 7) {
				showToast("请输入7-20位就诊卡号。", 0x11);
				return status;
			}
		}

		status = true;
		return status;
	}

	public void showSuccessDialog() {
		CustomDialog dialogUpdateFile = new CustomDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("预约成功，请及时到医院12320导诊台取号就诊!")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 3000 travels back as the towhere extra through onGoBack.
								onGoBack(3000);
							}
						}).create();
		dialogUpdateFile.show();
	}

	@Override
	public void onSussece(int what, byte[] b, boolean iscache) {
		cancelProDialog();
		// The scroll view is made visible even when parsing fails or the server reports an error.
		if (what == 1) {
			ScrollView01.setVisibility(View.VISIBLE);
			try {
				PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
				int nOKFlag = packet.getResultCode();
				if (nOKFlag != 1) {
					PrivanoHttpErrorControl.parseError(this, packet);
				} else {

					JSONObject jsonObjs = packet.getJSONObject("body");
					JSONArray jsonArray = jsonObjs.getJSONArray("list");
					// The count arrives as a string field; a non-numeric value throws and ends in
					// the load-failed toast.
					nYyTotalCount = Integer.parseInt(jsonObjs
							.getString("count"));

					// At 5 or more, the name and ID fields are disabled, so entries can come only
					// from the history dialog; the reset button can still clear them.
					if (nYyTotalCount >= 5) {
						edtName.setBackgroundResource(R.drawable.edt_full_bg1);
						edtName.setHint("历史预约满5人,点击右侧按钮选择");
						edtName.setEnabled(false);
						edtSFZ.setBackgroundResource(R.drawable.edt_full_bg1);
						edtSFZ.setEnabled(false);
					}

					// Each item's name and id go into both collections, so list and mListItems
					// stay index-aligned.
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						YyUserInfo yyUserInfo = new YyUserInfo();
						yyUserInfo.strUserName = ((JSONObject) jsonArray
								.opt(i)).getString("name");
						yyUserInfo.strUserID = ((JSONObject) jsonArray.opt(i))
								.getString("id");
						map.put("name", ((JSONObject) jsonArray.opt(i))
								.getString("name"));
						map.put("sfz", ((JSONObject) jsonArray.opt(i))
								.getString("id"));
						list.add(map);
						mListItems.addLast(yyUserInfo);
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "加载数据失败!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		} else if (what == 2) {
			try {
				// The analytics event fires when response 2 arrives, before its result code is
				// checked.
				MobclickAgent.onEvent(getApplicationContext(),"402-Register_suss");
				PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
				int nOKFlag = packet.getResultCode();
				if (nOKFlag != 1) {
					PrivanoHttpErrorControl.parseError(this, packet);
				} else {
					JSONObject jsonObjs = packet.getJSONObject("body");
					regNoteId = ""
							+ jsonObjs.getString("RegNoteId");
					showSuccessDialog();
				}
			} catch (Exception e) {
				Toast.makeText(this, "预约失败,请稍候再试", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else if (what == 3) {
			// Code 3 shows the success dialog directly, without parsing the bytes.
			try {
				showSuccessDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Any failed request, load or submit, dismisses the progress dialog and passes the code to
		// the shared error handler; nothing is retried.
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(this, errorCode);
	}

	/**
	 * Plain holder for one past registrant's name and ID, filled from response 1.
	 */
	public class YyUserInfo {

		public String strUserName;

		public String strUserID;

	}

	/**
	 * Returns RESULT_OK with the towhere value and the task in the "obj" extra, so the caller can
	 * act on the booked task.
	 */
	private void onGoBack(int toWhere) {
		Intent it = new Intent();
		it.putExtra("towhere", toWhere);
		it.putExtra("obj", mTaskInfo);
		setResult(RESULT_OK, it);
		finish();
	}
}
