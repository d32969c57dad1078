/*
 * Runs a paged questionnaire: it fetches the question list, keys each question by its showSeq and
 * shows one question at a time in a content view chosen by its item type. Moving forward pushes
 * the index being left and its answer JSON onto two parallel stacks, and going back pops them
 * while skipping questions the server marks as answered. When the path ends, the collected answers
 * go either to a check endpoint (questionType 1) or straight to the submit endpoint. A successful
 * submit stores the result and, after a timed progress dialog, opens the report in a web fragment.
 * HTTP replies come back through onSussece with request code 1 for the list, 2 for submit and 3
 * for check.
 */
package com.privano.ch.assess;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.QuestionInfo;
import com.privano.ch.mode.QuestionItemInfo;
import com.privano.ch.more.WebFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.view.AssessBaseContentView;
import com.privano.ch.view.AssessDateContentView;
import com.privano.ch.view.AssessInputContentView;
import com.privano.ch.view.AssessMultiContentView;
import com.privano.ch.view.AssessNumContentView;
import com.privano.ch.view.AssessSingleContentView;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明 评估调查问卷
 */
public class AssessQuestionFragment extends BaseFragment implements
		OnClickListener, OnHttpListener, android.view.View.OnClickListener {
	private Button btnPre;
	private SeekBar mSeekbar;
	private ScrollView mScrollView;
	private ViewGroup layoutContent;
	private Button btnSubmit, btnJump;
	/**
	 * Holds the showSeq values of questions left by moving forward; it is kept in step with
	 * valueStack, so the last entries of both describe the same question.
	 */
	private LinkedList<Integer> indexStack = new LinkedList<Integer>();// 序号
	/**
	 * Holds one answer JSON string per pushed index; an empty string means no answer and is
	 * skipped when the posted array is built.
	 */
	private LinkedList<String> valueStack = new LinkedList<String>();// 评估json
	/**
	 * Maps showSeq to question and is rebuilt on each list response; inflate starts at key 1 and
	 * treats a key equal to the map size as the last question.
	 */
	private HashMap<Integer, QuestionInfo> mQuetionList;// 问题Map
	private AssessBaseContentView curQuetionView;// 当前的问题view
	/**
	 * Holds the showSeq of the question now shown; inflate pushes it before showing the next one.
	 */
	private int curIndex;// 当前的序号
	/**
	 * A value of 1 sends the answers to the check endpoint first, and any other value submits
	 * directly; accepting a restart sets it to 2.
	 */
	public int questionType;// 问题状态
	/**
	 * Holds the showSeq of the first question, in list order, not marked answered; checkPreStack
	 * never goes back past it, and it stays -1 until a list has been parsed.
	 */
	private int nFirstIndex = -1;
	/**
	 * Filled from the submit response (default 1) and put into the report URL for visitors.
	 */
	private int sex;

	/**
	 * These ids are compared with each question's qid and each answer's qid; the first four also
	 * key the saved default answers.
	 */
	private String qid_gander = "201403181000043";// 性别题
	private String qid_age = "201403181000044";//出生日期
	private String qid_sports = "201403181000050";//运动
	private String qid_smoking = "201403181000053";//吸烟
	private String qid_h = "201403181000045";//身高
	private String qid_w = "201403181000046";//体重

	/** @功能: 静态初始化问题页 */
	public static AssessQuestionFragment newInstance() {
		AssessQuestionFragment frag = new AssessQuestionFragment();
		return frag;
	}

	/** @功能: 定义问卷类型 */
	public void setQuestionType(int type) {
		// The value is read only at submission time, so it may be set at any point before the last
		// question is answered.
		questionType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_assess_question, container,
				false);
		// init needs the inflated layout, because it looks up the views and starts the list
		// request.
		init();
		return mRoot;
	}

	/** @功能: 页面初始化 */
	private void init() {
		TitleBarView bar = (TitleBarView) findViewById(R.id.title);
		bar.setLeftButtonText("返回", this);
		bar.setTitle("健康评估");
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mSeekbar = (SeekBar) findViewById(R.id.seekbar);
		// The seek bar only displays progress; the user cannot drag it.
		mSeekbar.setEnabled(false);
		layoutContent = (ViewGroup) findViewById(R.id.layout_content);
		btnSubmit = (Button) findViewById(R.id.btn_next);
		btnPre = (Button) findViewById(R.id.btn_pre);
		btnJump = (Button) findViewById(R.id.btn_jump);
		btnJump.setOnClickListener(this);
		btnPre.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// The list loads asynchronously, so the first question appears only after
		// parseQuestionList succeeds.
		requestQuestionList();
	}

	/** @功能: 请求问题列表 */
	private void requestQuestionList() {
		showProDialog("请稍候...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.ASSESS_QUESTION_LIST);
		// Request code 1 routes the response to parseQuestionList in onSussece.
		http.setOnHttpListener(1, this);
		// Asks for a cached copy keyed by the list URL; parseQuestionList gets the fromCache flag
		// but handles both cases the same way.
		http.setNeedGetCache(true, UrlMrg.ASSESS_QUESTION_LIST);

		http.startAsynchronous();
	}

	/** @功能: 提交问卷 */
	private void requestSubmit() {
		showProDialog("正在提交中...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.ASSESS_QUESTION_SUBMIT);
		http.setOnHttpListener(2, this);
		JSONArray json = new JSONArray();
		// Each non-empty entry is parsed into an object; an entry that is not valid JSON is
		// dropped after its stack trace, and the post still goes out with the rest.
		for (String str : valueStack) {
			if (!TextUtils.isEmpty(str)) {
				try {
					json.put(new JSONObject(str));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		http.setPostValueForKey("paramStr", json.toString());
		// Type 1 is sent in test mode and for signed-in users, and type 2 for visitors; only the
		// visitor branch keeps a copy of the answer array in settings.
		if(MylySettingInfo.getTest(mContext)){
			http.setPostValueForKey("type","1");
		}else if (UserMrg.isVisitor(mContext)) {
			http.setPostValueForKey("type","2");
			MylySettingInfo.saveAssess(mContext,json.toString());
		}else{
			http.setPostValueForKey("type","1");
		}
		http.startAsynchronous();
	}

	/** @功能: 检查结束评估是否足够 */
	private void requestCheckSubmit() {
		showProDialog("正在提交中...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.ASSESS_QUESTION_CHECK_SUBMIT);
		// Sends the same answer array as requestSubmit, but to the check URL, under code 3 and
		// without a type field; parseQestionSubmitCheck then decides whether to submit.
		http.setOnHttpListener(3, this);
		JSONArray json = new JSONArray();
		for (String str : valueStack) {
			if (!TextUtils.isEmpty(str)) {
				try {
					json.put(new JSONObject(str));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		http.setPostValueForKey("paramStr", json.toString());
		http.startAsynchronous();
	}

	/** @功能: 评估最后一份问卷提交 */
	private void parseQuestionSubmit(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// Result code 1 is the success case here, while the check response accepts 0.
			if (packet.getResultCode() == 1) {
				JSONObject mJsonObject = packet.getJSONObject("body");
				String assId = mJsonObject.getString("instanceId");
				String level = mJsonObject.getString("indicators");
				String desc = mJsonObject.getString("userInfo");
				// Falls back to 1 when the body has no sex field.
				sex = mJsonObject.optInt("sex",1);
				if (!UserMrg.isVisitor(mContext)) {
					MylySettingInfo.setUserNichen(mContext,mJsonObject.getString("nickName"));
				}
				MylySettingInfo.setAssessDesc(mContext,desc);
				MylySettingInfo.setAssessId(mContext,assId);
				MylySettingInfo.setAssessLevel(mContext,level);
				// showWaitDialog later reads the stored assess id, so the setters above must run
				// first.
				showWaitDialog();
				// The save date is set unless auto login is on; in test mode it is set regardless.
				if (!UserMrg.isAutoLogin(mContext)) {
					MylySettingInfo.setSaveDate(mContext,KWUtil.getDate());
				}
				if (MylySettingInfo.getTest(mContext)) {
					MylySettingInfo.setSaveDate(mContext,KWUtil.getDate());
				}
				// 更新提醒
				PrivanoHttp.clearCache(getApplicationContext(),
						UserMrg.getCacheKey(UrlMrg.REMIND_LIST));
				// 首页
				PrivanoHttp.clearCache(getApplicationContext(),
						UserMrg.getCacheKey(UrlMrg.INDEX));
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("访问失败");
		}
	}

	/** @功能: 评估问题列表解析 */
	private void parseQuestionList(byte[] b, boolean fromCache) {
		try {
			// Resetting here lets a reload after a restart recompute the first unanswered
			// question.
			nFirstIndex = -1;
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// A new map replaces the old one, so questions from an earlier list do not survive
				// a reload.
				mQuetionList = new HashMap<Integer, QuestionInfo>();
				JSONArray array = packet.getJSONArray("body");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					// If a question has no items array, this is null, the length call below
					// throws, and the whole parse ends in the catch with nothing shown.
					JSONArray itemArray = obj.optJSONArray("items");
					obj = obj.getJSONObject("ques");
					int count = itemArray.length();
					ArrayList<QuestionItemInfo> items = new ArrayList<QuestionItemInfo>();
					// Ends up as the position of the last item flagged tie == 1 within this
					// question, or -1 when no item is flagged.
					int tie = -1;
					for (int j = 0; j < count; j++) {
						JSONObject io = itemArray.getJSONObject(j);
						QuestionItemInfo item = new QuestionItemInfo();
						item.item = io.optString("item");
						item.itemId = io.optString("itemId");
						item.jump = io.optInt("jump");
						item.value = io.optString("value");
						item.qid = io.optString("qid");
						item.tie = io.optInt("tie");
						if (item.tie == 1) {
							tie = j;
							System.out.println("约束--->" + j);
						}
						items.add(item);
					}

					QuestionInfo info = new QuestionInfo();
					info.itemList = items;
					info.realValue = obj.optString("realValue");
					info.isAnswer = obj.optInt("isAnswer");
					info.help = obj.optString("help");
					info.itemType = obj.optInt("itemType");
					info.con = obj.optString("con");
					info.qid = obj.optString("qid");
					info.quesType = obj.optInt("quesType");
					// vhQid is filled from the same qid field as qid.
					info.vhQid = obj.optString("qid");
					info.showSeq = obj.optInt("showSeq");
					info.tie = tie;
					info.goTo = obj.optInt("goTo");
					info.isNeed = (obj.optInt("isNeed") == 1);
					// A duplicate showSeq overwrites the earlier question, while len still counts
					// both.
					mQuetionList.put(info.showSeq, info);
					// For example, if the first three questions in the array have showSeq 1, 2 and
					// 3 and only 3 is unanswered, nFirstIndex becomes 3.
					if (nFirstIndex == -1 && info.isAnswer != 1) {
						nFirstIndex = info.showSeq;
					}
				}
				// Always starts at showSeq 1 with nothing pushed; if that question is marked
				// answered, inflate moves on by itself.
				inflate(1, null, false);
				// Progress is later set to the showSeq, so the bar tracks position when the keys
				// run from 1 to len.
				mSeekbar.setMax(len);
				mRoot.setVisibility(View.VISIBLE);
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** @功能: 解析提交检查 */
	private void parseQestionSubmitCheck(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// Result code 0 is the accepted case for this response.
			if (packet.getResultCode() == 0) {
				JSONObject json = packet.getJSONObject("body");
				// When dialog is 1 the user is asked: yes restarts as questionType 2 through
				// onClick(DialogInterface, int), and no submits the answers as they are.
				boolean restart = json.optInt("dialog") == 1;

				if (restart) {
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setMessage(packet.getResultMsg());
					builder.setPositiveButton("是", this);
					builder.setNegativeButton("否", this);
					builder.create().show();
				} else {
					requestSubmit();
				}
				// The reminder cache is cleared on every accepted check, whichever branch runs.
				PrivanoHttp.clearCache(getApplicationContext(),
						UserMrg.getCacheKey(UrlMrg.REMIND_LIST));
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("访问失败");
		}
	}

	/** @功能: 由出生日期计算年龄 */
	private int jsAge(String birth) {
		// Takes the first four characters as the year, so a string shorter than four characters
		// throws; only years are compared, and month and day are ignored.
		String birthYear = (String) birth.subSequence(0, 4);
		String nowYear = String.valueOf(Calendar.getInstance().get(
				Calendar.YEAR));
		System.out.println(nowYear);
		System.out.println(birthYear);
		int age = Integer.parseInt(nowYear) - Integer.parseInt(birthYear);
		return age;
	}


	/** @功能: 填充问卷 */
	private void inflate(int index, String value, boolean toNext) {
		// Shows the question keyed by index. value prefills the view, and null or empty falls back
		// to the server's realValue.
		mScrollView.scrollTo(0, 0);
		System.out.println("进入堆栈--->" + curIndex);
		// The push happens before curIndex is overwritten at the end, so the pushed index is the
		// question being left, and putValue reads that question's view.
		if (toNext) {
			indexStack.add(curIndex);
			putValue(curQuetionView);
		}
		// The back button is hidden on showSeq 0 or when there is nothing to go back to.
		if (index == 0 || indexStack.isEmpty()) {
			btnPre.setVisibility(View.GONE);
		} else {
			btnPre.setVisibility(View.VISIBLE);
		}
		mSeekbar.setProgress(index);
		layoutContent.removeAllViews();// 清除显示
		// An unknown index gives null here, and the goTo read below throws to the caller's catch.
		QuestionInfo info = mQuetionList.get(index);
		System.out.println("goto ====>" + info.goTo);
		// goTo -1, or an index equal to the question count, marks the last question. For example,
		// with 20 questions keyed 1 to 20, index 20 shows the submit text and hides the skip
		// button.
		if (info.goTo == -1 || index == mQuetionList.size()) {
			btnSubmit.setText("提交");
			setCanJump(false);
		} else {
			// Optional questions show the jump button in place of the next button; required ones
			// show next.
			if(!info.isNeed){
				setCanJump(true);
			}else{
				btnSubmit.setText("下一题");
				setCanJump(false);
			}
		}

		System.out.println("调整到---》" + index + "   " + info.con);
		curQuetionView = null;
		// itemType 1 maps to the date view, 2 to single, 3 and 6 to multi, 4 to num and 5 to
		// input; any other type leaves the view null, so setQuestion throws.
		switch (info.itemType) {
		case 2:// 单选
			curQuetionView = new AssessSingleContentView(
					getApplicationContext(), this);
			break;
		case 3:
		case 6:// 多选
			curQuetionView = new AssessMultiContentView(getApplicationContext(),
					this);
			break;
		case 4:// 单行问题
			curQuetionView = new AssessNumContentView(getApplicationContext(),
					this);
			break;
		case 5:// 输入单行问题
			curQuetionView = new AssessInputContentView(
					getApplicationContext(), this);
			break;
		case 1:// 日期
			curQuetionView = new AssessDateContentView(getApplicationContext(),
					this);
			break;
		}
		curQuetionView.setQuestion(info);

		// A passed value wins over realValue. For the four default-keyed questions, a non-empty
		// saved default overrides both, and an empty default leaves the value unset.
		if (TextUtils.isEmpty(value)) {
			value = info.realValue;
		}

		// 性别、出生日期、身高、体重优先使用保存的默认答案
		if (info.qid.equals(this.qid_gander)){
			if(!MylySettingInfo.getAssessDefault(mContext, qid_gander).equals("")){
				curQuetionView.setValue(MylySettingInfo.getAssessDefault(mContext, qid_gander));
			}
		}else if (info.qid.equals(this.qid_age)){
			if(!MylySettingInfo.getAssessDefault(mContext, qid_age).equals("")){
				curQuetionView.setValue(MylySettingInfo.getAssessDefault(mContext, qid_age));
			}
		}else if (info.qid.equals(this.qid_h)){
			if(!MylySettingInfo.getAssessDefault(mContext, qid_h).equals("")){
				curQuetionView.setValue(MylySettingInfo.getAssessDefault(mContext, qid_h));
			}
		}else if (info.qid.equals(this.qid_w)){
			if(!MylySettingInfo.getAssessDefault(mContext, qid_w).equals("")){
				curQuetionView.setValue(MylySettingInfo.getAssessDefault(mContext, qid_w));
			}
		}else{
			System.out.println("A:" + value);
			curQuetionView.setValue(value);
		}

		curQuetionView.init();
		layoutContent.addView(curQuetionView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// curIndex changes only after the new view is built and added.
		curIndex = index;
		// Answered questions are passed over automatically: forward moves and the first load at
		// index 1 continue through toNext, and backward moves step back one more level. Either
		// path can recurse into inflate.
		if (info.isAnswer == 1) {
			if (toNext || index == 1) {
				toNext();
			} else {
				try {
					if (checkPreStack()) {
						int index1 = indexStack.getLast();
						String value1 = valueStack.getLast();
						inflate(index1, value1, false);
						// The entries are removed only after the recursive inflate has used them.
						indexStack.removeLast();
						valueStack.removeLast();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** @功能: 检查返回栈 */
	private boolean checkPreStack() {
		// Returns false when there is nowhere to go back or the current question is the first
		// unanswered one. Otherwise it pops answered entries from the top. For example, with
		// [3,4,5] where 5 is answered and 4 is not, 5 is popped and true is returned with 4 on
		// top.
		if (indexStack.isEmpty() || curIndex == nFirstIndex) {
			return false;
		} else {
			int index = indexStack.getLast();
			QuestionInfo info = mQuetionList.get(index);
			if (info.isAnswer == 1) {
				indexStack.removeLast();
				valueStack.removeLast();
				return checkPreStack();
			}
		}
		return true;
	}

	/** @功能: 回记问题值 */
	private void putValue(AssessBaseContentView view) {
		try {
			// Pushes exactly one entry, an empty string when there is no answer, so valueStack
			// grows in step with indexStack; if getValue throws, nothing is pushed.
			if (!TextUtils.isEmpty(view.getValue())) {
				valueStack.add(view.getValue());
				System.out.println(view.getValue());
			} else {
				valueStack.add("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The progress dialog is closed before every dispatch, whatever the request code.
		cancelProDialog();
		switch (what) {
		case 1:
			parseQuestionList(b, fromCache);
			break;
		case 2:
			parseQuestionSubmit(b);
			break;
		case 3:
			parseQestionSubmitCheck(b);
			break;

		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
		cancelProDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_pre:
			try {
				// A failed submit pushed the shown question's answer alone; drop it to keep the stacks together.
				if (valueStack.size() > indexStack.size()) {
					valueStack.removeLast();
				}
				// After the stacks are realigned, this returns to the previous unanswered question
				// and shows its stored answer.
				if (!indexStack.isEmpty()) {
					System.out.println("出栈--->"
							+ String.valueOf(indexStack.getLast()));
					if (checkPreStack()) {
						inflate(indexStack.getLast(), valueStack.getLast(),
								false);
						indexStack.removeLast();
						valueStack.removeLast();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_next:
			try {
				// An empty answer shows a toast and stays on the current question.
				if(curQuetionView.getValue() == null || curQuetionView.getValue().equals("")){
					showToast("请选择答案");
				}else{
					// The answer is a JSON object whose qid and value fields drive the branching
					// below.
					JSONObject json = new JSONObject(curQuetionView.getValue());
					String code = json.optString("qid");
					String value = json.optString("value");

					// The gender value and the computed age are stored here because the jump rules
					// below read them back from settings.
					if(code.equals(this.qid_gander)){
						MylySettingInfo.setAssessGender(mContext,value);
					}else if (code.equals(this.qid_age)){
						MylySettingInfo.setAssessAge(mContext, jsAge(value));
					}


					// The full answer JSON is saved as the default for the four keyed questions,
					// and inflate later prefills from it.
					if (code.equals(this.qid_gander)){
						MylySettingInfo.setAssessDefault(mContext, qid_gander, curQuetionView.getValue());
					}else if (code.equals(this.qid_age)){
						MylySettingInfo.setAssessDefault(mContext, qid_age, curQuetionView.getValue());
					}else if (code.equals(this.qid_h)){
						MylySettingInfo.setAssessDefault(mContext, qid_h, curQuetionView.getValue());
					}else if (code.equals(this.qid_w)){
						MylySettingInfo.setAssessDefault(mContext, qid_w, curQuetionView.getValue());
					}

					// The jump targets are showSeq values. When the answer is not "1", ages below
					// 65 go to 9 and ages of 65 or more go to 10.
					if(code.equals(this.qid_sports) && value.equals("1")){
							inflate(11,null,true);
					}else if(code.equals(this.qid_sports) && !value.equals("1") && MylySettingInfo.getAssessAge(mContext) < 65){
							inflate(9,null,true);
					}else if(code.equals(this.qid_sports) && !value.equals("1") && MylySettingInfo.getAssessAge(mContext) >= 65){
							inflate(10,null,true);
					}else if(code.equals(this.qid_smoking) && MylySettingInfo.getAssessGender(mContext).equals("1")){
							inflate(12,null,true);
					}else if(code.equals(this.qid_smoking) && MylySettingInfo.getAssessGender(mContext).equals("2")){
							inflate(13,null,true);
					}else{
						toNext();
					}

				}
			} catch (Exception e) {

			}
			break;
		case R.id.btn_jump:
			try {
				// Skipping looks up the question the view points to next; if that question has
				// goTo -1, the answers are submitted instead of showing it.
				QuestionInfo info = mQuetionList.get(curQuetionView
						.getNextIndex());
				if (info.goTo == -1) {
					// This realigns the stacks just as the back button does before the current
					// answer is pushed.
					if (valueStack.size() > indexStack.size()) {
						valueStack.removeLast();
					}
					putValue(curQuetionView);
					if (questionType == 1) {
						requestCheckSubmit();

					} else {
						requestSubmit();
					}

				} else {
					inflate(curQuetionView.getNextIndex(), null, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}

	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// The pressed button is matched by view id rather than by DialogInterface button
		// constants.
		switch (arg1) {
		case R.id.btn_ok:
			// A restart clears both stacks and reloads the list, and the next finish skips the
			// check because the type is no longer 1.
			questionType = 2;
			indexStack.clear();
			valueStack.clear();
			requestQuestionList();
			break;
		case R.id.btn_no:
			requestSubmit();
			break;
		}
	}

	/** @功能: 是否可以直接提交 */
	public void setCanJump(boolean jump) {
		// Exactly one of the next and jump buttons is visible at a time.
		btnSubmit.setVisibility(jump ? View.GONE : View.VISIBLE);
		btnJump.setVisibility(jump ? View.VISIBLE : View.GONE);
	}

	private void toNext() {
		try {
			// The view's next index decides the step: 0 or more shows that showSeq with the
			// current answer pushed, -1 ends and submits, and -2 means no answer has been chosen
			// yet.
			int next = -1;
			if (curQuetionView != null) {
				next = curQuetionView.getNextIndex();
				if (next >= 0) {
					System.out.println("index-->" + next);
					inflate(next, null, true);
				} else if (next == -2) {
					showToast("您还未选择答案");
				}
			}
			if (next == -1) {
				// An answer left by an earlier failed submit is dropped, then the current one is
				// pushed, so the posted array ends with this question.
				if (valueStack.size() > indexStack.size()) {
					valueStack.removeLast();
				}
				putValue(curQuetionView);
				if (questionType == 1) {
					requestCheckSubmit();
				} else {
					requestSubmit();
				}
			} else if (next == -2) {
				showToast("您还未选择答案");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPress() {
		// Always consumes the back press and asks for confirmation instead of leaving.
		showExitAlert();
		return true;
	}

	/**
	 * @功能: 显示等待对话框
	 */
	private void showWaitDialog() {
		// A background thread steps the bar from its current progress up to 100, 100 ms per step
		// (about 10 seconds from 0). Separately, a Handler fires after 10000 ms to close the
		// dialog and open the report, and both paths cancel the dialog.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(false);
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.setMessage("正在生成报告，请稍后....");
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					int xh_count = dialog.getProgress();
					while (xh_count <= 100) {
						dialog.setProgress(xh_count++);
						Thread.sleep(100);
					}
					dialog.cancel();
				} catch (Exception e) {
					dialog.cancel();
				}
			}
		}.start();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.cancel();
				try {
					// The report base URL is read from stored JSON under assessmentUrl. The query
					// adds the stored assess id and the session id (empty for visitors), and type
					// 1 only on a visitor's first report, after which the flag is cleared.
					JSONObject mJsonObject = new JSONObject(MylySettingInfo.getHtmlUrl(mContext));
					String url = mJsonObject.getString("assessmentUrl");
					if (UserMrg.isVisitor(mContext)) {//游客
						if(MylySettingInfo.getVisitorFirst(mContext)){ //是否第一次
							url = url + "?instanceId=" + MylySettingInfo.getAssessId(mContext) + "&sessionID=&sex=" + sex + "&key=wjkandroid&type=1";
							MylySettingInfo.setVisitorFirst(mContext, false);
						}else{
							url = url + "?instanceId=" + MylySettingInfo.getAssessId(mContext) + "&sessionID=&sex=" + sex + "&key=wjkandroid&type=0";
						}
					} else {
						url = url + "?instanceId=" + MylySettingInfo.getAssessId(mContext) + "&sessionID=" + UserMrg.getSessionId(mContext) + "&sex=" + "&key=wjkandroid&type=0";
					}
					WebFragment frag = WebFragment.newInstance("评估报告",url);
					frag.setSliding(false);
					((WojkAndroidActivity) getActivity()).toFragmentAfterIndex(frag, true);
					// A Umeng analytics event is recorded once navigation has been requested.
					MobclickAgent.onEvent(mContext, "804-AssessDone");
				} catch (Exception e) {
					e.printStackTrace();
					showToast("访问失败");
				}
			}
		}, 10000);
	}

	/**
	 * @功能: 显示退出弹出框
	 */
	private void showExitAlert() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only confirming leaves: visitors go back, and signed-in users return to the
				// index fragment.
				if (which == R.id.btn_ok) {
					MobclickAgent.onEvent(mContext, "805-AssessInterrupt");
					// 返回
					if (UserMrg.isVisitor(mContext)) {
						FragmentMrg.toBack(AssessQuestionFragment.this);
					} else {
						((WojkAndroidActivity) getActivity())
								.toIndexFragment();
					}
				}
			}
		};
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您确定要放弃当前评估吗？");
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", listener);
		builder.create().show();
	}

}
