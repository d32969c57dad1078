/*
 * Shows one advisory question with its answers and lets the viewer act on it: the asker can send
 * follow-ups with up to three uploaded photos and accept an answer, and anyone can share the
 * question text. init builds a list whose header holds the question, then sends the detail
 * request; every HTTP reply comes back through onSussece and is routed by the listener id given
 * when the request was made (1 detail, 4 accept, 5 state check, 6 upload, 7 follow-up).
 * parseAskInfo rebuilds the shared state that the other methods read: mListItems, imgUrls, count,
 * nLeaveNum, nQuesState and isSelfQues. A photo goes from camera or gallery through
 * onActivityResult, is uploaded, and becomes a thumbnail in imgContent tagged with its server URL,
 * which getImgParams later reads. Sending, accepting and adding a question all finish by calling
 * requestQestionInfo again, so the screen is redrawn from fresh server data.
 */
package com.privano.ch.advisory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.ImagePagerActivity;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.AdvisoryQuestionInfo;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.weibo.ShareMsgFragment;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指导顾问问题
 * 
 */
public class AdvisoryDetailFragment extends BaseFragment implements OnHttpListener, View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener {

	/**
	 * Returns an instance with no question set. The caller must call setQuestionInfo or
	 * setQeustionId before the view is created, because init posts strQuesId at once, and
	 * strQuesId starts as an empty string.
	 */
	public static AdvisoryDetailFragment newInstance() {
		AdvisoryDetailFragment instance = new AdvisoryDetailFragment();
		return instance;
	}

	private AdvisoryQuestionInfo mQuestionInfo;

	/**
	 * Copies the question id into strQuesId, which every request here posts as questionId. A null
	 * argument throws at this line.
	 */
	public void setQuestionInfo(AdvisoryQuestionInfo questionInfo) {
		this.mQuestionInfo = questionInfo;
		this.strQuesId = questionInfo.getAskQuestionId();
	}

	private ImageView photo;
	private Button addPhoto, addPic;
	private View photoView;

	private LinearLayout imgContent;

	private ListView lvQuesList;
	private EditText replyContent;
	private Button send;

	private String strAskContent;
	private LinearLayout imgLayout;

	private ImageView imgAskPhoto = null;
	private TextView tvAskContent = null, tvAskName = null, tvAskTime = null;
	private AnswerAdapter mAdapter;
	private final int SHARE_SUCCESS = 1001, SHARE_CANCEL = 1002,
			SHARE_FAIL = 1003;

	/**
	 * Holds one ThemeData per answer, in the order the last detail response gave them. Adapter
	 * positions index into it directly, and sendAnswer, getImgParams and the follow-up counter
	 * always use element 0. It is cleared before each rebuild and in onDestroyView.
	 */
	private LinkedList<ThemeData> mListItems = new LinkedList<ThemeData>();
	private View vQuestionTop;
	private ImageView btnFav;
	/**
	 * Holds the URLs the current user may open: public images and the user's own, from the
	 * question and from follow-up attachments, in parse order. It is the gallery handed to
	 * ImagePagerActivity, and fillContinueImg uses membership in it to choose between the real
	 * image and the private placeholder. parseAskInfo clears it on each successful parse.
	 */
	private ArrayList<String> imgUrls = new ArrayList<String>();
	private String strAnsContent = "", strQuesId = "", strAskUid = "";

	/** MenuView该显示而未显示,-1:取消，大于0则显示 **/
	private int nListMenuShowIndex = -1, nLeaveNum = 0, nQuesState;

	/**
	 * True only when logged in and the asker's uid equals the trimmed session id. It shows the
	 * accept buttons and the follow-up bar, and reveals private question images.
	 */
	private boolean isSelfQues;

	boolean flag = true;

