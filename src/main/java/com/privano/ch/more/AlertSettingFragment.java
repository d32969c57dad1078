/*
 * Shows the push-notification settings screen, with a master on/off checkbox stored on the device
 * and three category checkboxes whose values come from the server. When the view is built, init
 * reads the stored master flag and starts the load request (id 1). A successful load fills mObject
 * and the three checkboxes. Leaving through either title-bar button or a back press sends the save
 * request (id 2), but only after mObject has been loaded. The request id tells onSussece whether a
 * response belongs to the load or the save, and the master flag is written again once the server
 * confirms a save.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for HTTP results, title-bar clicks and changes to the master
 * checkbox, so every callback below shares the same view fields and mObject.
 */
public class AlertSettingFragment extends BaseFragment implements OnHttpListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static AlertSettingFragment newInstance() {
        AlertSettingFragment fragment = new AlertSettingFragment();
        return fragment;
    }

    /**
     * Holds the first element of the server's "remind" array. It stays null until a load succeeds
     * with result code 1. While it is null, saving does nothing, and re-enabling the master
     * checkbox does not change the category checkboxes.
     */
    private JSONObject mObject;
    private CheckBox notificationImageView, expertAnswerImageView, interviewImageView, assessmentImageView;
    private RelativeLayout expertLayout, interviewLayout, assessmentLayout;
    /**
     * Master push flag read from device settings: 0 means off, and any other value leaves the
     * checkbox in its layout state.
     */
    private int notificationStatus = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setMenuNone();
        // Inflate the layout for this fragment
        mRoot = inflater.inflate(R.layout.fragment_alert_setting, container, false);
        init();
        return mRoot;
    }

    private void init() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title);
        setTitle("推送设置", bar);
        bar.setLeftButtonText("返回", this);
        notificationImageView = (CheckBox) findViewById(R.id.notificationset_op);
        // The listener is attached before the setChecked(false) below. If the checkbox starts
        // checked, that call fires onCheckedChanged, which hides the category rows and stores 0
        // again.
        notificationImageView.setOnCheckedChangeListener(this);
        expertLayout = (RelativeLayout) findViewById(R.id.notificationset_expertanswer_layout);
        interviewLayout = (RelativeLayout) findViewById(R.id.notificationset_system_layout);
        assessmentLayout = (RelativeLayout) findViewById(R.id.notificationset_assessment_layout);
        expertAnswerImageView = (CheckBox) findViewById(R.id.notificationset_expertanswer_op);
        interviewImageView = (CheckBox) findViewById(R.id.notificationset_systemt_op);
        assessmentImageView = (CheckBox) findViewById(R.id.notificationset_assessment_op);
        notificationStatus = MylySettingInfo.getPushStatus(getActivity());
        if (notificationStatus == 0) {
            notificationImageView.setChecked(false);
        }
        // The load runs on every view creation, and its result arrives in onSussece with what ==
        // 1.
        loadNotifySetRequest();
    }


    /**
     * 获取提醒设置
     */
    public void loadNotifySetRequest() {
        showProDialog("获取设置中,请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.REMIND_GET);
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    /**
     * Sends all five code/value pairs as one JSON array. The early return means nothing is posted
     * if the last load failed or has not finished yet.
     */
    public void loadSaveDataRequest() {
        if (mObject == null) {
            return;
        }
        showProDialog("保存设置中,请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.REMIND_SAVE);
        JSONArray mJsonArray = new JSONArray();
        JSONObject mJsonObject1 = new JSONObject();
        JSONObject doctorAnswer = new JSONObject();
        JSONObject mJsonObject2 = new JSONObject();
        JSONObject sysRemind = new JSONObject();
        JSONObject assessment = new JSONObject();

        try {
            // isValid and bestAnswer are always sent as "1". doctorAnswer, news and assessment
            // send "1" or "0" from their checkboxes, for example a checked news box gives
            // {"code":"news","value":"1"}.
            mJsonObject1.put("code", "isValid");
            mJsonObject1.put("value", "1");

            doctorAnswer.put("code", "doctorAnswer");
            doctorAnswer.put("value", String.valueOf(expertAnswerImageView.isChecked() ? 1 : 0));

            mJsonObject2.put("code", "bestAnswer");
            mJsonObject2.put("value", "1");

            sysRemind.put("code", "news");
            sysRemind.put("value", String.valueOf(interviewImageView.isChecked() ? 1 : 0));

            assessment.put("code", "assessment");
            assessment.put("value", String.valueOf(assessmentImageView.isChecked() ? 1 : 0));

            mJsonArray.put(mJsonObject1);
            mJsonArray.put(doctorAnswer);
            mJsonArray.put(mJsonObject2);
            mJsonArray.put(sysRemind);
            mJsonArray.put(assessment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server receives the whole array as a single string under the key paramKey.
        http.setPostValueForKey("paramKey", mJsonArray.toString());
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                ((WojkAndroidActivity) getActivity()).toggle();
                // The menu toggle runs before the save is requested, and the save response still
                // arrives through onSussece while the drawer moves.
                loadSaveDataRequest();
                break;
            case R.id.btn_top_right:
                loadSaveDataRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPress() {
        // Back press saves, then opens the left view. Returning true consumes the event, so the
        // default back handling does not run.
        loadSaveDataRequest();
        ((WojkAndroidActivity) getActivity()).showLeftView();
        return true;
    }


    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        cancelProDialog();
        if (what == 1) {
            try {
                PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
                if (packet.getResultCode() == 1) {
                    // Expects body.remind to be an array and uses only its first element. A
                    // missing key or an empty array throws, which the catch below swallows,
                    // leaving mObject null and saving disabled.
                    JSONArray mJsonArray = packet.getJSONObject("body").getJSONArray("remind");
                    mObject = mJsonArray.getJSONObject(0);
                    // optInt returns 0 for an absent key, so a missing entry shows as unchecked.
                    expertAnswerImageView.setChecked(mObject.optInt("doctorAnswer") == 1 ? true : false);
                    interviewImageView.setChecked(mObject.optInt("news") == 1 ? true : false);
                    assessmentImageView.setChecked(mObject.optInt("assessment") == 1 ? true : false);
                } else {
                    showToast(packet.getResultMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == 2) {
            try {
                PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
                if (packet.getResultCode() == 1) {
                    // The master flag is stored again only after the server accepts the save,
                    // using the checkbox state at the moment the response arrives.
                    MylySettingInfo.setPushStatus(getActivity(), notificationImageView.isChecked() ? 1 : 0);
                    showToast("保存成功");
                } else {
                    showToast(packet.getResultMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        // Both request ids share the same failure path. mObject keeps its previous value, so after
        // a failed load a save stays disabled.
        cancelProDialog();
        PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When the master is turned on, the category checkboxes are reset to the last values
        // loaded from the server, which drops any edits that were not saved.
        if (isChecked) {
            // settings may not have been loaded yet
            if (mObject != null) {
                expertAnswerImageView.setChecked(mObject.optInt("doctorAnswer") == 1 ? true : false);
                interviewImageView.setChecked(mObject.optInt("news") == 1 ? true : false);
                assessmentImageView.setChecked(mObject.optInt("assessment") == 1 ? true : false);
            }
            expertAnswerImageView.setClickable(true);
            interviewImageView.setClickable(true);
            assessmentImageView.setClickable(true);
            expertLayout.setVisibility(View.VISIBLE);
            interviewLayout.setVisibility(View.VISIBLE);
            assessmentLayout.setVisibility(View.VISIBLE);
            MylySettingInfo.setPushStatus(getActivity(), 1);
        } else {
            // INVISIBLE keeps the rows' space in the layout. Their checkbox states are untouched,
            // so a later save still sends them.
            expertLayout.setVisibility(View.INVISIBLE);
            interviewLayout.setVisibility(View.INVISIBLE);
            assessmentLayout.setVisibility(View.INVISIBLE);
            MylySettingInfo.setPushStatus(getActivity(), 0);
        }
    }
}
