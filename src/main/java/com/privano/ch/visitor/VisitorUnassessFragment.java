/*
 * Shows the screen for a visitor who has not done an assessment yet: one button opens the
 * assessment and one opens login, and back always goes to the activity's tryExit instead of
 * popping the fragment.
 */
package com.privano.ch.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.user.LoginFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 游客状态
 *
 */
public class VisitorUnassessFragment extends BaseFragment implements View.OnClickListener {

    public static VisitorUnassessFragment newInstance() {
        VisitorUnassessFragment fragment = new VisitorUnassessFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_unassess, container, false);
        init();

        return mRoot;
    }

    private void init() {
        findViewById(R.id.btn_assess).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_assess:
                // Opens the assessment without any date check, unlike the assess button in
                // VisitorFragment.
                toFragment(AssessQuestionFragment.newInstance(), true);
                break;
            case R.id.btn_login:
                // Logs a skip event to Umeng analytics, then pushes a login fragment with
                // setShowBack(true).
                MobclickAgent.onEvent(mContext, "006-Skip Assessment");
                LoginFragment frg = LoginFragment.newInstance();
                frg.setShowBack(true);
                toFragment(frg, true);
                break;

        }
    }

    @Override
    public boolean onBackPress() {

        ((WojkAndroidActivity) getActivity()).tryExit();

        return true;
    }
}