	public void setQeustionId(String id) {
		this.strQuesId = id;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.fragment_advisory_detail, container,
				false);
		// init runs before the root is returned, so the detail request is already in flight while
		// the view is attached. Its response fills the views that init looks up.
		init();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		// Empties the answers, so a recreated view shows no stale rows until its own detail
		// request answers.
		mListItems.clear();
		super.onDestroyView();
	}

	private View bottomView;

	private void init() {
		// This fragment is the click listener for both title buttons; onClick handles them.
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("问题正文");
		mTitleBar.setLeftButtonText("返回", this);
		mTitleBar.setRightButtonText("分享", this);

		lvQuesList = (ListView) findViewById(R.id.list);

		// The header is inflated without a parent. It takes list position 0, so onItemClick and
		// the scroll handler shift positions by one.
		View header = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.header_advisory_detail, null);
		vQuestionTop = header.findViewById(R.id.question_top);
		imgAskPhoto = (ImageView) header.findViewById(R.id.img_photo);
		btnFav = (ImageView) header.findViewById(R.id.btn_fav);
		btnFav.setOnClickListener(this);
		tvAskContent = (TextView) header.findViewById(R.id.tv_ask_content);
		tvAskName = (TextView) header.findViewById(R.id.tv_ask_name);
		tvAskTime = (TextView) header.findViewById(R.id.tv_ask_time);
		imgLayout = (LinearLayout) header.findViewById(R.id.layout_img_content);

		lvQuesList.addHeaderView(header);

		// 尾部
		View footer = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.footer_advisory_detail, null);
		// The header and footer are added before setAdapter, as older ListView versions require.
		lvQuesList.addFooterView(footer);

		mAdapter = new AnswerAdapter(getApplicationContext());
		lvQuesList.setAdapter(mAdapter);
		lvQuesList.setOnItemClickListener(this);
		// 底端发送开始
		bottomView = findViewById(R.id.questionBouttom);
		photo = (ImageView) findViewById(R.id.btn_addphoto);
		photo.setOnClickListener(this);
		replyContent = (EditText) findViewById(R.id.et_reply_edit);
		// The watcher enables the send button only while the input is non-empty.
		replyContent.addTextChangedListener(textListener);
		send = (Button) findViewById(R.id.btn_send);
		send.setOnClickListener(this);

		// 图片开始
		photoView = findViewById(R.id.layout_photo);
		addPhoto = (Button) findViewById(R.id.add_photo);
		addPic = (Button) findViewById(R.id.add_img);
		addPhoto.setOnClickListener(this);
		addPic.setOnClickListener(this);
		
		
		imgContent = (LinearLayout) findViewById(R.id.img_content);

		requestQestionInfo();
	}

	/**
	 * Counts the current user's trailing run of follow-ups. It is reset on each successful detail
	 * parse and after a successful send, and onClick refuses to send once it reaches 10.
	 */
	private int count = 0;

	/**
	 * Builds one row per ThemeData. The nested follow-up views are rebuilt on every getView, so
	 * recycled rows never keep an old follow-up.
	 */
	class AnswerAdapter extends BaseAdapter {
		class ViewHolder {
			public ImageView imgPhoto;
			public TextView tvAnswerContent;
			public TextView tvAnswerTime;
			public TextView tvAnswerName;
			public TextView tvBestAnswer;
			public View btnAccpet;
			public LinearLayout layoutContent;
			public ImageView imgShare;
		}

		public AnswerAdapter(Context context) {
			mInflater = LayoutInflater.from(context); // 获取布局
		}

		private LayoutInflater mInflater; // 将xml转成View对象使用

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

		/**
		 * Every answer row is disabled. Interaction goes through the listeners set on child views
		 * in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Toggles the highlighted row. With nothing chosen it stores index; with anything chosen
		 * it resets to -1, whichever row was tapped. Example: tapping row 2 with nothing chosen
		 * stores 2, and 100 ms later the handler scrolls to list position 3 (the header adds one).
		 */
		private void choiceItem(int index) {
			if (nListMenuShowIndex == -1) {
				nListMenuShowIndex = index;
			} else {
				nListMenuShowIndex = -1;
			}
			mAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessageDelayed(1, 100);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Uses the view holder pattern: child views are looked up once per inflated row and
			// reused through the tag.
			final ThemeData info = mListItems.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				// 使用item_advisory_detail作为Layout
				convertView = mInflater.inflate(R.layout.item_advisory_detail,
						null);
				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.tvAnswerContent = (TextView) convertView
						.findViewById(R.id.tv_answer_content);
				holder.tvAnswerTime = (TextView) convertView
						.findViewById(R.id.tv_answer_time);
				holder.tvAnswerName = (TextView) convertView
						.findViewById(R.id.tv_answer_name);
				holder.tvBestAnswer = (TextView) convertView.findViewById(R.id.best_answer);
				holder.btnAccpet = convertView.findViewById(R.id.btn_accept);
				holder.layoutContent = (LinearLayout) convertView
						.findViewById(R.id.layout_content);
				holder.imgShare = (ImageView) convertView.findViewById(R.id.img_share);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// 在View视图中显示标题和内容
				holder.btnAccpet.setTag(position);
				holder.imgShare.setTag(position);
				holder.layoutContent.setTag(position);

				holder.btnAccpet.setOnClickListener(mListener);
				holder.imgShare.setOnClickListener(mListener);
				// The ownership check comes first, and the state checks below can only hide the
				// button, so state 1 or 2 always wins. Example: the asker viewing a question with
				// state 2 sees no accept button.
				if (isSelfQues) {
					holder.btnAccpet.setVisibility(View.VISIBLE);
				} else {
					holder.btnAccpet.setVisibility(View.GONE);
				}
				if (nQuesState == 1) {
					holder.btnAccpet.setVisibility(View.GONE);
				} else if (nQuesState == 2) {// 表示问题已关闭，无法采纳
					holder.btnAccpet.setVisibility(View.GONE);
				}
				// The follow-ups under this answer are drawn into layoutContent; see fillItemData.
				fillItemData(holder.layoutContent, info.mContinueListItems,
						info.answerNickName);
				// The flag strings come from optString, which gives "" for a missing key, so a
				// missing flag shows no badge instead of throwing.
				if (info.isAdviserAnswer.equals("1")) {// 专家用户
					holder.tvAnswerName
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.icon_expert, 0);
				} else {
					holder.tvAnswerName
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				// The tag keeps the raw accept flag; "1" also shows the best-answer icon.
				holder.tvBestAnswer.setTag(info.isAccept);
				if (info.isAccept.equals("1")) {// 是否已采纳 0:未采纳,1:已采纳
					holder.tvBestAnswer.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.icon_best, 0);
				} else {

					holder.tvBestAnswer.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, 0, 0);
				}
				holder.tvAnswerContent.setText(info.answerContents);
				holder.tvAnswerName.setText(info.answerNickName);
				holder.tvAnswerTime.setText(info.answerTime);
				// An empty photo URL falls back to the default head image.
				if (!TextUtils.isEmpty(info.answerUserPhotoUrl)) {
					WojkAndroidActivity.IMG_LOADER.display(holder.imgPhoto, info.answerUserPhotoUrl);
				} else {
					holder.imgPhoto
							.setImageResource(R.drawable.default_head2);

				}
			} catch (Exception ex) {
				// An exception is only printed, so the method still returns convertView for a row
				// that failed partway.
				ex.printStackTrace();
			}
			return convertView;

		}

		/**
		 * Clears the container first because the row may be recycled, and hides it when there are
		 * no follow-ups. Each follow-up inflates its own questionlist_item. The divider is
		 * switched on for all but the last; the last keeps whatever visibility the layout
		 * declares.
		 */
		private void fillItemData(LinearLayout layout,
				List<ContinueList> list, String strAnsNickName) {
			layout.removeAllViews();
			if (list.isEmpty()) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < list.size(); i++) {
				ContinueList item = list.get(i);
				View view = mInflater.inflate(R.layout.questionlist_item, null);
				TextView tvAnswerName = (TextView) view
						.findViewById(R.id.tv_answer_name);
				TextView tvAnswerContent = (TextView) view
						.findViewById(R.id.tv_answer_content);
				LinearLayout linearImg = (LinearLayout) view
						.findViewById(R.id.layout_img_content);
				TextView tvAnswerTime = (TextView) view
						.findViewById(R.id.tv_answer_time);
				TextView tvAnswerFrom = (TextView) view
						.findViewById(R.id.tv_answer_from);
				View vLine = view.findViewById(R.id.v_line);
				tvAnswerName.setText(item.nickName);
				tvAnswerContent.setText(item.ansContent);
				fillContinueImg(linearImg, item.mImgListItems);
				tvAnswerTime.setText(item.ansTime);
				tvAnswerFrom.setText(item.ansFrom);
				if (i != list.size() - 1) {// 不是最后一个则显示分割线
					vLine.setVisibility(View.VISIBLE);
				}
				layout.addView(view);
			}

		}

		/**
		 * Puts image i in slot img0, img1 or img2, so the list is expected to hold at most three
		 * URLs. A URL found in imgUrls is shown and opens the viewer; any other gets the private
		 * placeholder. Example: urls [a, b] with only a in imgUrls shows a in img0 and the
		 * placeholder in img1.
		 */
		private void fillContinueImg(LinearLayout imgLinear,
				List<String> urlList) {
			int[] ivRes = new int[] { R.id.img0, R.id.img1, R.id.img2 };
			int length = urlList.size();
			for (int i = 0; i < length; i++) {
				if (imgUrls.contains(urlList.get(i))) {// 公开图片或自己的图片
					String imgUrl = urlList.get(i);
					ImageView iv = (ImageView) imgLinear.findViewById(ivRes[i]);
					iv.setOnClickListener(mListener);
					iv.setTag(imgUrl);
					iv.setVisibility(View.VISIBLE);
					imgLinear.setVisibility(View.VISIBLE);
					WojkAndroidActivity.IMG_LOADER.display(iv, imgUrl);
				} else {// 回答的图片 私有，不能查看，作为一个默认图片显示
					ImageView iv = (ImageView) imgLinear.findViewById(ivRes[i]);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setImageResource(R.drawable.private_img);
					imgLinear.setVisibility(View.VISIBLE);
					iv.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * One listener handles the image slots, the accept button and the img_share button inside
		 * the rows; each reads the view's tag.
		 */
		View.OnClickListener mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.img0:
				case R.id.img1:
				case R.id.img2:
					// Finds the tapped URL in imgUrls, ignoring case, so the viewer opens on it.
					// If it is not found the index stays 0. Example: imgUrls [a, b, c] and a tap
					// on b opens the pager at 1.
					String url = v.getTag().toString();
					int imgIndex = 0;
					for (int i = 0, length = imgUrls.size(); i < length; i++) {
						if (imgUrls.get(i).equalsIgnoreCase(url)) {
							imgIndex = i;
							break;
						}
					}
					ImagePagerActivity.startActivity(getActivity(), imgUrls,
							imgIndex);
					break;
				case R.id.btn_accept:
					int position = (Integer) v.getTag();
					// The owner check is repeated here; the confirmation dialog runs before any
					// request is sent.
					if (isSelfQues) {
						acceptDialog(position);
					}
					break;
				case R.id.img_share:
					// Opens ReplyFragment for the tapped answer, passing its reply id, the
					// question id, the answerer's nickname, the adviser flag and the remaining
					// follow-up count.
					ThemeData reply = mListItems.get((Integer) v.getTag());
					ReplyFragment fragment = ReplyFragment.newInstance();
					fragment.setReplyInfo(reply.answerID, strQuesId, reply.answerNickName, reply.isAdviserAnswer, nLeaveNum);
					toFragment(fragment, true);
					break;
				}

			}
		};

	}

	@Override
	public void onPause() {
		super.onPause();
		// Rebinds the rows so they reflect the current isSelfQues, nQuesState and list contents.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// The share text wraps the question content currently shown in the header.
			String str = "我刚刚在掌控健康Android客户端上问了一个问题:【"
					+ tvAskContent.getText().toString()
					+ "】，很快就得到满意的答复。推荐大家使用哦！可以到各大电子市场免费下载使用。";
			AlertDialog(str);
			break;
		case R.id.btn_addphoto:
			// isShow mirrors the panel's visibility; sendAnswer resets both.
			isShow = !isShow;
			if (isShow) {// 显示
				photoView.setVisibility(View.VISIBLE);
			} else {
				// 隐藏
				photoView.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_send:
			MobclickAgent.onEvent(mContext, "606");
			// Refuses to send when the trailing run of the user's own follow-ups, counted by
			// parseAskInfo, reaches 10.
			if (count >= 10) {
				showToast("你问太快了，先休息一下等医生回复吧");
			} else {
				sendAnswer();
			}
			break;
		case R.id.add_photo:// 调用拍照
			// A fourth image is refused while three thumbnails sit in imgContent. The gallery
			// branch below uses the same check.
			if (imgContent.getChildCount() == 3) {
				showToast("最多添加三张图片");
				return;
			}
			toCaramer();
			break;
		case R.id.add_img:// 从相册提取
			if (imgContent.getChildCount() == 3) {
				showToast("最多添加三张图片");
				return;
			}
			toPhoto();
			break;
		case R.id.img0:
		case R.id.img1:
		case R.id.img2:
			// Taps on header images land here because fillImg registers this fragment as their
			// listener. The index lookup works as in the adapter's listener.
			String url = v.getTag().toString();
			int imgIndex = 0;
			for (int i = 0, length = imgUrls.size(); i < length; i++) {
				if (imgUrls.get(i).equalsIgnoreCase(url)) {
					imgIndex = i;
					break;
				}
			}
			ImagePagerActivity.startActivity(getActivity(), imgUrls, imgIndex);
			break;
		}
	}

	// 调用系统拍照
	private void toCaramer() {
		// Needs external storage. The camera writes to the fixed file head.png under strImgPath1,
		// and the parent directory is created when the file is absent. onActivityResult reads the
		// same path for request code 100, so each capture overwrites the last.
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String name = "head";
		File vFile = new File(ParamsConfig.strImgPath1 + "/" + name + ".png");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
		startActivityForResult(cameraIntent, 100);
	}

	// 调用相册
	private void toPhoto() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取?",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Opens the image picker with request code 101; onActivityResult turns the returned URI
		// into a file path.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
		galleryIntent
				.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
		startActivityForResult(galleryIntent, 101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Both branches decode the image with 600 by 600
		// bounds and start the upload. Any exception, such as a bad path, ends in the "图片选择出错"
		// toast.
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == 100) {
					Bitmap myBitmap = BitmapUtil.getBitmapFromPath(
							ParamsConfig.strImgPath1 + "/head.png", 600, 600);
					onChangePhoto(myBitmap);
				} else if (requestCode == 101) {
					Bitmap myBitmap = BitmapUtil.getBitmapFromPath(
							getAbsoluteImageFromUri(data.getData()), 600, 600);
					onChangePhoto(myBitmap);
				}
				if (resultCode == 1) {// 分享
					toFragment1(this.getActivity(),
							ShareMsgFragment.newInstance(), true);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				showToast("图片选择出错");
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	// 得到绝对路径
	private String getAbsoluteImageFromUri(Uri uri) {
		// Asks the content resolver for the file path column. The path from the URI is returned
		// when the resolver or the cursor is null. The cursor is closed in finally even when
		// getString throws.
		String[] proj = { MediaStore.Images.Media.DATA };
		if (getActivity().getContentResolver() != null) {
			Cursor cusor = getActivity().getContentResolver().query(uri, proj,
					null, null, null);
			if (cusor != null) {
				try {
					int columnIndex = cusor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cusor.moveToFirst();
					return cusor.getString(columnIndex);
				} finally {
					cusor.close();
				}
			}
		}
		return uri.getPath();
	}

	/**
	 * Keeps the bitmap in tempImg so parseImgSumit can show it once the server returns its URL.
	 * The bitmap is saved to a file under "ask" and that file is uploaded.
	 */
	private final void onChangePhoto(Bitmap bitmap) {
		tempImg = bitmap;
		String tmpUrl = KWUtil.saveMyBitmap("ask", bitmap);
		reqestImgSubmit(tmpUrl);
	}

	private Bitmap tempImg;

	/**
	 * Sends the saved file as the multipart field "file" together with platCode, under listener id
	 * 6. The progress dialog opened here is closed by onSussece or onFialed.
	 */
	private void reqestImgSubmit(String imgPath) {
		showProDialog(getString(R.string.upload_pic));
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				"http://upload.example:8080/fileuploader/uploader.do");
		http.setUploadFileForKey("file", imgPath);
		http.setPostValueForKey("platCode", "198");
		http.setOnHttpListener(6, this);
		http.startAsynchronous();

	}

	/**
	 * This endpoint reports success with result code 0, while the other responses here use 1. The
	 * URL is the "key" field of the first body element. An empty array or a failed parse shows the
	 * retry toast.
	 */
	private void parseImgSumit(byte[] b, boolean isFromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			if (packet.getResultCode() == 0) {// 上传成功
				JSONArray mJsonArray = packet.getJSONArray("body");
				if (mJsonArray.length() > 0) {
					String url = mJsonArray.getJSONObject(0).getString("key");
					showChangePhoto(tempImg, url);
					Log.i("URL", "AdvDetail=" + url);
				} else {
					showToast("上传图片失败，请重试");
				}
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			showToast("上传图片失败，请重试");
		}
	}

	// 添加已上传图片的缩略图
	private final void showChangePhoto(Bitmap bitmap, final String url) {
		final View view = View.inflate(getApplicationContext(),
				R.layout.layout_img, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_photo_1);
		View btnClose = view.findViewById(R.id.btn_close_img_1);
		view.setTag(url);
		imgView.setImageBitmap(bitmap);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imgContent.removeView(view);
				int i = imgContent.getChildCount();
			}
		});
		int w = Util.dip2px(getApplicationContext(), 75);
		imgContent.addView(view, w, w);
		int i = imgContent.getChildCount();
	}

	private void parseAskInfo(byte[] b, boolean fromCaChe) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// On result code 1 this rebuilds all question state. Any other code goes to the shared
			// error handler, but the list refresh at the end runs in both cases.
			if (packet.getResultCode() == 1) {// 返回成功
				count = 0;
				imgUrls.clear();
				// optInt gives 0 when nLeaveNum is missing, which hides the send bar and makes
				// sendAnswer refuse.
				nLeaveNum = packet.getJSONObject("body").optInt("nLeaveNum");
				JSONObject jsonObjs = packet.getJSONObject("body")
						.getJSONObject("question");
				strAskContent = jsonObjs.optString("questionInfo");
				String strAskName = jsonObjs.optString("nickName"), strAskTime = jsonObjs
						.optString("askTime"), strReplyNum = jsonObjs
						.optString("replyNum");
				String askerPhotoUrl = jsonObjs.optString("photoUrl");
				nQuesState = jsonObjs.optInt("questionState");
				strAskUid = jsonObjs.optString("askUid").trim();
				// isSelfQues must be set before fillImg runs, because it decides whether private
				// question images are shown.
				if (ParamsConfig.IS_LOGIN) {
					isSelfQues = strAskUid.equals(UserMrg.getSessionId(
							getApplicationContext()).trim());
				} else {
					isSelfQues = false;
				}
				// The send bar is shown only for the asker with follow-ups left. Later steps can
				// only hide it: when there are no answers or an answer is accepted. Example: own
				// question, nLeaveNum 3, two answers with the second accepted, so the bar ends up
				// hidden.
				if (isSelfQues) {
					bottomView.setVisibility(View.VISIBLE);
					if (nLeaveNum == 0) {
						bottomView.setVisibility(View.GONE);
					} else {
						bottomView.setVisibility(View.VISIBLE);
					}
				} else {
					bottomView.setVisibility(View.GONE);
				}
				vQuestionTop.setVisibility(View.VISIBLE);
				WojkAndroidActivity.IMG_LOADER.display(imgAskPhoto, askerPhotoUrl);

				tvAskContent.setText(strAskContent);
				tvAskName.setText(strAskName);
				// The header line is the reply count, "个回答", three spaces, then the ask time.
				tvAskTime.setText(strReplyNum + "个回答" + "   " + strAskTime);

				// imgUrls was cleared above, so question images come first in it and follow-up
				// attachments are appended after them.
				fillImg(packet);

				JSONArray jsonThemeArray = packet.getJSONObject("body")
						.getJSONArray("answers");

				if (jsonThemeArray.length() == 0) {
					bottomView.setVisibility(View.GONE);
				}
				mListItems.clear();
				for (int i = 0; i < jsonThemeArray.length(); i++) {
					ThemeData themeData = new ThemeData();
					JSONObject obj = jsonThemeArray.getJSONObject(i);
					themeData.answerUserPhotoUrl = obj.optString("photoUrl");
					themeData.isAccept = obj.optString("isAccept");
					if (themeData.isAccept.equals("1")) {// 如果已采纳，隐藏回答区域
						bottomView.setVisibility(View.GONE);
					}
					themeData.isAdviserAnswer = obj
							.optString("isAdviserAnswer");
					themeData.answerContents = obj.optString("ansContent");
					themeData.answerTime = obj.optString("ansTime");
					themeData.answerFrom = obj.optString("origin");
					themeData.answerID = obj.optString("replyId");
					themeData.answerNickName = obj.optString("answerNickName");
					themeData.ansUserId = obj.optString("userId");
					themeData.mContinueListItems = new ArrayList<ContinueList>();
					// getJSONArray throws when continueList is missing, and the outer catch then
					// ends the parse before the list refresh.
					JSONArray itemArray = obj.getJSONArray("continueList");
					// count, reset above, is counted for the first answer only, so after the loop it
					// holds the length of the current user's trailing run of follow-ups under the
					// first answer, where sendAnswer posts them. The send button refuses at 10 or more.
					for (int j = 0; j < itemArray.length(); j++) {
						JSONObject itemObj = itemArray.getJSONObject(j);
						ContinueList item = new ContinueList();
						item.ansContent = itemObj.optString("ansContent");
						item.ansTime = itemObj.optString("ansTime");
						item.ansFrom = itemObj.optString("ansFrom");
						item.nickName = itemObj.optString("nickName");
						item.userId = itemObj.optString("userId");
						item.photoUrl = itemObj.optString("photoUrl");
						item.quesType = itemObj.optString("quesType");

						JSONArray imgArray = itemObj.optJSONArray("attachList");
						item.mImgListItems = new ArrayList<String>();
						int len = imgArray.length();
						if (len != 0) {
							// This local shadows the field: it is true when this follow-up's
							// author is the current user, which makes their own private
							// attachments viewable.
							boolean isSelfQues = item.userId.equals(UserMrg
									.getSessionId(getApplicationContext())
									.trim());
							for (int k = 0; k < len; k++) {
								JSONObject objImg = imgArray.getJSONObject(k);
								String url = objImg.optString("attUrl");
								// isPrivate is stored per follow-up, not per image, so it ends up
								// holding the flag of the last attachment. fillContinueImg decides
								// per image by checking imgUrls instead.
								item.isPrivate = objImg.optString("isPrivate");
								if (item.isPrivate.equals("0") || isSelfQues) {// 公开图片或自己的图片
									imgUrls.add(url);
								}
								item.mImgListItems.add(url);
							}
						}
						// 统计当前用户连续追问的次数
						if (i == 0) {
							if (item.userId.equals(UserMrg.getSessionId(mContext))) {
								count = count + 1;
							} else {
								count = 0;
							}
						}
						System.out.println("count:" + count);
						themeData.mContinueListItems.add(item);
					}
					mListItems.addLast(themeData);
				}
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
			// Runs after both success and error codes, so the list always redraws from mListItems.
			mAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills at most three header slots in order. A public image, or any image on the asker's own
	 * question, is shown and clickable. An image marked "1" that is not one's own gets the
	 * placeholder, and any other flag value leaves its slot untouched.
	 */
	private void fillImg(PrivanoPacket packet) {
		int[] ivRes = new int[] { R.id.img0, R.id.img1, R.id.img2 };
		try {
			JSONArray imgArray = packet.getJSONObject("body").optJSONArray(
					"imgList");
			int len = imgArray.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					JSONObject obj = imgArray.getJSONObject(i);
					String url = obj.optString("attUrl");
					String isPrivate = obj.optString("isPrivate");
					if (isPrivate.equals("0") || isSelfQues) {// 公开图片或自己的问题
						imgUrls.add(url);
						ImageView iv = (ImageView) imgLayout.findViewById(ivRes[i]);
						imgLayout.setVisibility(View.VISIBLE);
						// The click goes to the fragment's own onClick, in its img0 to img2 case.
						iv.setOnClickListener(this);
						iv.setTag(url);
						iv.setVisibility(View.VISIBLE);
						WojkAndroidActivity.IMG_LOADER.display(iv, url);

					} else if (isPrivate.equals("1")) {//显示一个私有图片
						ImageView iv = (ImageView) imgLayout.findViewById(ivRes[i]);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						iv.setImageResource(R.drawable.private_img);
						imgLayout.setVisibility(View.VISIBLE);
						iv.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Holds one answer, each field copied as the raw JSON string. The flags use "1" for true.
	 */
	class ThemeData {
		String answerUserPhotoUrl;
		String answerID;
		String answerNickName;
		String answerContents;
		String isAccept;
		String isAdviserAnswer;
		String answerTime;
		String answerFrom;
		String ansUserId;
		ArrayList<ContinueList> mContinueListItems;
	}

	/**
	 * Holds one follow-up message under an answer. mImgListItems keeps every attachment URL,
	 * including ones the user may not open.
	 */
	class ContinueList {
		String nickName;
		String ansContent;
		String ansTime;
		String ansFrom;
		String quesType;
		String photoUrl;
		String userId;
		ArrayList<String> mImgListItems;
		String isPrivate;
	}

	class QuestionAdd {
		String insDate;
		String qId;
		String quesAddInfo;
	}

	/**
	 * Sends the detail request under listener id 1. It runs from init and as the refresh after a
	 * send, an accept or a question addition.
	 */
	private void requestQestionInfo() {
		showProDialog("加载问题中...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.ADV_LIST_DETAIL);
		http.setPostValueForKey("questionId", strQuesId);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void submitQuestionAdd() {

	}

	private void requestReply() {
		// Posts the question id and strAnsContent as the answer text, under listener id 2.
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.ADV_LIST_REPLY);
		http.setPostValueForKey("questionId", strQuesId);
		http.setPostValueForKey("answerContents", strAnsContent);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	private void parseQuestion(byte[] b, boolean isFromCache) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// On success the counter resets, the question reloads, and the input and thumbnails
			// are cleared, so the next follow-up starts empty.
			if (packet.getResultCode() == 1) {// 追问成功，刷新
				count = 0;
				showToast("提交成功");
				requestQestionInfo();

				replyContent.setText("");
				imgContent.removeAllViews();
			} else {
				showToast(packet.getResultMsg());
			}
		} catch (Exception ex) {
		}
	}

	private void parseAskQuestionAdd(byte[] b, boolean fromCaChe) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// On success only the question reload follows; the response body is not read.
			if (packet.getResultCode() == 1) {// 返回成功
				requestQestionInfo();
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void parseAnswerAccept(byte[] b) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// On success the server message is shown, the event is logged, and the question
			// reloads, which brings in the new accept flags.
			if (packet.getResultCode() == 1) {// 返回成功
				showToast(packet.getResultMsg());
				MobclickAgent.onEvent(mContext, "207-AnswerAccept");
				requestQestionInfo();
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void parseAskInfoForResh(byte[] b, boolean fromCaChe) {
		try {
			PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
			// Rechecks the question state just before answering. State 2 means closed and stops
			// with a toast; any other state goes on to requestReply.
			if (packet.getResultCode() == 1) {// 返回成功
				nQuesState = packet.getJSONObject("body")
						.getJSONObject("question").optInt("questionState");
				if (nQuesState == 2) {// 发表回答时，判断问题是否关闭2-关闭
					showToast("问题已关闭，无法回答！");
				} else {
					requestReply();
				}
			} else {
				PrivanoHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Swaps the fragment into frame_center under the tag "frag", optionally on the back stack.
	 * commitAllowingStateLoss avoids the exception a commit throws after the state is saved, and
	 * executePendingTransactions applies the swap at once.
	 */
	private void toFragment1(FragmentActivity activity, Fragment frag,
			boolean canBack) {
		System.gc();
		try {
			FragmentManager mrg = activity.getSupportFragmentManager();
			FragmentTransaction mTran = mrg.beginTransaction();
			mTran.replace(R.id.frame_center, frag, "frag");
			if (canBack) {
				mTran.addToBackStack(null);
			}
			mTran.commitAllowingStateLoss();
			mrg.executePendingTransactions();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		cancelProDialog();
		switch (what) {
		case 6:
			parseImgSumit(b, fromCache);
			break;
		case 7:
			parseQuestion(b, fromCache);
			break;
		case 1:
			parseAskInfo(b, fromCache);
			break;
		case 3:
			parseAskQuestionAdd(b, fromCache);
			break;
		case 4:
			parseAnswerAccept(b);
			break;
		case 5:
			parseAskInfoForResh(b, fromCache);
			break;

		}

	}

	@Override
	public void onFialed(int what, int errorCode) {
		cancelProDialog();
		// Any failure only closes the dialog and hands the error code to the shared handler; no
		// retry is made.
		PrivanoHttpErrorControl.parseError(this.getActivity(), errorCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header and footer clicks report id -1 through the wrapping header adapter. They clear
		// the highlight and post the scroll message, which does nothing while the index is -1.
		if (id < 0) {// 表示点击的Footer或header区
			nListMenuShowIndex = -1;
			mAdapter.notifyDataSetChanged();
			mHandler.sendEmptyMessageDelayed(1, 100);
		} else {
			mAdapter.choiceItem(position - 1);// 因为添加了一个Header 所以position一般要减去1
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * Message 1 scrolls to the highlighted row plus one for the header. The 100 ms delay lets the
	 * list lay out again after notifyDataSetChanged.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (nListMenuShowIndex != -1)
					lvQuesList.smoothScrollToPosition(nListMenuShowIndex + 1);
				break;
			}
		}

	};

	/**
	 * Posts the question id and the answer id at that position, under listener id 4.
	 */
	private void toAccept(int position) {
		showProDialog("采纳问题中...");
		PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
				UrlMrg.ASK_ANSWER_ACCEPT);
		http.setPostValueForKey("questionId", strQuesId);
		http.setPostValueForKey("answerId", mListItems.get(position).answerID);
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}

	private void acceptDialog(final int position) {
		// Asks for confirmation first, because accepting ends the question. Cancel passes no
		// listener and only closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("采纳后本问题将结束问答，是否确认采纳？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				toAccept(position);
				return;
			}
		});

		builder.setNegativeButton("取消", null);

		builder.create().show();
	}

	private boolean isShow = false;

	private TextWatcher textListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty input greys the send button and disables it; any text restores its style and
			// enables it.
			if (replyContent.getText().toString().equals("")) {

				send.setBackgroundResource(R.drawable.send_normal1);
				send.setTextColor(Color.parseColor("#999999"));
				send.setEnabled(false);
			} else {
				send.setBackgroundResource(R.drawable.send);
				send.setTextColor(Color.WHITE);
				send.setEnabled(true);
			}
		}
	};

	private void sendAnswer() {
		// This reads element 0 before any check, so at least one answer must exist; parseAskInfo
		// hides the send bar when the answer list is empty. Each follow-up is sent under that
		// first answer.
		final ThemeData data = mListItems.get(0);
		// Checks run in order: no follow-ups left, then empty text, then fewer than two
		// characters. Example: the input "a" passes the first two and shows the 2 to 500 character
		// message.
		if (nLeaveNum == 0) {
			showToast("您追问次数还剩" + nLeaveNum + "次！");
		} else if (replyContent.getText().toString().length() < 1) {
			showToast("请输入回复内容");

		} else if (replyContent.getText().toString().length() < 2) {
			showToast("请输入2-500字符，包含汉字、字母、数字、符号");

		} else {
			// Closing the photo panel resets isShow too, so the next toggle opens it again.
			photoView.setVisibility(View.GONE);
			isShow = false;
			showProDialog("提交回复中...");
			PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
					UrlMrg.ADV_LIST_ANS_DOC);
			http.setPostValueForKey("questionId", strQuesId);
			http.setPostValueForKey("replayId", data.answerID);
			http.setPostValueForKey("imgParam", getImgParams());
			http.setPostValueForKey("answerContents", replyContent.getText()
					.toString());

			http.setOnHttpListener(7, this);
			http.startAsynchronous();
		}
	}

	/**
	 * Returns "" when there are no thumbnails. Otherwise it returns a JSON array with one object
	 * per thumbnail: the URL from its tag, isPrivate "0", and foreign_id set to the first answer's
	 * id. If an entry fails, the loop stops and the entries built so far are returned.
	 */
	private String getImgParams() {
		int len = imgContent.getChildCount();
		if (len == 0) {
			return "";
		} else {
			JSONArray array = new JSONArray();
			for (int i = 0; i < len; i++) {
				try {
					String url = imgContent.getChildAt(i).getTag().toString();
					org.json.JSONObject obj = new org.json.JSONObject();
					obj.put("attUrl", url);// 返回的上传图片的地址链接
					obj.put("isPrivate", "0");// 是否公开，0，公开；1，私有
					obj.put("foreign_id", mListItems.get(0).answerID);// 图片归属的记录id号
					array.put(obj);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
			return array.toString();
		}
	}

	private void showShare(String platform, String msg) {
		// Builds a share request with the text, the optional target platform and a local icon
		// image. setSilent(false) shows the editor before sending, and the results come back
		// through this fragment's platform callbacks.
		OnekeyShare oks = new OnekeyShare();
		oks.setText(msg);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setImagePath(ParamsConfig.strWeiboLocalIcon);

		oks.setSilent(false);
		oks.setCallback(this);
		oks.show(this.getContext());
	}

	/**
	 * Offers two items: index 0 shares the message to the Tencent Weibo platform, and index 1
	 * closes the dialog.
	 */
	public void AlertDialog(final String msg) {
		final CharSequence[] items = { "腾讯", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle("分享")
				.setIcon(R.drawable.share_icon)
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								long l = System.currentTimeMillis() / 1000;
								if (item == 0)
									showShare(TencentWeibo.NAME, msg);
								else if (item == 1)
									dialog.dismiss();

							}
						}).create();
		dlg.show();
	}

	/**
	 * The share callbacks only post messages here, so the toasts are shown on the handler's
	 * thread. SHARE_CANCEL has no case and shows nothing.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_SUCCESS: {
				String success_text = getResources().getString(
						R.string.share_success);
				showToast(success_text);
				break;
			}
			case SHARE_FAIL: {
				String failtext = getResources().getString(R.string.share_failed);
				showToast(failtext);

				break;
			}

			}
		}
	};

	@Override
	public void onCancel(Platform platform, int action) {
		Log.i("ShareCallBack", "cancel");
		Message m = mhandler.obtainMessage();
		m.what = SHARE_CANCEL;
		mhandler.sendMessage(m);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Log.i("ShareCallBack", "complete");
		Message m = mhandler.obtainMessage();
		m.what = SHARE_SUCCESS;
		mhandler.sendMessage(m);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.i("ShareCallBack", "error");
		Message msg = mhandler.obtainMessage();
		msg.what = SHARE_FAIL;
		// The failing action and the throwable ride along in the message; the handler only uses
		// what.
		msg.arg1 = action;
		msg.obj = t;
		mhandler.sendMessage(msg);
	}

}
