/*
 * Builds the reply screen for an advisory question. It has a text box capped at 500 characters
 * with a live counter, and up to three attached images taken from the camera or the gallery. Each
 * image is uploaded as soon as it is picked, and it only appears as a thumbnail once the server
 * returns its URL, which is stored in the thumbnail's view tag. The send button posts the text
 * together with a JSON list of those URLs and the chosen privacy flag. HTTP replies are routed by
 * listener id: 1 for the reply submit and 2 for an image upload. setReplyInfo must be called
 * before the view is created, because init reads the fields it sets.
 */
package com.privano.ch.advisory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UITool;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;

import java.io.File;

import org.chenai.util.Base64Coder;
import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复
 */
public class ReplyFragment extends BaseFragment implements View.OnClickListener, OnHttpListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * The same limit drives the input filter, the counter text and the send-time length check.
	 */
	private final int MAX_LENGTH = 500;
	private String strContent = "";
	private String strNickName = "";
	/**
	 * The value "1" makes init show the tip banner with the remaining follow-up count.
	 */
	private String strIsAdviseAns = "";
	private String strReplayId;
	private String strQuestionID;
	private int nLeaveNum = 0;

	/**
	 * Holds 0 or 1 as set by the radio group, and is read only when the reply is sent. Every
	 * attached image therefore gets the value checked at that moment.
	 */
	private int typeImgLimit = 0;
	private View vShowReply;
	private EditText edtReply;
	private TextView tvTextNum;
	private LinearLayout layoutImgContent;
	private View btnAddImg;
	private View tvImgLimit;
	private RadioGroup radioImgLimit;

	/**
	 * Keeps the picked bitmap while its upload is in flight, so that parseImgSumit can show it
	 * next to the URL from the response.
	 */
	private Bitmap tempImg;

	public static ReplyFragment newInstance() {
		ReplyFragment fragment = new ReplyFragment();
		return fragment;
	}

	/**
	 * Only stores values; nothing is shown until onCreateView runs init, which reads them.
	 */
	public void setReplyInfo(String replayId, String questionID, String answerNickName,
			String isAdviserAns, int leaveNum) {
		this.strReplayId = replayId;
		this.strQuestionID = questionID;
		this.strNickName = answerNickName;
		this.strIsAdviseAns = isAdviserAns;
		this.nLeaveNum = leaveNum;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.item_advisory_reply, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("回复");
		mTitleBar.setLeftButton(R.drawable.back_txt, 0, this);
		mTitleBar.setRightButton("发送", R.drawable.btn_top_green, this);

		// 温馨提示
		vShowReply = findViewById(R.id.show_reply_num);
		View vClose = findViewById(R.id.img_reply_close);
		vClose.setOnClickListener(this);
		// 如果回复人是专家
		if (strIsAdviseAns.equals("1")) {
			vShowReply.setVisibility(View.VISIBLE);
		} else {
			vShowReply.setVisibility(View.GONE);
		}
		TextView tvForAnswer = (TextView) findViewById(R.id.tv_for_reply_num);
		// Shows nLeaveNum as it was given, for example 3 gives a message saying three follow-ups
		// are left.
		tvForAnswer.setText("您还剩下" + nLeaveNum + "次追问机会哦！");
		// 回复内容
		edtReply = (EditText) findViewById(R.id.et_reply);
		edtReply.setHint("@" + strNickName + ":");
		// Caps typed or pasted input at MAX_LENGTH characters before it reaches the text.
		edtReply.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		edtReply.addTextChangedListener(textListener);
		tvTextNum = (TextView) findViewById(R.id.tv_num);
		// 回复的图片
		layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);
		btnAddImg = findViewById(R.id.btn_add_img);
		btnAddImg.setOnClickListener(this);
		tvImgLimit = findViewById(R.id.tv_limit);
		radioImgLimit = (RadioGroup) findViewById(R.id.radio_img_limit);
		radioImgLimit.setOnCheckedChangeListener(this);
		// 打开键盘
		UITool.autoOpenInputMethod(getApplicationContext(), edtReply);

		// Sets the counter to 0/500 before any typing, because the watcher only fires on later
		// edits.
		comulicationText();
	}

	private TextWatcher textListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			comulicationText();
		}
	};

	/**
	 * Counts the raw, untrimmed text. For example, 12 characters plus two trailing spaces shows
	 * "14/500", with 14 in orange.
	 */
	private void comulicationText() {
		int len = edtReply.getText().toString().length();
		tvTextNum
				.setText(Html.fromHtml(String.format("<font color='#f07c01'>%d</font>/%d", len, MAX_LENGTH)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(), edtReply.getApplicationWindowToken());
			onBackPress();
			break;

		case R.id.btn_add_img:
			toAddPhoto();
			break;

		case R.id.btn_top_right:
			UITool.closeInputMethodManager(getApplicationContext(), edtReply.getApplicationWindowToken());
			// Trims before checking, so text made only of spaces counts as empty and is not sent.
			strContent = edtReply.getText().toString().trim();
			if (TextUtils.isEmpty(strContent)) {
				showToast("回复内容不能为空！");
			} else if (strContent.length() > MAX_LENGTH) {
				showToast("请输入1-500字符，包含汉字、字母、数字、符号！");
			} else {
				requestAskRepeat(strReplayId, strContent);
			}
			break;

		case R.id.img_reply_close:
			vShowReply.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void toAddPhoto() {
		// The dialog passes the index of the chosen item: 0 opens the camera, 1 the gallery, and 2
		// ("cancel") falls through to default and does nothing.
		String[] items = { "拍照", "相册", "取消" };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case 0:
					toCaramer();
					break;

				case 1:
					toPhoto();
					break;

				default:
					break;
				}
			}
		};

		AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity());
		buidler.setItems(items, listener).setTitle("选择方式").create().show();

	}

	/**
	 * Reads the DATA column of the first row of the content URI to get a file path. The cursor is
	 * closed in finally, even on return. If there is no resolver or no cursor, it returns the
	 * URI's own path instead.
	 */
	private String getAbsoluteImageFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		if (getActivity().getContentResolver() != null) {
			Cursor cusor = getActivity().getContentResolver().query(uri, proj, null, null, null);
			if (cusor != null) {
				try {
					int columnIndex = cusor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cusor.moveToFirst();
					return cusor.getString(columnIndex);
				} finally {
					cusor.close();
				}
			}
		}
		return uri.getPath();
	}

	/***************** 拍照部分 ********************/
	private void toCaramer() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!", Toast.LENGTH_SHORT).show();
		} else {
			// The camera writes to this fixed file, and onActivityResult decodes the same path.
			// Missing parent folders are created first so the camera app can save there.
			File vFile = new File(ParamsConfig.strImgPath + "/head.png");
			if (!vFile.exists()) {
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
			// Request code 0 marks the camera and 1 marks the gallery; onActivityResult tells the
			// two apart by these codes.
			startActivityForResult(cameraIntent, 0);
		}
	}

	private void toPhoto() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取?", Toast.LENGTH_SHORT).show();
		} else {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
			galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(galleryIntent, 1);
		}
	}

	/** 拍照或相册选择返回处理 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick leaves the screen unchanged and super is
		// not called.
		if (resultCode == Activity.RESULT_OK) {
			try {
				// Both sources are decoded with a 600 by 600 bound before upload to keep the
				// Base64 payload small.
				if (requestCode == 0) {
					// 从相机返回的数据
					Bitmap myBitmap = BitmapUtil.getBitmapFromPath(ParamsConfig.strImgPath + "/head.png",
							600, 600);
					onChangePhoto(myBitmap);
				} else if (requestCode == 1) {
					// 从相册返回的数据
					Bitmap myBitmap = BitmapUtil.getBitmapFromPath(getAbsoluteImageFromUri(data.getData()),
							600, 600);
					onChangePhoto(myBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("图片选择出错!");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Stores the bitmap first, because the upload response only carries the URL and needs this
	 * bitmap to draw the thumbnail.
	 */
	private final void onChangePhoto(final Bitmap bitmap) {
		tempImg = (bitmap);
		reqestImgSubmit(bitmap);
	}

	/**
	 * Adds one 100dp square thumbnail tagged with its uploaded URL. Its close button removes it,
	 * shows the add button again, and hides the privacy choice once no images remain.
	 */
	private final void showChangePhoto(final Bitmap bitmap, String url) {
		final View view = View.inflate(getApplicationContext(), R.layout.layout_img, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_photo_1);
		View btnClose = view.findViewById(R.id.btn_close_img_1);
		view.setTag(url);

		imgView.setImageBitmap(bitmap);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutImgContent.removeView(view);
				btnAddImg.setVisibility(View.VISIBLE);

				if (layoutImgContent.getChildCount() == 0) {
					radioImgLimit.setVisibility(View.GONE);
					tvImgLimit.setVisibility(View.GONE);
				}
			}
		});

		int w = Util.dip2px(getApplicationContext(), 100);
		layoutImgContent.addView(view, w, w);

		// After the third thumbnail the add button is hidden, which limits a reply to three
		// images. Removing one makes it visible again.
		if (layoutImgContent.getChildCount() >= 3) {
			btnAddImg.setVisibility(View.GONE);
		}

		radioImgLimit.setVisibility(View.VISIBLE);
		tvImgLimit.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns "" when there are no images. Otherwise it returns one object per thumbnail, in view
	 * order, so two images give a two-element array sharing the same isPrivate and foreign_id.
	 */
	private String getImgParams() {
		int len = layoutImgContent.getChildCount();
		if (len == 0) {
			return "";
		}

		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < len; i++) {
				String url = layoutImgContent.getChildAt(i).getTag().toString();
				JSONObject obj = new JSONObject();
				obj.put("attUrl", url);
				obj.put("isPrivate", typeImgLimit);
				obj.put("foreign_id", strReplayId);
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * The strReplyId parameter is what gets posted as replayId; the question id comes from the
	 * field.
	 */
	private void requestAskRepeat(final String strReplyId, final String strContent) {
		showProDialog("提交回复中...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ADV_LIST_REPLY);
		http.setPostValueForKey("questionId", strQuestionID);
		http.setPostValueForKey("replayId", strReplyId);
		http.setPostValueForKey("answerContents", strContent);
		http.setPostValueForKey("imgParam", getImgParams());
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Sends the bitmap as PNG bytes encoded in Base64, with only ".png" as the file name; the
	 * server chooses the stored URL.
	 */
	private void reqestImgSubmit(final Bitmap bitmap) {
		showProDialog("图片上传中，请稍候...");
		byte[] b = BitmapUtil.Bitmap2Bytes(bitmap);
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.UPLOAD_TEMP_IMG);
		http.setPostValueForKey("fileName", ".png");
		http.setPostValueForKey("fileStr", new String(Base64Coder.encode(b)));
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	/**
	 * The progress dialog is closed for both request ids before the reply is parsed.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		switch (what) {
		case 1:
			parseAskRepeat(b, fromCache);
			break;
		case 2:
			parseImgSumit(b, fromCache);
			break;
		default:
			break;
		}
	}

	/**
	 * The thumbnail is added only when the result code is 1, so a failed upload leaves nothing
	 * attached and nothing goes into imgParam.
	 */
	private void parseImgSumit(byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (1 == packet.getResultCode()) {
				JSONObject body = packet.getJSONObject("body");
				String Url = body.optString("url");
				showChangePhoto(tempImg, Url);
				Log.i("URL", "URL==" + Url);
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success it shows the server's message and leaves the screen; on any other code the error
	 * handler decides what to show.
	 */
	private void parseAskRepeat(byte[] b, boolean fromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				FragmentMrg.toBack(this);
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Both request types share this failure path, which only closes the progress dialog and
	 * reports the error code.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Checks the untrimmed text, so even spaces trigger the confirm dialog. "Cancel" just closes
	 * it and keeps the draft. It always returns true, so the back event is always consumed here.
	 */
	@Override
	public boolean onBackPress() {
		if (TextUtils.isEmpty(edtReply.getText().toString())) {
			FragmentMrg.toBack(this);
		} else {
			CustomDialog.Builder aDialog = new CustomDialog.Builder(getActivity());
			aDialog.setMessage("您还未提交内容，确认要退出吗？");
			aDialog.setTitle("提示");
			aDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					FragmentMrg.toBack(ReplyFragment.this);
				}
			});
			aDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			aDialog.create().show();
		}
		return true;
	}

	/**
	 * Ids other than the two radio buttons leave typeImgLimit unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_no_limit:
			typeImgLimit = 0;
			break;
		case R.id.radio_has_limit:
			typeImgLimit = 1;
			break;
		default:
			break;
		}
	}

}
