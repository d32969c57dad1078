/*
 * Decides where the app goes after launch. init starts the step service, logs two analytics
 * events, and then either calls startApp directly or shows a guide web page once per day. The
 * guide page hands off to startApp after five seconds, unless the user followed a link inside it,
 * or at once when it is closed. startApp waits half a second, then routes by network state, saved
 * auto-login and visitor status. The auto-login response is handled in parseLogin, and every
 * failure lands on the login screen; onDestroy clears both handlers so no queued route runs
 * afterwards.
 */
package com.privano.ch.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.pedometer.StepService;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.visitor.VisitorUnassessFragment;
import com.umeng.analytics.MobclickAgent;

import org.chenai.util.MD5Util;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 */
public class WelcomeFragment extends BaseFragment implements OnHttpListener, View.OnClickListener {
    /**
     * Sent unchanged as the "flag" post field of every auto-login request; nothing here reassigns
     * it.
     */
    private String flag = "0";
    /**
     * Carries only the 500 ms routing delay from startApp, kept apart from mHandler2 so the close
     * button can cancel the guide countdown without touching routing.
     */
    private Handler mHandler = new Handler();
    private WebView mWebView;
    private View btnClose;
    /**
     * Stays true until a link inside the guide page is followed; once false, the countdown no
     * longer starts the app and the user stays on the page until closing it or pressing back.
     */
    private boolean auto = true;
    private Handler mHandler2 = new Handler();

    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((WojkAndroidActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        mRoot = inflater.inflate(R.layout.fragment_welcome, container, false);
        init();
        return mRoot;
    }

    private void init() {
        // The static running flag avoids sending another start request when the pedometer service
        // is already up.
        if (!StepService.isRunning)
            getActivity().startService(new Intent(getApplicationContext(), StepService.class));
        MobclickAgent.onEvent(mContext, "002-Open");
        MobclickAgent.onEvent(mContext, "005-OpenTwice");
        // The guide shows only when the stored "isShowOne" value is "1" and the stored day differs
        // from KWUtil.getDate(), so a second launch on the same day goes straight to startApp.
        if (MylySettingInfo.htmlUrl("isShowOne", mContext).equals("1")) {
            if (MylySettingInfo.getToday(mContext).equals(KWUtil.getDate())) {//今天已显示过引导页，直接启动
                startApp();
            } else {
                //加载引导页
                initWebView(MylySettingInfo.htmlUrl("pictureUrl", mContext));
                // The day is recorded as soon as loading begins, so the page will not reappear
                // that day even if the user leaves at once.
                MylySettingInfo.setToday(mContext, KWUtil.getDate());//记录显示引导页的日期
            }
        } else {
            startApp();
        }
    }

    private void startApp() {
        // Every route is deferred 500 ms on mHandler; onDestroy removes the Runnable so it cannot
        // call getActivity() on a destroyed fragment.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Without a network the login request cannot be made, so the index opens whatever
                // the login state is.
                if (!KWUtil.networkIsAvailable(mContext)) {
                    ((WojkAndroidActivity) getActivity()).toIndexFragment();
                } else {
                    boolean isAutoLogin = UserMrg.isAutoLogin(getApplicationContext());
                    // Checks run in this order: saved auto-login first, with the result arriving
                    // in onSussece or onFialed, then visitor mode, else the login screen.
                    if (isAutoLogin) {
                        String strUserName = UserMrg.getLoginName(getApplicationContext());
                        String strPwd = UserMrg.getLoginPwd(getApplicationContext());
                        requestLogin(strUserName, strPwd, flag);
                    } else {
                        if (UserMrg.isVisitor(mContext)) {
                            // A visitor with the test setting goes to the index; otherwise a save
                            // date of "0" opens VisitorUnassessFragment and any other value opens
                            // the index.
                            if (MylySettingInfo.getTest(mContext)) {
                                toFragment(IndexFragment.newInstance(), false);
                            } else if (MylySettingInfo.getSaveDate(mContext).equals("0")) {
                                toFragment(VisitorUnassessFragment.newInstance(), false);
                            } else {
                                toFragment(IndexFragment.newInstance(), false);
                            }
                        } else {
                            LoginFragment login = LoginFragment.newInstance();
                            login.setLancher(true);
                            toFragment(login, false);
                        }
                    }
                }
            }
        }, 500);
    }

    private void initWebView(String url) {
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnClose.setVisibility(View.VISIBLE);
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setVisibility(View.VISIBLE);
        // 设置WebView属性，能够执行Javascript脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 补充设置
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Every link is loaded in this same WebView and clears auto, so tapping anything cancels
        // the automatic hand-off; back then walks the page history through onBackPress.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                auto = false;
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.loadUrl(url);
        // auto is read only when the 5 s timer fires, so a link tapped at any moment before then
        // keeps the page open.
        mHandler2.postDelayed(new Runnable() {
            public void run() {
                if (auto) {
                    startApp();
                }
            }
        }, 5000);//设置倒计时5秒
    }

    /**
     * 登录
     */
    private void requestLogin(String strPhone, String strPwd, String flag) {
        // The password goes out as its MD5 hash; request id 1 ties the reply to case 1 of
        // onSussece and to the failure path.
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.LOGIN);
        http.setPostValueForKey("mobile", strPhone);
        http.setPostValueForKey("password", MD5Util.getMD5String(strPwd));
        http.setPostValueForKey("flag", flag);
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    @Override
    public void onDestroy() {
        // Clearing both handlers stops a queued startApp or guide countdown from routing after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onBackPress() {
        // mWebView is set only when the guide page was shown; without it, or once its history is
        // used up, back asks the activity to exit. Returning true means this fragment always
        // consumes the back press.
        if (mWebView == null) {
            ((WojkAndroidActivity) getActivity()).tryExit();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                ((WojkAndroidActivity) getActivity()).tryExit();
            }
        }
        return true;
    }

    private void parseLogin(byte[] data) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            // Result code 1 is success: test and visitor flags are turned off and the login flag
            // set before the session id and profile fields are saved.
            if (packet.getResultCode() == 1) {
                ParamsConfig.IS_TEST_DATA = false;
                ParamsConfig.IS_LOGIN = true;
                UserMrg.setVisitor(mContext, false);
                MylySettingInfo.setTest(mContext, false);
                // 登录成功,保存信息
                UserMrg.setSessionId(getContext(), packet.getString("sessionID"));
                UserMrg.setAoutoLogin(getApplicationContext(), true);
                JSONObject body = packet.getJSONObject("body");
                // The "" + prefix makes each stored value a plain string; startDate is saved as
                // the old-user marker.
                String strUserID = "" + body.getString("userID");
                String strUserName = "" + body.getString("userName");
                String strUserNichen = "" + body.getString("userNichen");
                String strUserSimplIntro = "" + body.getString("userSimpleIntro");
                String strUserSex = "" + body.getString("userSex");
                String strUserPhotoUrl = "" + body.getString("userPhotoUrl");
                String isOldUser = body.getString("startDate");

                MylySettingInfo.setUserID(mContext, strUserID);
                MylySettingInfo.setUserName(mContext, strUserName);
                MylySettingInfo.setUserNichen(mContext, strUserNichen);
                MylySettingInfo.setUserSimpleIntro(mContext, strUserSimplIntro);
                MylySettingInfo.setUserSex(mContext, strUserSex);
                MylySettingInfo.setUserPhotoUrl(mContext, strUserPhotoUrl);
                MylySettingInfo.setOlderUser(mContext, isOldUser);
                ((WojkAndroidActivity) getActivity()).toIndexFragment();
            } else {
                moreDevLogin(packet);
            }
        } catch (Exception e) {
            // Any parse or JSON error, such as a missing body field, is treated as a login failure
            // and routes to the login screen.
            e.printStackTrace();
            onFialed(1, 0);
        }
    }

    /**
     * Receives the parsed packet, which the casts rely on. Code 100016 is not treated as a failure
     * and opens the index; any other code shows the server message and goes on to onFialed.
     */
    public void moreDevLogin(JSONObject json) throws JSONException {
        if (((PrivanoPacket) json).getResultCode() != 100016) {
            showToast(((PrivanoPacket) json).getResultMsg());
            onFialed(1, ((PrivanoPacket) json).getResultCode());
        } else {
            toFragment(IndexFragment.newInstance(), false);
        }
    }

    @Override
    public void onSussece(int what, byte[] data, boolean fromCache) {
        switch (what) {
            case 1:
                parseLogin(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFialed(int what, int errorcode) {
        // Every failure, whatever the request id or error code, opens the login screen with
        // setLancher(true).
        LoginFragment frag = LoginFragment.newInstance();
        frag.setLancher(true);
        toFragment(frag, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Hides the guide and cancels the 5 s countdown so startApp is not queued twice,
                // then starts routing at once.
                btnClose.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                mHandler2.removeCallbacksAndMessages(null);
                startApp();
                break;

            default:
                break;
        }
    }
}
