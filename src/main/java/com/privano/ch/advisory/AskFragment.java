/*
 * Screen where the user writes a question, attaches up to three photos, and submits it. On
 * creation it asks the server for the free-question count (code 1). If none remain, it chains to a
 * package lookup (code 4) and then a package usage lookup (code 5), which decide whether the user
 * holds the HEALTHBUTLER package and how many uses are left. Photos from the camera or gallery
 * come back through onActivityResult and are scaled, saved and uploaded (code 2); the returned key
 * becomes the tag of a thumbnail view, and those tags are read back into the image JSON at submit
 * time (code 3). Every network reply reaches onSussece, which dispatches on the integer passed to
 * setOnHttpListener, and a successful submit sends a decrement request (code 6) and moves to the
 * user's question list.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.more.VipCheckFragment;
import com.privano.ch.person.MyAskFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 免费提问的一个页面
 */
public class AskFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Sent as isPrivate for every attached image in getImgParams; onCheckedChanged sets it from
     * the visibility radio group, and it stays 0 until the user picks an option.
     */
    private int typeImgLimit = 0; // 0 所有人可见 1 只有问医生可见
    private View btnAddImg; // 添加图片
    private RadioButton radioDoc;
    private ImageView radio_doc_mean;
    private LinearLayout layoutImgContent; // 图片加载布局
    private View btnSumit;
    private View tjCancel;
    private RadioGroup radioMethod;
    private View tvImgLimit;
    private RadioGroup radioImgLimit;
    /**
     * Consultation type sent with the question; it starts at -2, and requestQuestionSubmit sets it
     * to 1 only when free questions remain, so on the package path it keeps whatever value it
     * already had.
     */
    private int typeMethod = -2;
    /**
     * Holds the latest scaled bitmap between the upload request and its reply, so parseImgSumit
     * can show the same picture beside the returned key; a second pick before the first reply
     * replaces it.
     */
    private Bitmap tempImg; // 用于每次请求图片的缓存

    /**
     * 问题文字
     */
    private EditText edtContent = null;
    /**
     * 文字提示
     */
    private TextView askQuestionContentButton;

    private int isAdviser = 0;

    /**
     * 标题
     */
    private String strAskTitle;

    // 最大字数限制
    final int MAX_LENGTH = 500;
    /**
     * Set to true in parseVIPNum when any returned package has the code HEALTHBUTLER, and read
     * when choosing the dialog in onClick and the route in requestQuestionSubmit.
     */
    private boolean isVIP = false;
    /**
     * Both are taken from the first entry of the package array in parseVIPNum and passed unchanged
     * to requestAskNum.
     */
    private String packCode, insertDt;

    /**
     * 套餐总次数
     */
    private String totalNum;

    /**
     * 服务个数
     */

    private String serverNum;

    /**
     * 服务Code
     */

    private String serverCode;

    /**
     * Remaining free questions from the useCount field; it is 0 by default, so until the first
     * reply arrives requestQuestionSubmit treats the user as having none.
     */
    private int freeNum;

    /**
     * 初始化创建fragment的方式
     *
     * @return AskFragment
     */
    public static AskFragment newInstance() {

        // No arguments are stored; all state is loaded from the server once the view is built in
        // init.
        return new AskFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_ask, container, false);
        // init looks up views in the layout inflated just above and starts the first request, so
        // it must run after mRoot is set.
        init();
        return mRoot;
    }

    /**
     * 初始化显示
     */
    private void init() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title);
        setTitle("图文咨询", bar);
        // The left button reports to this fragment's onClick as btn_top_left, which routes to
        // onBackPress.
        bar.setLeftButtonText("返回", this);

        edtContent = (EditText) findViewById(R.id.askQuestionContentEdit);
        askQuestionContentButton = (TextView) findViewById(R.id.askQuestionContentButton1);
        // 对问题的描述监听
        edtContent.addTextChangedListener(textListener);
        // 提交和取消的控件监听
        btnSumit = findViewById(R.id.btn_submit);
        btnSumit.setOnClickListener(this);
        tjCancel = findViewById(R.id.tjCancel);
        tjCancel.setOnClickListener(this);
        // 图片限制（所有人可见或者只有问医生可见）
        tvImgLimit = findViewById(R.id.tv_limit);
        radioImgLimit = (RadioGroup) findViewById(R.id.radio_img_limit);
        // 提问方式
        radioMethod = (RadioGroup) findViewById(R.id.radio_method);
        // 提问增加   说明
        radioDoc = (RadioButton) findViewById(R.id.radio_doc);
        radio_doc_mean = (ImageView) findViewById(R.id.radio_doc_mean);
        // The doctor option starts checked; clicking it later opens the package screen through
        // onClick rather than switching any mode.
        radioDoc.setChecked(true);
        // 监听
        radioDoc.setOnClickListener(this);
        radio_doc_mean.setOnClickListener(this);
        // Both groups share onCheckedChanged, which reacts only to the two visibility ids, so
        // choices made in radioMethod change no state.
        radioImgLimit.setOnCheckedChangeListener(this);
        radioMethod.setOnCheckedChangeListener(this);

        btnAddImg = findViewById(R.id.btn_add_img);
        // Hidden by showChangePhoto once three thumbnails exist and shown again when one is
        // closed.
        btnAddImg.setOnClickListener(this);
        layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);

        //请求免费问题个数
        requestFreeNum();
        // 设置 0/500 的格式
        comulicationText();
    }


    /**
     * 字计数监听
     */
    private TextWatcher textListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Recounts after every change, including pastes and deletions, so the counter never lags
        // the text.
        @Override
        public void afterTextChanged(Editable s) {
            // 更新字数
            comulicationText();
        }
    };

    /**
     * 字计数
     */
    private void comulicationText() {
        // Counts the untrimmed text in UTF-16 units, so "ab " shows 3/500, while
        // requestQuestionSubmit validates the trimmed length.
        int len = edtContent.getText().toString().length();
        // Html.fromHtml renders the current count in orange ahead of the plain limit.
        askQuestionContentButton.setText(Html.fromHtml(String.format("<font color='#f07c01'>%d</font>/%d", len, MAX_LENGTH)));
    }

    /**
     * 弹出选择拍照的提示
     */
    private void toAddPhoto() {
        String[] items = new String[]{"手机拍照", "从相册上传", "取消"};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items; index 2, the cancel entry, matches no case, so
                // the dialog simply closes.
                switch (which) {
                    case 0:// 手机拍照
                        toCaramer();
                        break;
                    case 1:// 从相册上传
                        toPhoto();
                        break;
                }
            }
        };

        AlertDialog.Builder buidler = new AlertDialog.Builder(this.getActivity());
        buidler.setItems(items, listener).setTitle("选择方式").create().show();
    }


    /**
     * 获取绝对路径
     *
     * @param uri
     * @return
     */
    private String getAbsoluteImageFromUri(Uri uri) {
        // Asks the content resolver for the file path column of a gallery URI.
        String[] proj = {MediaStore.Images.Media.DATA};

        if (this.getActivity().getContentResolver() != null) {
            Cursor cusor = this.getActivity().getContentResolver().query(uri, proj, null, null, null);
            if (cusor != null) {
                try {
                    // The cursor is closed in the finally block even when getColumnIndexOrThrow
                    // throws.
                    int column_index = cusor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cusor.moveToFirst();
                    return cusor.getString(column_index);
                } finally {
                    cusor.close();
                }
            }
        }
        // Reached when the resolver or cursor is null; for a file URI the path part is already the
        // file system path.
        return uri.getPath();

    }

    /**
     * 显示已上传的图片
     *
     * @param bitmap
     */
    private final void showChangePhoto(Bitmap bitmap, String url) {
        View view = View.inflate(getApplicationContext(), R.layout.layout_img, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.img_photo_1);
        View btnClose = view.findViewById(R.id.btn_close_img_1);
        // The tag carries the uploaded key, which getImgParams reads back in child order at submit
        // time.
        view.setTag(url);
        imgView.setImageBitmap(bitmap);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a thumbnail brings back the add button, because the count is now below
                // three.
                layoutImgContent.removeView(view);
                btnAddImg.setVisibility(View.VISIBLE);
                // When the last image goes, the visibility controls are hidden again and radioDoc
                // is unchecked.
                if (layoutImgContent.getChildCount() == 0) {
                    radioImgLimit.setVisibility(View.GONE);
                    tvImgLimit.setVisibility(View.GONE);
                    radioDoc.setChecked(false);
                }
            }
        });
        int w = Util.dip2px(getApplicationContext(), 100);
        layoutImgContent.addView(view, w, w);
        // For example, after the third successful upload the child count is 3 and the add button
        // hides, capping attachments at three.
        if (layoutImgContent.getChildCount() >= 3) {
            btnAddImg.setVisibility(View.GONE);
        }
        // The visibility choice only matters when images exist, so its controls appear with the
        // first thumbnail.
        radioImgLimit.setVisibility(View.VISIBLE);
        tvImgLimit.setVisibility(View.VISIBLE);
    }

    /**
     * 打开相机拍照
     */
    private void toCaramer() {
        if (!Util.SDCardExists()) {
            Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!", Toast.LENGTH_SHORT).show();
        } else {
            // The camera writes to a fixed head.png, and the result handler reads the same path,
            // so both must agree; each new capture overwrites the previous file.
            File vFile = new File(ParamsConfig.strImgPath1 + "/head.png");
            if (!vFile.exists()) {
                File vDirPath = vFile.getParentFile();
                // Creates the parent directory so the camera app has somewhere to write its
                // output.
                vDirPath.mkdirs();
            }
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE"); // 照相
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
            // Request code 0 is matched in onActivityResult as the camera branch.
            startActivityForResult(cameraIntent, 0);
        }
    }

    /**
     * 打开相册
     */
    private void toPhoto() {
        if (!Util.SDCardExists()) {
            Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取?", Toast.LENGTH_SHORT).show();
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 1 is matched in onActivityResult as the gallery branch.
            startActivityForResult(galleryIntent, 1);
        }
    }

    /**
     * 图片改变
     *
     * @param bitmap
     */
    private final void onChangePhoto(Bitmap bitmap) {
        // The bitmap is stored before the upload starts because the reply handler needs it to
        // build the thumbnail.
        tempImg = bitmap;
        // Saves the bitmap under the name "ask" and uploads the path that saveMyBitmap returns.
        String tmpUrl = KWUtil.saveMyBitmap("ask", bitmap);
        reqestImgSubmit(tmpUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip both branches and the super call entirely.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) // 拍照
            {
                try {
                    // The captured file is read back with 600 by 600 bounds passed to BitmapUtil
                    // before uploading.
                    Bitmap myBitmap = BitmapUtil.getBitmapFromPath(ParamsConfig.strImgPath1 + "/head.png", 600, 600);
                    onChangePhoto(myBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "图片选择出错", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) // 相册
            {
                try {
                    // Any exception here, including a null data intent, is caught and shown as a
                    // selection error toast.
                    Bitmap myBitmap = BitmapUtil.getBitmapFromPath(getAbsoluteImageFromUri(data.getData()), 600, 600);
                    onChangePhoto(myBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "图片选择出错", Toast.LENGTH_SHORT).show();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        // The progress dialog is cancelled for every reply, including chained lookups that never
        // showed one.
        cancelProDialog();
        // Codes: 1 free count, 2 image upload, 3 question submit, 4 package list, 5 package usage,
        // 6 decrement.
        switch (what) {
            case 1: {
                parseFreeNum(b);
            }
            break;
            case 2: {
                parseImgSumit(b);
            }
            break;
            case 3: {
                parseQuestionSubmit(b);
            }
            break;
            case 4: {
                parseVIPNum(b);
            }
            break;
            case 5: {
                parsePicNum(b);
            }
            break;
            case 6: {
                parseQuesMinus(b);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 获取哪个按钮剩余几次免费提问或者收费提问
     */
    private void requestFreeNum() {
        // The dialog shown here is closed in onSussece or onFialed, whichever arrives.
        showProDialog("正在请求数据,请稍候...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ADV_ASK);
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    /**
     * 减一
     */
    private void requestMinus() {
        // Uses the serverCode read in parsePicNum; the reply is parsed in parseQuesMinus but
        // changes nothing on screen.
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.SET_PACKAGE_MINUS);
        http.setPostValueForKey("mobile", UserMrg.getLoginName(getApplicationContext()));
        http.setPostValueForKey("serverCode", serverCode);
        http.setOnHttpListener(6, this);
        http.startAsynchronous();
    }

    @Override
    public void onFialed(int what, int errorCode) {
        // Any failed request only shows a toast; chained lookups stop, so radioDoc keeps its
        // current label.
        cancelProDialog();
        showToast("网络请求失败，请重试");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit: // 提交问题
                requestQuestionSubmit();
                break;
            case R.id.btn_top_left: // 返回键
                onBackPress();
                break;
            case R.id.btn_add_img:
                toAddPhoto();
                break;

            case R.id.radio_doc_mean: //说明按钮
                // Package holders get an information dialog, while everyone else gets one that
                // offers to open the package screen.
                if (isVIP) {
                    showKnowDialog(getString(R.string.ask_doctor), getString(R.string.isvip_message));
                } else {
                    showMeanDialog(getString(R.string.ask_doctor), getString(R.string.novip_message));
                }
                break;
            case R.id.btn_top_right:
                toFragment(DoctorFragment.newInstance(), true);
                break;
            case R.id.radio_doc: // 咨询方式
                // Clicking the doctor option opens the package list instead of only toggling the
                // button.
                toFragment(AdvisoryPackageFragment.newsInstance(), true);
                break;
            default:
                break;
        }
    }

    // 请求提问数量
    private void requestAskNum(String packCode, String insertDt) {
        // Reply code 5 goes to parsePicNum, which fills totalNum, serverNum and serverCode.
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.GET_PACKAGE_INFO);
        http.setPostValueForKey("mobile", UserMrg.getLoginName(mContext));
        http.setPostValueForKey("type", "1");
        http.setPostValueForKey("packageCode", packCode);
        http.setPostValueForKey("insdate", insertDt);
        http.setOnHttpListener(5, this);
        http.startAsynchronous();
    }

    // 低余额提示
    private void toVIPDialog_new() {
        // The dialog appears only when serverNum is exactly zero; any other count returns without
        // showing anything.
        if (Integer.valueOf(serverNum) == 0) {
            CustomDialog.Builder toVip = new CustomDialog.Builder(getActivity());
            toVip.setTitle(R.string.warm_hint);
            toVip.setMessage("您的咨询次数已经用完");
            toVip.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            toVip.create().show();
        }
    }

    /**
     * Shown when there are no free questions and no package; its positive button opens
     * VipCheckFragment.
     */
    private void toNotVIPDialog_new() {
        CustomDialog.Builder notVip = new CustomDialog.Builder(getActivity());
        notVip.setTitle(R.string.warm_hint);
        notVip.setMessage(R.string.hint_message);

        notVip.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        notVip.setPositiveButton(getString(R.string.btn_getpackage), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                toFragment(VipCheckFragment.newInstance(), true);

            }
        });
        notVip.create().show();
    }

    /**
     * 获取图片参数
     *
     * @return
     */
    private String getImgParams() {
        // Gathers the tags of all thumbnails; with none attached, the method returns an empty
        // string.
        int len = layoutImgContent.getChildCount();
        if (len != 0) {
            JSONArray array = new JSONArray();

            String url;
            for (int i = 0; i < len; i++) {
                try {
                    // For example, two images with keys k1 and k2 and typeImgLimit 1 give
                    // [{"attUrl":"k1","isPrivate":1},{"attUrl":"k2","isPrivate":1}].
                    url = layoutImgContent.getChildAt(i).getTag().toString();
                    JSONObject obj = new JSONObject();
                    obj.put("attUrl", url);
                    obj.put("isPrivate", typeImgLimit);
                    array.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On the first failing child the loop stops and the entries built so far are
                    // still returned.
                    break;
                }
            }
            return array.toString();
        }
        return "";
    }

    /**
     * 图片提交
     */
    private void reqestImgSubmit(String imgPath) {
        showProDialog(getString(R.string.upload_pic));
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), "http://img.upload.example:8080/fileuploader/uploader.do");
        // The saved file is uploaded under the key "file"; the reply arrives as code 2 in
        // parseImgSumit.
        http.setUploadFileForKey("file", imgPath);
        http.setPostValueForKey("platCode", "198");
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    /**
     * 查询vip
     */
    private void requestVipNum() {
        // Reply code 4 goes to parseVIPNum, which may chain into requestAskNum.
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.GET_PACKAGE_FIRST);
        http.setPostValueForKey("mobile", UserMrg.getLoginName(mContext));
        http.setOnHttpListener(4, this);
        http.startAsynchronous();
    }

    /**
     * 问题提交,请求网络
     */
    private void requestQuestionSubmit() {
        // Validation uses trimmed text, so "  a " becomes "a" with length 1 and gets the length
        // message.
        String strContent = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(strContent)) {
            showToast("请输入您要咨询的问题");
        } else if (strContent.length() < 2) {
            showToast("请输入2-" + MAX_LENGTH + "字符，包含汉字、字母、数字、符号");
        } else {
            //减个数，发表问题。
            if (freeNum > 0) {
                typeMethod = 1;
            } else if (isVIP && Integer.valueOf(serverNum) > 0) {
                toVIPDialog_new();
            } else if (isVIP && Integer.valueOf(serverNum) == 0) {
                toVIPDialog_new();
                return;
            } else {
                toNotVIPDialog_new();
                return;
            }

            //提交问题标题范围0--23
            if (strContent.length() > 25) {
                strAskTitle = strContent.substring(0, 24);
            } else {
                strAskTitle = strContent;
            }


            //提交问题
            showProDialog("提交问题中，请稍后...");
            PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ADV_ASK_SUBMIT);
            // isAdviser is always sent as the literal "1".
            http.setPostValueForKey("isAdviser", "1");
            http.setPostValueForKey("imgParam", getImgParams());
            http.setPostValueForKey("questionContents", strContent);
            http.setPostValueForKey("consultationType", typeMethod + "");
            http.setPostValueForKey("questionTitle", strAskTitle);
            http.setOnHttpListener(3, this);
            http.startAsynchronous();

        }
    }

    // 解析免费提问数量  即限制提问次数
    private void parseFreeNum(byte[] b) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            // This endpoint signals success with result code 1.
            if (packet.getResultCode() == 1) {
                JSONObject jso_free = packet.getJSONObject("body");
                Log.i("", "free==" + jso_free.toString());
                freeNum = jso_free.optInt("useCount");
                if (freeNum > 0) {
                    // The label shows the count; the VIP lookup is skipped while free questions
                    // remain.
                    radioDoc.setText(String.format("向医生提问（剩余%s个免费询问号，1次/天/人）", freeNum));
                } else {
                    //请求vip
                    requestVipNum();
                }
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析vip数量
    private void parseVIPNum(byte[] b) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            // The package endpoint signals success with 10002; every entry of body is checked for
            // the HEALTHBUTLER code.
            if (packet.getResultCode() == 10002) {
                JSONArray mJArray = packet.getJSONArray("body");
                if (!mJArray.isNull(0)) {
                    JSONObject jso = mJArray.getJSONObject(0);
                    //循环套餐
                    for (int i = 0; i < mJArray.length(); i++) {
                        if (mJArray.getJSONObject(i).optString("packageCode").equals("HEALTHBUTLER")) {
                            isVIP = true;
                        }
                    }

                    packCode = jso.getString("packageCode");
                    insertDt = jso.getString("insertDt");

                } else {
                    isVIP = false;
                }
            }

            // Runs even when the result code is not 10002, in which case it acts on the isVIP
            // value left from earlier.
            if (isVIP) {
                requestAskNum(packCode, insertDt);
            } else {
                radioDoc.setText("向医生提问（健康管家套餐，未开通）");
            }
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    // 解析提问数量
    private void parsePicNum(byte[] b) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 10002) {
                JSONObject mJsonBaby = packet.getJSONObject("body");
                JSONArray mArray = mJsonBaby.getJSONArray("obj");
                // An empty array is detected by comparing its text with "[]".
                if (!mArray.toString().equals("[]")) {
                    // Reads the entry at index 1, so the array needs at least two entries;
                    // otherwise the JSONException is caught and no counts are set.
                    JSONObject object1 = mArray.getJSONObject(1);
                    totalNum = object1.optString("totalNum");
                    serverNum = object1.optString("serverNum");
                    serverCode = object1.optString("serverCode");
                    // A non-numeric serverNum throws inside the try and leaves the label
                    // unchanged, although the three fields were already assigned.
                    if (Integer.valueOf(serverNum) > 0) {
                        radioDoc.setText("向医生提问   （健康管家套餐 剩余  " + serverNum + " 次）");
                    } else {
                        radioDoc.setText("向医生提问   （健康管家套餐 剩余 " + 0 + " 次）");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 减次数
     *
     * @param b
     */
    private void parseQuesMinus(byte[] b) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            // The result code is read but not acted on, so the decrement outcome never reaches the
            // user.
            packet.getResultCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析问题提交
    private void parseQuestionSubmit(byte[] b) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                // On success it records an analytics event, sends the decrement, and then opens
                // the question list.
                MobclickAgent.onEvent(mContext, "201-Ask");
                showToast("问题已成功提交给医生，请耐心等待!");
                requestMinus();
                toFragment(MyAskFragment.newInstance(), false);
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析图片提交回调
    private void parseImgSumit(byte[] b) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            // The upload service signals success with code 0, unlike the 1 and 10002 used by the
            // other endpoints here.
            if (packet.getResultCode() == 0) {
                JSONArray mJsonArray = packet.getJSONArray("body");
                if (mJsonArray.length() > 0) {
                    JSONObject jsObj = mJsonArray.getJSONObject(0);
                    // Only the first body entry's key is used, and it becomes the thumbnail tag.
                    String url = jsObj.getString("key");
                    showChangePhoto(tempImg, url);
                } else
                    showToast("上传图片失败，请重试");
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("上传图片失败，请重试");
        }
    }

    /**
     * 图片可见性回调
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The method-group ids fall through the switch without changing anything.
        switch (checkedId) {
            case R.id.radio_no_limit:
                typeImgLimit = 0;
                break;

            case R.id.radio_has_limit:
                typeImgLimit = 1;
                break;
        }
    }

    // 会员提示
    private void showMeanDialog(String title, String str) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivity());
        builder.setMessage(str);
        builder.setTitle(title);
        builder.setPositiveButton("开通", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                toFragment(VipCheckFragment.newInstance(), true);
                dialog.dismiss();
            }
        });

        // A null listener lets the cancel button just close the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    // 信息提示
    private void showKnowDialog(String title, String str) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivity());
        builder.setMessage(str);
        builder.setTitle(title);

        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    @Override
    public boolean onBackPress() {
        // Uses the untrimmed text, so whitespace alone still triggers the confirmation; the method
        // always reports the back press as handled.
        if (TextUtils.isEmpty(edtContent.getText().toString())) {
            FragmentMrg.toBack(this);
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivity());
            builder.setTitle("温馨提示");
            builder.setMessage("你咨询的内容还未提交，确认要退出吗？");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FragmentMrg.toBack(AskFragment.this);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
        return true;
    }
}
