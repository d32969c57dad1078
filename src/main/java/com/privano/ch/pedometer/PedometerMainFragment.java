/*
 * Shows one page of step data per day in a ViewPager, builds that day list from local storage
 * through StepMrg, and merges in server history, which arrives on a background thread. Server
 * calls are tagged with ids 1 to 4, and onSussece sends each reply to its parser. A reply to the
 * share request opens a WebView dialog with yesterday's result, which can then be shared through
 * ShareSDK's OnekeyShare. On the first visit a calibration runs first: a screen-off broadcast
 * holds a wake lock, stops StepService and listens to the accelerometer. onSensorChanged counts
 * the events and then decides whether lock-screen step counting works, stores the verdict and
 * restarts StepService.
 */
package com.privano.ch.pedometer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.dialog.CustomMenuPopWindow;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.match.MatchFragment;
import com.privano.ch.match.ShareFragment;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.chenai.util.TimeUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计步器
 */
public class PedometerMainFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, SensorEventListener, OnHttpListener,
        View.OnClickListener, StepDataMrg.OnUpdateListener, PlatformActionListener {
    /**
     * Log tag, used only for the onResume trace.
     */
    private static final String TAG = "chenai";
    /**
     * Reassigned in onPostExecute of the history task, because init leaves it unset when a server
     * update is pending.
     */
    public ViewPager mViewPager;
    private TextView tvCenter;
    /** 弹出分享的dialog */
    private Dialog dialog;
    /** 分享功能的webView */
    private WebView mWebView;
    /** 分享需的步数 */
    private int step;
    /** 分享需 的日期 */
    private String date;
    private CustomMenuPopWindow menuPop;
    private TextView tvButtom;
    /** 引导窗口 */
    private Dialog pre_dialog;
    private ImageView mToday;
    private PageAdapter mAdapter;
    /**
     * Date strings in "yyyy-MM-dd" form. setTitle parses them with that pattern, and the last
     * entry is treated as the newest day.
     */
    private List<String> mDataList;
    /**
     * The day this view was created, in the same format; onResume compares it with the current
     * day.
     */
    private String mDate;
    private StepDataMrg mrg;
    /**
     * Page to open; -1 means none was requested, so the last page is shown.
     */
    private int mIndex = -1;
    /** mSenserManager */
    private SensorManager sensorManager_;
    private Sensor sensor_;
    private Dialog mDialog;
    /**
     * Start of the calibration window. It is set on screen-off or by the first sensor event, then
     * moved to Long.MAX_VALUE once the verdict is made.
     */
    private long startTime;
    private long endTime;
    /**
     * Number of accelerometer events seen during calibration.
     */
    private long frequencySize;
    /**
     * Time of the previous sensor event, used to measure the gap to the next one.
     */
    private long tempTime;
    /**
     * Number of sensor event gaps longer than 200 ms.
     */
    private int frequencyErroCount;
    private static final int COMP_CENTER = 1;
    /**
     * Kept so onDestroyView can re-enable the keyguard that openScreeen disabled.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /** 锁屏计步广播 */
    // 创建一个广播接受者对象
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is compared against the constant on its left side, so a null action
            // would throw here.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // 关屏
                startTime = System.currentTimeMillis();
                System.out.println("关屏计步");
                // The wake lock, registration and service calls all go through getActivity(),
                // which returns null once the fragment is detached; the catch only prints such
                // failures.
                try {
                    // 锁屏时保持唤醒
                    PowerMrg.acquireWakeLock(PedometerMainFragment.this
                            .getActivity());
                    // 注册辅助计步器
                    sensorManager_.registerListener(
                            PedometerMainFragment.this, sensor_,
                            SensorManager.SENSOR_DELAY_FASTEST);
                    // 停服务
                    getActivity().stopService(
                            new Intent(getApplicationContext(),
                                    StepService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                sensorManager_.unregisterListener(PedometerMainFragment.this);
                // 开服务
                getActivity().startService(
                        new Intent(getApplicationContext(), StepService.class));
                // 释放唤醒锁
                PowerMrg.releaseWakeLock();
                // Unregistering makes the receiver handle a single off/on cycle.
                getActivity().unregisterReceiver(mScreenReceiver);
            }
        }
    };
    /** 分享成功操作回调 */
    private final int SHARE_SUCCESS = 1001;
    private final int SHARE_CANCEL = 1002;
    private final int SHARE_FAIL = 1003;
    /**
     * Defaults to "1" until init reads the stored value; StepMrg.getDateList receives it to build
     * the date list.
     */
    private String getOldUser = "1";

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the fragment.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_SUCCESS:
                    // After a successful share the toast is shown and the user is sent back to the
                    // index page.
                    String success_text = getResources().getString(
                            R.string.share_success);
                    showToast(success_text);
                    onBackPress();
                    break;
                // A failed share only shows a toast and stays on this screen; SHARE_CANCEL reaches
                // default and does nothing.
                case SHARE_FAIL:
                    String failtext = getResources().getString(
                            R.string.share_failed);
                    showToast(failtext);
                    break;

                default:
                    break;
            }
        }
    };

    public PedometerMainFragment() {

    }

    /**
     * A fragment recreated by the system goes through the no-argument constructor, so this index
     * is not restored and mIndex is -1 again.
     */
    public PedometerMainFragment(int index) {

        mIndex = index;
    }

    /**
     * Formats the current time as "yyyy-MM-dd" and compares it with mDate, so a view created just
     * before midnight reports false after midnight.
     */
    private boolean isToday() {
        String time = TimeUtil.fomateTime(System.currentTimeMillis(),
                "yyyy-MM-dd");
        return time.equals(mDate);
    }

    /**
     * mIndex stays -1, so the pager opens on the newest day.
     */
    public static PedometerMainFragment newInstance() {
        PedometerMainFragment fragment = new PedometerMainFragment();
        return fragment;
    }

    public static PedometerMainFragment newInstance(int index) {
        PedometerMainFragment fragment = new PedometerMainFragment(index);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the first-use flag is set, the calibration dialog opens before any view exists.
        if (ParamsConfig.getFirstPedometer(getApplicationContext())) {
            showCheckUse();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recorded here so onResume can tell whether the day changed while the fragment was in the
        // background.
        mDate = TimeUtil.fomateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        setMenuNone();
        // init looks up views of this layout, so it must run after inflation.
        mRoot = inflater.inflate(R.layout.fragment_pedometer_main, container,
                false);
        try {
            // A ParseException from init is only printed, and the partly set-up view is still
            // returned.
            init();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "PedometerMainFragment＝＝onResume");
        super.onResume();
        // When the date has rolled over, a fresh instance replaces this one so the date list and
        // the default last page are rebuilt for the new day.
        if (!isToday()) {
            mDate = TimeUtil
                    .fomateTime(System.currentTimeMillis(), "yyyy-MM-dd");
            ((WojkAndroidActivity) getActivity()).toFragmentAfterIndex(
                    newInstance(), false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Re-enables a keyguard only if openScreeen disabled it, then clears the field so this
        // happens once.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }

    /**
     * The popup items are added in the array order below, and the click indices 0 to 4 follow that
     * order. A visitor gets the sign-in prompt for every item, while a member gets no action for
     * index 3.
     */
    private void initMenu() {
        menuPop = new CustomMenuPopWindow(getActivity());
        menuPop.setOnItemClickListener(new CustomMenuPopWindow.OnItemClickListener() {

            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:// 我的对赛
                        if (UserMrg.isVisitor(mContext)) {
                            registTip();
                        } else {
                            toFragment(MatchFragment.newInstance(), true);
                        }
                        break;
                    case 1:// 对赛中心
                        if (UserMrg.isVisitor(mContext)) {
                            registTip();
                        } else {
                            toFragment(MatchFragment.newInstance(1), true);
                        }
                        break;
                    case 2:// 附近排名
                        if (UserMrg.isVisitor(mContext)) {
                            registTip();
                        } else {
                            showToast("附近排名");
                        }

                        break;
                    case 3:// 查询历史数据
                        if (UserMrg.isVisitor(mContext)) {
                            registTip();
                        }
                        break;
                    case 4:// 客户端同步数据
                        if (UserMrg.isVisitor(mContext)) {
                            registTip();
                        } else {
                            // Starts a StepDataMrg sync; its callbacks return to onUpdateSucces or
                            // onUpdateFiald.
                            mrg.checkUpdateData();
                            showToast("立即同步");
                        }

                        break;
                    default:
                        break;
                }

            }
        });
        menuPop.addItems(new String[]{getString(R.string.my_game),
                getString(R.string.race_center),
                getString(R.string.nearby_sort),
                getString(R.string.history_view),
                getString(R.string.to_sync)});
    }

    /**
     * 游客提示注册登录
     */
    private void registTip() {
        // Confirming opens LoginFragment with a back button; the negative button has no listener.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage(getResources().getString(R.string.dialog_msg));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginFragment frg = LoginFragment.newInstance();
                frg.setShowBack(true);
                toFragment(frg, true);
            }
        });

        builder.setNegativeButton("下次再说", null);
        builder.create().show();
    }

    @SuppressWarnings("deprecation")
    private void init() throws ParseException {
        // Must be read before StepMrg.getDateList uses it below.
        getOldUser = MylySettingInfo.getOlderUser(mContext);
        findViewById(R.id.btn_top_left).setOnClickListener(this);
        findViewById(R.id.btn_top_right).setOnClickListener(this);

        mToday = (ImageView) findViewById(R.id.pedometer_today);
        mToday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps with animation to the last page, the newest day.
                mViewPager.setCurrentItem(mDataList.size() - 1, true);
            }
        });
        tvButtom = (TextView) findViewById(R.id.tv_bottom);
        tvButtom.setOnClickListener(this);
        // The bottom hint is shown only when isCanStep is false, meaning calibration found that
        // lock-screen counting does not work; tapping it opens PedometerCheckFragment.
        tvButtom.setVisibility(ParamsConfig
                .isCanStep(getApplicationContext()) ? View.GONE
                : View.VISIBLE);
        mrg = new StepDataMrg(mContext);
        if (!MylySettingInfo.isUpdateWalk(mContext)) {
            if (!ParamsConfig.getFirstPedometer(getApplicationContext())) {

                requestHistoryData();
                mrg.checkUpdateData();
                mrg.setUpdateListener(this);

            }
            // Local list only; parseHistoryData replaces it once server data has been saved.
            mDataList = StepMrg.getDateList(getApplicationContext(), getOldUser);

            // Debug output of every date in the list.
            for (int i = 0; i < mDataList.size(); i++) {
                System.out.println("A:" + mDataList.get(i));
            }
            this.mViewPager = (ViewPager) findViewById(R.id.view_pager);
            // PageAdapter reads mDataList in getCount, so the list must be assigned before the
            // adapter is set.
            mAdapter = new PageAdapter(this.getFragmentManager());
            this.mViewPager.setAdapter(mAdapter);
            // 未指定页时默认显示最后一天
            if (mIndex != -1) {
                // The page-change listener is attached only afterwards, so setCurrentItem does not
                // call onPageSelected and the title is set by hand.
                this.mViewPager.setCurrentItem(mIndex, false);

                setTitle(mIndex);

            } else {
                // tvCenter is assigned only after this call, and setTitle skips the text while it
                // is null, so only the today button's visibility changes here.
                setTitle(mDataList.size() - 1);
                this.mViewPager.setCurrentItem(mDataList.size() - 1, false);

            }
            this.mViewPager.setOnPageChangeListener(this);
            tvCenter = (TextView) findViewById(R.id.tv_center);
            tvCenter.setOnClickListener(this);
        } else {
            // An update is pending: fetch history, sync, register for sync results and ask for the
            // share dialog, unless calibration is still outstanding.
            if (!ParamsConfig.getFirstPedometer(getApplicationContext())) {

                requestHistoryData();

                mrg.checkUpdateData();

                mrg.setUpdateListener(this);

                requestShareDialog();

            }
        }
        // 上报设备计步信息
        int live = MylySettingInfo.getStepLive(mContext);
        if (live == 0 || live == 1 || live == 2) {
            String version = Util.getAppVersionName(getApplicationContext(),
                    getApplicationContext().getPackageName());

            String dev_vesion = android.os.Build.VERSION.RELEASE;

            // The stored level goes as a string, so for example 1 is sent as "1".
            requestDevice(version, android.os.Build.MODEL,
                    new StringBuilder(String.valueOf(live)).toString(),
                    dev_vesion);
        }
        KWUtil.checkNetworkAvalible(mContext, getActivity());
        // 用户引导页
        if (ParamsConfig.getFirstPedometer(getApplicationContext())) {

            // The dialog is shown before its content view is set; its content is set after the
            // click listener is attached.
            pre_dialog = new Dialog(getActivity(), R.style.FullscreenDialog);
            pre_dialog.show();
            View pre_v = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_image_guide,
                    (ViewGroup) findViewById(R.id.img_prelog));
            pre_v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pre_dialog.cancel();
                    requestHistoryData();
                }
            });

            pre_dialog.setContentView(pre_v);

        } else {
            requestHistoryData();
        }
        // The menu is built last, after the views and requests are set up.
        initMenu();
    }

    /**
     * Converts the date at index from "yyyy-MM-dd" to "MM月dd日". A date equal to KWUtil.getDate2()
     * shows "今天" and hides the today button. An index past the end of the list is ignored, and a
     * ParseException is only printed.
     */
    private void setTitle(int index) {

        try {
            if (index < mDataList.size()) {
                String time = TimeUtil.fomateTime("yyyy-MM-dd", "MM月dd日",
                        mDataList.get(index));
                if (mDataList.get(index).equals(KWUtil.getDate2())) {
                    time = "今天";
                    mToday.setVisibility(View.INVISIBLE);
                } else {
                    mToday.setVisibility(View.VISIBLE);
                }
                if (tvCenter != null) {
                    tvCenter.setText(time);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求历史数据
     */
    private void requestHistoryData() {

        // The progress dialog is closed by whichever of onSussece or onFialed answers request id
        // 1.
        showProDialog(getString(R.string.import_pedo_data));
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
                UrlMrg.WALK_MATCH_HISTORY);
        http.setOnHttpListener(1, this);
        http.startAsynchronous();

    }

    /**
     * 请求分享dialog
     */
    private void requestShareDialog() {

        // Reply id 3 is routed to parseShare; this request shows no progress dialog.
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
                UrlMrg.WALK_SHARE_DIALOG);
        http.setOnHttpListener(3, this);
        http.startAsynchronous();

    }

    /**
     * 上报设备信息
     */
    private void requestDevice(String version, String dev, String stepalive,
                               String dev_vesion) {
        try {
            // The four values are packed into one JSON object and posted as the single form field
            // "param"; reply id 4 goes to parseDevice.
            JSONObject obj = new JSONObject();
            obj.put("version", version);
            obj.put("dev", dev);
            obj.put("stepalive", stepalive);
            obj.put("dev_vesion", dev_vesion);
            PrivanoHttp http = new PrivanoHttp(getApplicationContext(),
                    UrlMrg.WALK_DEVICE);
            http.setPostValueForKey("param", obj.toString());
            http.setOnHttpListener(4, this);
            http.startAsynchronous();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) throws Exception {
        cancelProDialog();
        switch (what) {
            case 1:
                parseHistoryData(b, fromCache);
                break;
            case 2:
                parseUpdateData(b, fromCache);
                break;
            case 3:
                parseShare(b, fromCache);
                break;
            case 4:
                parseDevice(b, fromCache);
                break;
            default:
                break;
        }
    }

    private void parseDevice(byte[] b, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            // A result code of 1 marks success; any other code shows the server's message.
            if (packet.getResultCode() == 1) {

                MylySettingInfo.setStepLive(mContext, 3);
            } else {
                showToast(packet.getResultMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showShareDialog(String sYesterday, String nick_name_p,
                                 String show_seq_p, String nick_name_c, String show_seq_c, String cInfo,
                                 String info_p, String info_c, String pic1) {
        if (dialog != null && dialog.isShowing()) return; // asked for twice on a first open: show it once

        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_share_step_test, null);
        dialog.setContentView(v);
        TextView tencent = (TextView) v.findViewById(R.id.tv_tencent);
        TextView weixin = (TextView) v.findViewById(R.id.tv_weixin);

        ImageView close = (ImageView) v.findViewById(R.id.close_dialog);
        tencent.setOnClickListener(this);
        weixin.setOnClickListener(this);
        close.setOnClickListener(this);
        // Stored in a field because onClick later passes it to ShareFragment.
        step = Integer.parseInt(sYesterday);
        try {
            // KWUtil.addDay(-1) yields yesterday as "yyyy/MM/dd", which is converted to
            // "yyyy-MM-dd". On a ParseException the previous value of date is kept, which is null
            // the first time.
            date = TimeUtil.fomateTime("yyyy/MM/dd", "yyyy-MM-dd",
                    KWUtil.addDay(-1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mWebView = (WebView) v.findViewById(R.id.webView_dialog);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The wait dialog stays up until the page reports 80 percent progress.
                if (newProgress < 80) {
                    showProDialog(getString(R.string.please_wait));

                } else {
                    cancelProDialog();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this WebView and returning true keeps navigation inside the
                // dialog instead of handing it to another app.
                mWebView.loadUrl(url);
                return true;
            }
        });

        // Text fields such as picture, nickname and group name go through enc. The step count,
        // date, sequence values and session id are appended as they are.
        String url = MylySettingInfo.htmlUrl("shareTcUrl", mContext)
                + "?key=wojkAndroid"
                + "&theyTotal="
                + step
                + "&data="
                + date
                + "&user_url="
                + enc(pic1)
                + "&compname="
                + enc(nick_name_p)
                + "&show_seq="
                + show_seq_p
                + "&group_compname="
                + enc(nick_name_c)
                + "&group_show_seq="
                + show_seq_c
                + "&sessionID=" + UserMrg.getSessionId(mContext);
        mWebView.loadUrl(url);
        // Keeps a drawing cache so the WebView's current content can serve as the view OnekeyShare
        // captures.
        mWebView.setDrawingCacheEnabled(true);

    }

    /**
     * URL-encodes as UTF-8, turning a space into "+" for example. UTF-8 support is required of
     * every Java platform, so the raw fallback exists only to satisfy the checked exception. A
     * null argument makes URLEncoder throw NullPointerException, which this catch does not handle.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private void parseShare(byte[] b, boolean fromCache) {

        try {
            // On success the body must hold theyTotal and cInfo, plus a list whose first object is
            // the user and whose second is the compared entry.
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {

                JSONObject mJsonObject = packet.getJSONObject("body");
                JSONArray mArray = mJsonObject.getJSONArray("list");
                Log.i("pedomatch", mArray.toString());
                // Checks for an empty JSON array by its string form; an empty list opens no
                // dialog.
                if (!mArray.toString().equals("[]")) {
                    JSONObject object1 = mArray.getJSONObject(0);
                    JSONObject object2 = mArray.getJSONObject(1);
                    String sYesterday = mJsonObject.getString("theyTotal");
                    String nick_name_person = object1.getString("nickname");
                    String show_seq_p = object1.getString("show_seq");

                    String pic1 = object1.getString("user_url");
                    String nick_name_comp = object2.getString("nickname");

                    String show_seq_c = object2.getString("show_seq");

                    String cInfo = mJsonObject.getString("cInfo");
                    String info_p = object1.getString("info");
                    String info_c = object2.getString("info");
                    showShareDialog(sYesterday, nick_name_person, show_seq_p,
                            nick_name_comp, show_seq_c, cInfo, info_p, info_c,
                            pic1);
                }
                // Marks today as handled even when the list was empty, so onUpdateSucces asks
                // again only on a later day.
                MylySettingInfo.setWalkToday(mContext, KWUtil.getDate());
            } else {
                showToast(packet.getResultMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseHistoryData(final byte[] b, boolean fromCache)
            throws Exception {

        try {
            // Declared final so the AsyncTask below can read it.
            final PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                new AsyncTask<Void, Void, Void>() {
                    // Stays null if parsing fails, which makes onPostExecute keep the old
                    // mDataList.
                    private List<String> newList;

                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {

                            // Runs on a worker thread. It parses the body, writes every day to
                            // local storage and reloads the date list; mDataList and the pager are
                            // updated from that list in onPostExecute on the UI thread.
                            JSONArray mJsonArray = packet.getJSONArray("body");
                            int size = mJsonArray.length();
                            // Sized to the number of days in the body.
                            dataInt = new int[size];

                            for (int i = 0; i < size; i++) {
                                JSONObject mJsonObject = mJsonArray
                                        .getJSONObject(i);
                                int theyTotal = mJsonObject.getInt("theyTotal");
                                String date = mJsonObject.getString("date");
                                int realStep = theyTotal;

                                // Keeps only the last seven days of a body longer than seven. For
                                // example, with size 10, indexes 3 to 9 go into sendMap; with size
                                // 7 or less, nothing is stored.
                                if (size > 7 && i >= size - 7) {
                                    sendMap.put(date, theyTotal);
                                }
                                // 获取今天步数
                                if ((KWUtil.getDate2()).equals(date)) {
                                    // For today the larger count wins. Server 3000 against local
                                    // 3500 saves 3500 and starts a sync to push it up; server 4000
                                    // against local 3500 raises StepService.mSteps to 4000.
                                    if (realStep <= StepService.mSteps) {
                                        realStep = StepService.mSteps;
                                        mrg.checkUpdateData();
                                    } else {
                                        // 服务器比本地高

                                        StepService.mSteps = realStep;

                                    }

                                }

                                // Every day in the body is written locally, today with the merged
                                // value.
                                StepMrg.saveStep(mContext, date, realStep);
                            }

                            newList = StepMrg.getDateList(
                                    getApplicationContext(), getOldUser);

                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;

                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    protected void onPostExecute(Void result) {
                        // Looked up again because init does not assign the pager when an update is
                        // pending.
                        mViewPager = (ViewPager) findViewById(R.id.view_pager);
                        if (newList != null) {
                            mDataList = newList;
                        }
                        // A new adapter is set so getCount picks up the replaced list.
                        mViewPager.setAdapter(new PageAdapter(
                                getFragmentManager()));
                        mViewPager.setOnPageChangeListener(PedometerMainFragment.this);

                        if (mIndex != -1) {
                            mViewPager.setCurrentItem(mIndex, false);

                            setTitle(mIndex);

                        } else {
                            setTitle(mDataList.size() - 1);
                            mViewPager.setCurrentItem(mDataList.size() - 1,
                                    false);

                        }
                        // Assigned after setTitle, matching the order in init.
                        tvCenter = (TextView) findViewById(R.id.tv_center);
                        System.out.println("更新数据完成...");
                    }
                }.execute((Void) null);
                // Clears the pending-update flag, so the next init builds the pager straight from
                // local data.
                MylySettingInfo.setUpdateWalk(mContext, false);
                this.mViewPager.setOnPageChangeListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseUpdateData(byte[] b, boolean fromCache) {
        try {
            // Parses the reply to request id 2; success only prints, and failure shows the
            // server's message.
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                System.out.println("保存数据成功...");
            } else {
                showToast(packet.getResultMsg());
            }

        } catch (Exception e) {
            e.printStackTrace();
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
            case R.id.tv_share: {
                dialog.dismiss();
                // Passes the step and date fields filled in by showShareDialog.
                toFragment(ShareFragment.newInstance(step, date), true);
                break;

            }
            case R.id.tv_bottom:
                toFragment(PedometerCheckFragment.newInstance(), true);
                break;
            case R.id.close_dialog:
                dialog.dismiss();
                break;
            case R.id.tv_tencent:
                showShare(TencentWeibo.NAME);
                dialog.dismiss();
                break;
            case R.id.tv_weixin:
                showShare(WechatMoments.NAME);
                break;
            case R.id.btn_top_left:
                onBackPress();
                break;
            case R.id.tv_center:
                // Taps on the title are counted, and the 11th tap opens a hidden editor for the
                // stored step count; the count then restarts at 0.
                mClickCount++;
                if (mClickCount > 10) {// 隐藏存储步数功能

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final EditText edt = new EditText(getActivity());
                    edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Pre-filled with the count StepMrg currently has stored.
                    edt.setText(StepMrg.restoreStep(getApplicationContext())
                            + "");
                    builder.setView(edt);
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String str = edt.getText().toString();
                                    // Empty input is ignored. Digits beyond the int range make
                                    // Integer.valueOf throw NumberFormatException.
                                    if (str.length() == 0) {
                                        return;
                                    }
                                    // Updates both the stored count and the running service
                                    // counter, so the two match.
                                    StepMrg.saveStep(getApplicationContext(),
                                            Integer.valueOf(str));
                                    StepService.mSteps = Integer.valueOf(str);
                                }

                            });
                    builder.create().show();
                    mClickCount = 0;
                }

                break;

            case R.id.btn_top_right:
                // Syncs first, then replaces this fragment with MatchFragment.
                mrg.checkUpdateData();
                FragmentMrg.toBack(this);
                toFragment(MatchFragment.newInstance(), true);
                break;
            default:
                break;
        }

    }

    /**
     * Supplies one PedometerFragment per date, given its position and the pager. getCount reads
     * mDataList on every call, so the list must be replaced before a new adapter is set. Pages
     * that leave the screen are destroyed and their state is saved by FragmentStatePagerAdapter.
     */
    class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PedometerFragment(position, mViewPager);
            return fragment;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast assumes every page this adapter creates is a PedometerFragment, as getItem
            // guarantees.
            PedometerFragment f = (PedometerFragment) super.instantiateItem(
                    container, position);
            return f;
        }

    }

    /**
     * 返回上一界面
     */
    @Override
    public boolean onBackPress() {
        // Pops this fragment and shows IndexFragment; a successful share also comes through here.
        FragmentMrg.toBack(this);
        toFragment(IndexFragment.newInstance(), false);

        return true;
    }

    /** 标题点击计数 */
    private int mClickCount;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the title and the today button in step with the page the user swipes to.
        setTitle(position);
    }

    /**
     * Only looks up the accelerometer and registers for screen-off; the listener itself is
     * registered by the receiver once the screen goes off.
     */
    private void initSenor() {
        // 辅助计步
        sensorManager_ = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);
        sensor_ = sensorManager_.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 锁屏
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Disables the keyguard through the deprecated KeyguardLock API and keeps the lock so
     * onDestroyView can undo it, then asks PowerMrg to turn the screen on.
     */
    private void openScreeen() {
        // 解锁
        KeyguardManager km = (KeyguardManager) getActivity()
                .getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        mKeyguardLock = kl;
        PowerMrg.openScreen(getActivity());
    }

    /**
     * 提示是否确定计步
     */
    private void showCheckUse() {
        // Sets up the sensor and receiver before the prompt, so calibration can start as soon as
        // the user locks the screen.
        initSenor();
        CustomDialog.Builder buidler = new CustomDialog.Builder(getActivity());
        buidler.setMessage(R.string.shake2shake);
        buidler.setPositiveButton("跳过",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skipping ends calibration: stop listening, clear the first-use flag and
                        // drop the receiver. unregisterReceiver throws IllegalArgumentException if
                        // the receiver is not registered, which the catch absorbs and which also
                        // skips requestShareDialog.
                        sensorManager_.unregisterListener(PedometerMainFragment.this);
                        ParamsConfig.setFirstPedometer(
                                getApplicationContext(), false);
                        try {
                            getActivity()
                                    .unregisterReceiver(mScreenReceiver);
                            requestShareDialog();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        buidler.setCancelable(false);
        // Kept in a field so onSensorChanged can cancel the prompt once the verdict is made.
        mDialog = buidler.create();
        mDialog.show();

    }

    /**
     * 提示手机支持锁屏计步
     */
    private void showCanUse() {
        // Unregistering a listener that is no longer registered has no effect, so this repeat is
        // harmless.
        sensorManager_.unregisterListener(this);
        CustomDialog.Builder buidler = new CustomDialog.Builder(getActivity());
        buidler.setMessage("恭喜您！你的手机支持锁屏计步功能");
        buidler.setPositiveButton("确定", null);
        buidler.create().show();

    }

    /**
     * 提示手机不支持锁屏计步
     */
    private void showNotCanUse() {
        sensorManager_.unregisterListener(this);
        CustomDialog.Builder buidler = new CustomDialog.Builder(getActivity());
        buidler.setMessage("哎呀！你的手机不支持锁屏计步功能");
        buidler.setPositiveButton("跳过", null);
        buidler.create().show();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event sets the start time unless screen-off already did. Later events end
        // calibration once the first-use flag is set and either the 30th event arrives or more
        // than 1500 ms have passed. The verdict then requires more than 10 events and fewer than 3
        // long gaps. Events every 20 ms reach 30 in about 600 ms with one gap, the first, so
        // lock-screen counting is reported as supported. Only 3 events in 1.5 s gives level 0.
        if (frequencySize == 0 && startTime == 0) {
            startTime = System.currentTimeMillis();
        } else if (ParamsConfig.getFirstPedometer(getApplicationContext())
                && (frequencySize == 30 || System.currentTimeMillis()
                - startTime > 1500)) {
            // Makes the elapsed time negative from now on, so the 1500 ms condition cannot fire
            // again.
            startTime = Long.MAX_VALUE;
            openScreeen();
            ParamsConfig.setFirstPedometer(getApplicationContext(), false);
            getActivity().unregisterReceiver(mScreenReceiver);
            sensorManager_.unregisterListener(this);
            getActivity().startService(
                    new Intent(getApplicationContext(), StepService.class));
            PowerMrg.releaseWakeLock();
            System.out.println("\u65f6\u95f4\u8017\u53bb\ufffd?" + (endTime - startTime));
            // Level 1 means supported and hides the bottom hint. Level 0 means unsupported, shows
            // the hint and clears the can-step flag; requestDevice later reports the level.
            if (frequencySize > 10 && frequencyErroCount < 3) {
                MylySettingInfo.setStepLive(mContext, 1);
                showCanUse();
                tvButtom.setVisibility(View.GONE);
            } else {
                MylySettingInfo.setStepLive(mContext, 0);
                showNotCanUse();
                tvButtom.setVisibility(View.VISIBLE);
                ParamsConfig.setCanStep(getApplicationContext(), false);
            }
            if (mDialog!=null) {
                mDialog.cancel();
            }

        }
        System.out.println(frequencySize);
        // tempTime starts at 0, so the very first event always counts as one long gap.
        if ((System.currentTimeMillis() - tempTime) > 200) {
            frequencyErroCount++;
        }
        tempTime = System.currentTimeMillis();
        frequencySize++;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onUpdateSucces() {
        // Runs after a successful sync. It asks for the share dialog unless parseShare already
        // stored today's date; the guard in showShareDialog stops a second dialog if two replies
        // arrive.
        if (!MylySettingInfo.getWalkToday(mContext).equals(KWUtil.getDate())) {
            requestShareDialog();

        }

    }

    @Override
    public void onUpdateFiald() {

    }

    /**
     * 弹出第三方分享
     */
    private void showShare(String platform) {
        // Sets the share text, names a platform only when one is given, shares the WebView's
        // rendering and shows the editor (not silent), with results reported to this class's
        // callbacks.
        OnekeyShare oks = new OnekeyShare();
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(" #掌握健康#快乐工作，健康生活，您身边的健康管家");
        if (platform!=null) {
            oks.setPlatform(platform);
        }
        oks.setViewToShare(mWebView);

        // 启动分享GUI
        oks.setSilent(false);
        oks.setCallback(this);

        oks.show(getContext());
    }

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
        // Attaches the action and the Throwable to the message, although the handler reads only
        // what.
        Message msg = mhandler.obtainMessage();
        msg.what = SHARE_FAIL;
        msg.arg1 = action;
        msg.obj = t;
        mhandler.sendMessage(msg);
    }

    /**
     * Steps per date for the last seven days of a history body longer than seven, filled in on the
     * history task's worker thread.
     */
    private HashMap<String, Integer> sendMap = new HashMap<String, Integer>();
    private int[] dataInt;

}
