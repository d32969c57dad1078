/*
 * Runs the personal-center screen, showing the stored nickname, avatar and intro, plus red markers
 * driven by a count request sent on every resume. Row and button taps log an analytics event and
 * push the matching fragment. Tapping the avatar starts a chain: a gallery pick (request 2) goes
 * to crop (request 3), or a camera shot (request 1) returns directly. The resulting bitmap or file
 * path lands in imgPath and is uploaded as a file (listener id 2). The returned key is then posted
 * to the head-change endpoint (listener id 3), whose URL updates the view and stored photo URL,
 * and onSussece routes each response by that listener id.
 */
package com.privano.ch.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.assess.AssessListFragment;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.RoundAngleImageView;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
    /**
     * Avatar view, reloaded from the stored URL on each resume and after a successful change;
     * tapping it opens the picker dialog.
     */
    private RoundAngleImageView head;
    private TextView username;
    /**
     * Shows the stored simple intro, refreshed in onResume.
     */
    private TextView zym;
    /**
     * Each red marker is visible only while its server count is above zero, and hidden otherwise.
     */
    private ImageView redAssess;
    private ImageView redAsk;
    private ImageView redFav;

    /**
     * 实例化对象
     *
     * @return PersonFragment
     */
    public static PersonFragment newInstance() {
        PersonFragment fragment = new PersonFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_person, container, false);
        init();
        return mRoot;
    }

    private void init() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title);
        bar.setTitle("个人中心");
        bar.setLeftButtonText("返回", this);
        head = (RoundAngleImageView) findViewById(R.id.head);
        head.setOnClickListener(this);
        username = (TextView) findViewById(R.id.username);
        zym = (TextView) findViewById(R.id.person_desc);

        View dataEdit = findViewById(R.id.btn_edit);
        dataEdit.setOnClickListener(this);
        View health = findViewById(R.id.layout_health);
        health.setOnClickListener(this);
        View assess = findViewById(R.id.layout_assess);
        assess.setOnClickListener(this);
        View ask = findViewById(R.id.layout_ask);
        ask.setOnClickListener(this);
        View fav = findViewById(R.id.layout_fav);
        fav.setOnClickListener(this);
        redAssess = (ImageView) findViewById(R.id.red_assess);
        redAsk = (ImageView) findViewById(R.id.red_ask);
        redFav = (ImageView) findViewById(R.id.red_fav);
        // Only warns; init still finishes and onResume still sends the count request when there is
        // no network.
        checkNetworkAvalible(mContext);
    }

    /**
     * Shows the dialog only when KWUtil reports no network. The positive button opens network
     * settings, the negative one just closes it, and callers continue either way.
     */
    public void checkNetworkAvalible(final Context context) {
        boolean networkIsAvalible = KWUtil.networkIsAvailable(context);
        if (!networkIsAvalible) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.network_unable));

            builder.setPositiveButton(getResources().getString(R.string.network_set), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Util.goToSetNetwork(getActivity());
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.its_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.create().show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Nicknames over 8 characters are cut to their first 8 plus "...", so a 10-character name
        // shows 8 characters and the ellipsis; 8 or fewer show unchanged.
        if (MylySettingInfo.getUserNichen(mContext).length() > 8) {
            username.setText(MylySettingInfo.getUserNichen(mContext).substring(0, 8) + "...");
        } else {
            username.setText(MylySettingInfo.getUserNichen(mContext));
        }
        // Header values are re-read on every resume rather than once in init, so they match the
        // stored settings each time the screen becomes visible.
        WojkAndroidActivity.IMG_LOADER.display(head, MylySettingInfo.getUserPhotoUrl(mContext));
        zym.setText(MylySettingInfo.getUserSimpleIntro(mContext));
        // Counts are re-requested on each resume; the reply reaches parsePersonData through
        // listener id 1.
        requestPersonData();
    }

    private void requestPersonData() {
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.PERSON_CNETER);
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    /**
     * Request code for the gallery pick, whose result is sent to crop; the camera uses the literal
     * code 1.
     */
    public static final int PHOTOZOOM = 2; // 相册/拍照
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Equals the Android cancelled result code 0, so onActivityResult ignores cancelled picks,
     * shots and crops.
     */
    public static final int NONE = 0;
    /**
     * Local path of the image to upload, set in onActivityResult just before savePicData reads it.
     */
    private String imgPath;

    @Override
    public void onSussece(int what, byte[] data, boolean isCache) {
        // Dismissed on every response, because only the upload path (savePicData) opens the
        // progress dialog and the chain spans ids 2 and 3.
        cancelProDialog();
        // Ids: 1 is the count request, 2 the file upload, 3 the head change; any other id is
        // ignored.
        switch (what) {
            case 1:
                parsePersonData(what, data, isCache);
                break;
            case 2:
                parseTmpImageUrl(what, data, isCache);
                break;
            case 3:
                parseImage(what, data);
                break;
        }
    }

    /**
     * Last step of the avatar change: on result code 1 the body's headImgUrl is shown and saved,
     * so later resumes load the new image. Parse errors show a generic upload toast.
     */
    private void parseImage(int what, byte[] data) {
        PrivanoPacket packet;
        try {
            cancelProDialog();
            packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
                JSONObject json = packet.getJSONObject("body");
                String url = json.getString("headImgUrl");
                WojkAndroidActivity.IMG_LOADER.display(head, url);
                MylySettingInfo.setUserPhotoUrl(mContext, url);
                MobclickAgent.onEvent(mContext, "607");
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
            showToast("上传头像异常");
        }
    }

    /**
     * Middle step: sends the key returned by the file upload as "url"; the reply comes back with
     * id 3 to parseImage.
     */
    private void updateImage(String imgUrl) {
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.MODIFY_HEAD);
        http.setPostValueForKey("url", imgUrl);
        http.setOnHttpListener(3, PersonFragment.this);
        http.startAsynchronous();
    }

    /**
     * The upload server signals success with result code 0, unlike the code 1 checked elsewhere.
     * The first element's "key" from the body array is forwarded; an empty array shows a retry
     * toast and stops the chain.
     */
    private void parseTmpImageUrl(int what, byte[] data, boolean isCache) {
        PrivanoPacket packet;
        try {
            packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 0) {
                JSONArray mJsonArray = packet.getJSONArray("body");
                if (mJsonArray.length() > 0) {
                    String url = mJsonArray.getJSONObject(0).getString("key");
                    updateImage(url);
                } else {
                    showToast("上传头像失败，请重试");
                }
            } else {
                showToast(packet.getResultMsg());
            }

        } catch (Exception e) {
            showToast("上传头像异常");
        }
    }

    /**
     * Reads answer, collect and credits from the body; each count above zero shows its marker,
     * zero or less hides it. For example answer 3 and collect 0 show the ask dot and hide the
     * favourite dot. A missing field throws, so the toast shows and no marker changes.
     */
    private void parsePersonData(int what, byte[] data, boolean isCache) {
        PrivanoPacket packet;
        try {
            packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
                JSONObject mJsonObject = packet.getJSONObject("body");
                int answer = mJsonObject.getInt("answer");
                int collect = mJsonObject.getInt("collect");
                int credits = mJsonObject.getInt("credits");

                if (answer > 0) {
                    redAsk.setVisibility(View.VISIBLE);
                } else {
                    redAsk.setVisibility(View.GONE);
                }
                if (collect > 0) {
                    redFav.setVisibility(View.VISIBLE);
                } else {
                    redFav.setVisibility(View.GONE);
                }
                if (credits > 0) {
                    redAssess.setVisibility(View.VISIBLE);
                } else {
                    redAssess.setVisibility(View.GONE);
                }

            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
            showToast("访问异常");
        }
    }

    @Override
    public void onFialed(int what, int arg) {
        // Any failed request closes the progress dialog and passes the error code to the shared
        // error handler.
        cancelProDialog();
        PrivanoHttpErrorControl.parseError(getActivity(), arg);
    }

    @Override
    public void onClick(View v) {
        // Each navigation case logs its analytics event before pushing the target fragment.
        switch (v.getId()) {
            case R.id.btn_top_left:
                onBackPress();
                break;
            case R.id.layout_assess:// 曾经的评估
                MobclickAgent.onEvent(mContext, "612");
                toFragment(AssessListFragment.newInstance(), true);
                break;
            case R.id.btn_edit:// 修改个人资料
                MobclickAgent.onEvent(mContext, "608");
                toFragment(PersonEditFragment.newInstance(), true);
                break;
            case R.id.layout_health:// 健康数据
                MobclickAgent.onEvent(mContext, "610");
                toFragment(HealthFragment.newInstance(), true);
                break;
            case R.id.layout_ask:// 我的问答
                MobclickAgent.onEvent(mContext, "601-MyAsk");
                toFragment(MyAskFragment.newInstance(), true);
                break;
            case R.id.layout_fav:// 我的收藏
                MobclickAgent.onEvent(mContext, "603-MyCollection");
                toFragment(MyFavFragment.newInstance(), true);
                break;
            case R.id.head:// 拍照或者相册
                uploadImage();
                break;
        }
    }

    @Override
    public boolean onBackPress() {
        // Pops this fragment and reports the back press as handled.
        FragmentMrg.toBack(this);
        return true;
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 selection with a requested output of 72 by 80;
        // the result returns with PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 72);
        intent.putExtra("outputY", 80);

        // Makes the cropped bitmap come back in the "data" extra, which onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * 上传头像图片
     */
    public void savePicData() {
        // The dialog stays up until onSussece or onFialed cancels it.
        showProDialog("上传头像中,请稍后...");
        // Multipart upload of the file at imgPath under "file" with a fixed platCode; the reply
        // goes to parseTmpImageUrl with id 2.
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), "http://upload.example:8080/fileuploader/uploader.do");
        http.setUploadFileForKey("file", imgPath);
        http.setPostValueForKey("platCode", 198+"");
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and null intents stop here, before any field of data is read.
        if (resultCode == NONE) {
            return;
        }
        if (data == null) {
            return;
        }

        // 相册
        if (requestCode == PHOTOZOOM) {
            // A gallery pick is not uploaded directly; the crop result re-enters this method with
            // PHOTORESOULT.
            startPhotoZoom(data.getData());
        }

        // 拍照或裁剪结果
        if (requestCode == 1 || requestCode == PHOTORESOULT) {

            // Camera and crop results share this path. A bitmap in the extras is written to
            // tmp.png and that file is uploaded; without extras, the returned Uri's path is
            // uploaded as-is.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                saveMyBitmap("tmp", photo);
                // Must match the file saveMyBitmap builds from "tmp": external storage dir plus
                // "/zkjk/tmp.png".
                imgPath = Environment.getExternalStorageDirectory() + "/zkjk/tmp.png";
                savePicData();
            } else {
                Uri selectImg = data.getData();
                String strImagePath = selectImg.getPath();
                imgPath = strImagePath;
                savePicData();
            }

        }

    }

    /**
     * 保存图片到SD
     *
     * @param bitName
     * @param mBitmap
     */
    public void saveMyBitmap(String bitName, Bitmap mBitmap) {
        // Writes the bitmap as PNG, where the quality value 100 has no effect since PNG is
        // lossless. Errors are only printed, and the stream is closed in finally even after a
        // failure.
        File f = new File(Environment.getExternalStorageDirectory() + "/zkjk/" + bitName + ".png");
        FileOutputStream fOut = null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拍照或者从相册选择
     */
    public void uploadImage() {
        // Item indexes: 0 gallery, 1 camera, 2 cancel; the listener sends every index except 1 and
        // 2 to the gallery pick.
        CharSequence[] items = {"相册", "拍照", "取消"};
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("选择图片").setItems(items, new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 1) {
                    // 拍照
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(getImageByCamera, 1);
                } else if (item == 2) {
                    dialog.dismiss();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // 针对图片
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                }
            }
        }).create();
        dlg.show();
    }

}
