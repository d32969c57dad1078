/*
 * Runs the login screen: fields are prefilled from the last attempt or from the saved credentials.
 * The login button or the Enter key checks both fields are filled and the phone is valid, then
 * posts the mobile, the MD5 of the password and login_flag. Result code 1 saves the session, login
 * flags and profile, clears step data when the account changed, and switches the activity home.
 * Code 100016 asks to confirm and resends with flag "1"; other codes toast the server message.
 * Back exits the app when isLancher is set, otherwise it pops this fragment.
 */
package com.privano.ch.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.pedometer.StepDataMrg;
import com.privano.ch.pedometer.StepLocMrg;
import com.privano.ch.pedometer.StepMrg;
import com.privano.ch.pedometer.StepService;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UITool;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import org.chenai.util.MD5Util;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginFragment extends BaseFragment implements View.OnKeyListener, DialogInterface.OnClickListener,
        View.OnClickListener, Animation.AnimationListener, OnHttpListener {

    private View btnRegist;
    /**
     * Last values passed to requestLogin; showInpuView prefers them over saved credentials, and
     * parseLogin saves them on success.
     */
    private String strPwd;
    private String strUserName;
    private EditText edtPwd;
    private EditText edtUserName;
    private Button btnLogin;
    /**
     * When true, back asks the activity to exit instead of popping this fragment.
     */
    private boolean isLancher;
    /**
     * Starts as "0" and becomes "1" once the user confirms the multi-login dialog; later attempts
     * from this instance keep sending "1".
     */
    private String login_flag = "0";

    public void setLancher(boolean isLancher) {
        this.isLancher = isLancher;
    }

    /**
     * Read only in init, so it must be set before the view is created.
     */
    private boolean showBack = false;

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    /**
     * 实例化对象
     *
     * @return LoginFragment
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    /**
     * 创建界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_login, container, false);
        init();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cleared strings make a recreated view fall back to the saved credentials in
        // showInpuView.
        btnRegist = null;
        strPwd = null;
        strUserName = null;
        edtPwd = null;
        btnLogin = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Needs the view created first, because the edit fields are assigned only in init.
     */
    public void setValue(final String phone, final String pwd) {
        edtUserName.setText(phone);
        edtPwd.setText(pwd);
    }

    private void init() {
        MobclickAgent.onEvent(mContext, "003-Login");
        // The root stays disabled until onAnimationEnd enables it.
        mRoot.setEnabled(false);
        // 找回密码
        TextView btnResetPwd = (TextView) findViewById(R.id.btn_reset_pwd);
        btnResetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnResetPwd.setOnClickListener(this);

        TitleBarView bar = (TitleBarView) findViewById(R.id.title);
        setTitle("掌控健康", bar);

        edtUserName = (EditText) findViewById(R.id.edt_username);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        UITool.setEditWithClearButton(edtUserName, R.drawable.btn_txt_clear);
        UITool.setEditWithClearButton(edtPwd, R.drawable.btn_txt_clear);
        closeInputMethodManager(edtUserName.getWindowToken());
        closeInputMethodManager(edtPwd.getWindowToken());
        btnRegist = findViewById(R.id.btn_regist);
        btnLogin = (Button) findViewById(R.id.btn_login);
        // The back button appears only when showBack was set before creation.
        if (showBack) {
            bar.setLeftButtonText("返回", this);
        }

        showInpuView();
    }

    private void showInpuView() {
        btnRegist.setVisibility(View.VISIBLE);
        btnLogin.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
        edtPwd.setOnKeyListener(this);
        // Both last-attempt values must be non-empty to be reused, as after a failed request
        // refilled from onFialed; otherwise the saved login name and password are shown.
        if (!TextUtils.isEmpty(strPwd) && !TextUtils.isEmpty(strUserName)) {
            edtUserName.setText(strUserName);
            edtPwd.setText(strPwd);
        } else {
            edtUserName.setText(UserMrg.getLoginName(getApplicationContext()));
            edtPwd.setText(UserMrg.getLoginPwd(getApplicationContext()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 验证是否填写
     */
    private boolean checkEdit(EditText edt) {
        // An empty field gets an inline error and returns false. Callers chain it with &&, so the
        // password is checked only when the username passes.
        boolean flag = true;
        String str = edt.getText().toString();
        if (TextUtils.isEmpty(str)) {
            UITool.showEditError(edt, "不能为空！");
            flag = false;
        }
        return flag;
    }

    private void requestLogin(String strPhone, String strPwd, String flag) {
        // The dialog opens before the empty check, and the empty branch closes it at once without
        // sending.
        showProDialog("正在登录...");
        // Kept before sending so parseLogin can compare and save the submitted account.
        strUserName = strPhone;
        this.strPwd = strPwd;
        login_flag = flag;
        if (TextUtils.isEmpty(strPhone) || TextUtils.isEmpty(strPwd)) {
            showInpuView();
            cancelProDialog();
        } else {
            PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.LOGIN);
            http.setPostValueForKey("mobile", strPhone);
            // Only the MD5 hash of the password is posted; the plain text is what parseLogin saves
            // locally on success.
            http.setPostValueForKey("password", MD5Util.getMD5String(strPwd));
            http.setPostValueForKey("flag", flag);
            // Id 1 routes the reply to parseLogin.
            http.setOnHttpListener(1, this);
            http.startAsynchronous();
            closeInputMethodManager(edtUserName.getWindowToken());
            closeInputMethodManager(edtPwd.getWindowToken());
        }
    }

    private void toRegister() {
        toFragment(RegisterFragment1.newInstance(null, false), true, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_top_left:// 返回
                FragmentMrg.toBack(this);
                break;
            case R.id.btn_login:// 登陆
                // Both fields must be non-empty and the username must pass KWUtil's phone check;
                // otherwise only an inline error shows and nothing is sent.
                if (checkEdit(edtUserName) && checkEdit(edtPwd)) {
                    if (!KWUtil.checkPhoneNum(edtUserName.getText().toString())) {
                        UITool.showEditError(edtUserName, "请输入正确的手机号");
                    } else {
                        String strPhone = edtUserName.getText().toString();
                        String strPwd = edtPwd.getText().toString();
                        String flag = login_flag.toString();
                        requestLogin(strPhone, strPwd, flag);
                    }
                }
                break;
            case R.id.btn_regist:// 注册
                toRegister();
                break;
            case R.id.btn_reset_pwd:// 重置密码
                toResetPwd();
                break;
        }
    }

    /**
     * 重置密码
     */
    public void toResetPwd() {
        showToast("找回密码");
        // Reset reuses the registration fragment with the typed username and true, while register
        // passes null and false.
        toFragment(RegisterFragment1.newInstance(edtUserName.getText().toString(), true), true, false);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Re-enables the root disabled in init.
        mRoot.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void parseLogin(byte[] data) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
            UserMrg.setVisitor(mContext, false);
            MylySettingInfo.setTest(mContext, false);
            // The session id comes from the top level of the packet, not from body.
            UserMrg.setSessionId(getContext(), packet.getString("sessionID"));
                ParamsConfig.IS_TEST_DATA = false;
                ParamsConfig.IS_LOGIN = true;
                ParamsConfig.setUnLogin(mContext, true);
                // Compares the submitted phone with the saved login name before setLoginName
                // overwrites it. On a different account the step records and counter are cleared
                // and a walk update is flagged.
                if (!strUserName.equals(UserMrg.getLoginName(mContext))) {
                    MylySettingInfo.setUpdateWalk(mContext, true);
                    StepMrg.clear(mContext);
                    StepLocMrg.clear(mContext);
                    StepDataMrg.clear(mContext);
                    StepService.mSteps = 0;
                }
                // Any missing body field throws into the catch and shows the failure toast,
                // although the session and login flags above are already saved.
                JSONObject body = packet.getJSONObject("body");
                UserMrg.setVisitor(mContext, false);
                UserMrg.setAoutoLogin(getApplicationContext(), true);
                UserMrg.setLoginName(getApplicationContext(), strUserName);
                UserMrg.setLoginPwd(getApplicationContext(), strPwd);
                String strUserID = "" + body.getString("userID");
                // This local shadows the field; the field's submitted phone was already saved as
                // the login name.
                String strUserName = "" + body.getString("userName");
                String strUserNichen = "" + body.getString("userNichen");
                String strUserSimplIntro = "" + body.getString("userSimpleIntro");
                String strUserSex = "" + body.getString("userSex");
                String strUserPhotoUrl = "" + body.getString("userPhotoUrl");
                String strPhone = "" + body.getString("userMobilePhone");
                // The raw startDate string is what setOlderUser receives.
                String isOldUser = body.getString("startDate");

                MylySettingInfo.setUserID(mContext, strUserID);
                MylySettingInfo.setUserName(mContext, strUserName);
                MylySettingInfo.setUserNichen(mContext, strUserNichen);
                MylySettingInfo.setUserSimpleIntro(mContext, strUserSimplIntro);
                MylySettingInfo.setUserSex(mContext, strUserSex);
                MylySettingInfo.setUserPhotoUrl(mContext, strUserPhotoUrl);
                MylySettingInfo.setUserMobile(mContext, strPhone);

                MylySettingInfo.setOlderUser(mContext, isOldUser);
                ((WojkAndroidActivity) getActivity()).selectHome();
                ((WojkAndroidActivity) getActivity()).toIndexFragment();
            } else {
                // Every non-1 code goes through the multi-device check.
                moreDevLogin(packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("登录失败，请重试");
        }
    }

    /**
     * Takes a JSONObject but casts it to PrivanoPacket, so callers must pass a packet. Code 100016
     * shows the multi-login dialog: confirming sets the flag to "1" and resends the current field
     * text, and cancel does nothing. Other codes toast the server message.
     */
    public void moreDevLogin(JSONObject json) throws JSONException {
        if (((PrivanoPacket)json).getResultCode() == 100016) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.multi_login));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    login_flag = "1";
                    String strPhone = edtUserName.getText().toString();
                    String strPwd = edtPwd.getText().toString();
                    String flag = login_flag.toString();
                    requestLogin(strPhone, strPwd, flag);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            showToast(((PrivanoPacket)json).getResultMsg());
        }

    }

    /**
     * 软键盘事件处理
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles only Enter. While the progress dialog shows, the key is consumed without action;
        // if a field is empty it is not consumed; otherwise the login click runs, which checks
        // again and also validates the phone.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (!isProShowing()) {
                    if (checkEdit(edtUserName) && checkEdit(edtPwd)) {
                        onClick(btnLogin);
                    } else {
                        return flag;
                    }
                }
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    @Override
    public boolean onBackPress() {
        // Returns true on both paths, so back is always reported as handled here.
        if (isLancher) {
            ((WojkAndroidActivity) getActivity()).tryExit();
        } else {
            FragmentMrg.toBack(LoginFragment.this);
        }
        return true;
    }

    /**
     * The dialogs shown here use their own anonymous listeners, not this one.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onSussece(int what, byte[] data, boolean isCache) {
        // Only id 1 is sent by this fragment; other ids are ignored.
        cancelProDialog();
        switch (what) {
            case 1:
                parseLogin(data);
                break;
        }
    }

    @Override
    public void onFialed(int what, int arg) {
        // Shows the error, closes the dialog and refills the fields with the last attempt;
        // exceptions are only printed.
        try {
            PrivanoHttpErrorControl.parseError(getActivity(), arg);
            cancelProDialog();
            showInpuView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
