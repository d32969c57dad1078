/*
 * Builds the visitor-mode assessment screen: a title bar with a login button, an assess button, a
 * line about when the next assessment is allowed, and a six-digit counter of assessments. The
 * stored last-assessment date sets the state: "0" means never assessed and the button is enabled;
 * otherwise the day gap must reach 7. init also starts the counter animation by posting one
 * message per digit to mHandler, which re-posts itself with growing delays until that digit's
 * entry in time passes 220. type, set through newInstance, adds a back button and decides whether
 * back exits the app or pops the fragment.
 */
package com.privano.ch.visitor;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.assess.AssessQuestionFragment;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

/**
 * 游客状态
 *
 */
public class VisitorFragment extends BaseFragment implements View.OnClickListener, ViewSwitcher.ViewFactory {

    private Button btnAssess;
    private TextView tvDay;
    private View dayView;
    private int day;
    /**
     * 1 adds a back button in the title bar; on back, 0 exits through the activity and any other
     * value pops the fragment.
     */
    private int type;

    /**
     * Animation duration in ms for each digit, indexed like mRes. mHandler adds 10 to an entry on
     * each tick and stops that digit once the entry exceeds 220, so the left digit, starting at
     * 210, ticks twice and the right one, starting at 150, ticks eight times.
     */
    private int time[] = new int[] { 210, 200, 190, 180, 170, 160, 150 };//设置显示数字的间隔时间

    public static VisitorFragment newInstance(int type) {
        VisitorFragment fragment = new VisitorFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_visitor, container, false);
        init();

        return mRoot;
    }

    private void init() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title);
        bar.setTitle("健康评估");
        if (type == 1) {
            bar.setLeftButtonText("返回", this);
        }
        bar.setRightButtonText("登录", this);

        btnAssess = (Button) findViewById(R.id.btn_assess);
        btnAssess.setOnClickListener(this);
        dayView = findViewById(R.id.day);
        tvDay = (TextView) findViewById(R.id.tv_day);
        if (MylySettingInfo.getSaveDate(mContext).equals("0")) {//还没进行过评估
            tvDay.setText("现在可以进行评估啦 ");
        } else {//已经进行过评估
            // day is KWUtil.getQuot of today and the saved date, truncated to int; on the
            // never-assessed path it stays 0. A gap of 3, for example, shows 7 - 3 = 4 days left.
            day = (int) (KWUtil.getQuot(KWUtil.getDate(), MylySettingInfo.getSaveDate(mContext)));
            if (day >= 7) {//可以进行评估
                tvDay.setText("现在可以进行评估啦 ");
                btnAssess.setEnabled(true);
                btnAssess.setBackgroundResource(R.drawable.btn_orange);
            } else {//不能评估
                int tmp = (7 - day);
                tvDay.setText(String.format("距离下次评估还剩%d天", tmp));
            }
        }

        // Repeats the enable decision so that the disabled case also gets the grey text; taken
        // together, the button ends enabled exactly when there is no saved date or day >= 7.
        if ((!MylySettingInfo.getSaveDate(mContext).equals("0")) && day < 7) {
            btnAssess.setBackgroundResource(R.drawable.btn_assess_un);
            btnAssess.setEnabled(false);
            btnAssess.setTextColor(Color.parseColor("#999999"));
        } else {
            btnAssess.setEnabled(true);
            btnAssess.setBackgroundResource(R.drawable.btn_orange);
        }
        int value = Integer.parseInt(MylySettingInfo.getAssessNum(mContext));
        // Zero-pads to six characters to fill the six switchers in mRes; for example 1234 becomes
        // "001234", and each character is then used as an index into mImgRes.
        String str = String.format("%06d", value);
        System.out.println(str);
        int len = str.length();
        System.gc();
        for (int i = 0; i < len; i++) {
            int num = Integer.valueOf(String.valueOf(str.charAt(i)));
            System.out.println(num);
            ImageSwitcher tv = (ImageSwitcher) findViewById(mRes[i]);
            tv.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
            tv.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
            // The factory must be set before setImageResource, because the switcher's child
            // ImageViews are created through makeView.
            tv.setFactory(this);
            tv.setImageResource(mImgRes[num]);
            // what and arg1 carry the digit position and arg2 the digit; the handler reads what
            // and arg2.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(i, i, num), 100);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_left:
                onBackPress();
                break;
            case R.id.btn_assess:

                // 没进行过评估为0次
                if (MylySettingInfo.getSaveDate(mContext).equals("0")) {
                    toFragment(AssessQuestionFragment.newInstance(), true);
                } else {
                    // With a saved date and fewer than 7 days the tap does nothing, which matches
                    // the disabled button set in init.
                    if (day >= 7) {
                        // 跳转到新评估
                        toFragment(AssessQuestionFragment.newInstance(), true);
                    }
                }

                break;
            case R.id.btn_top_right:
                MobclickAgent.onEvent(mContext, "006-EnterLogin");
                LoginFragment frg = LoginFragment.newInstance();
                frg.setShowBack(true);
                toFragment(frg, true);
                break;
        }
    }

    private int[] mImgRes = new int[] { R.drawable.assess_0, R.drawable.assess_1, R.drawable.assess_2, R.drawable.assess_3, R.drawable.assess_4,
            R.drawable.assess_5, R.drawable.assess_6, R.drawable.assess_7, R.drawable.assess_8, R.drawable.assess_9 };

    private int[] mRes = new int[] { R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5 };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int position = msg.what;
            int num = msg.arg2;
            ImageSwitcher tv = (ImageSwitcher) findViewById(mRes[position]);

            // Once this digit's duration has passed 220, no further message is posted, so its
            // animation ends.
            if (time[position] > 220) {

                if (position == (mImgRes.length - 1)) {
                    Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                    inAnimation.setDuration(400);
                    tv.setInAnimation(inAnimation);
                    Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                    outAnimation.setDuration(400);
                    tv.setOutAnimation(outAnimation);
                    tv.setImageResource(mImgRes[num]);
                }

            } else {
                // 滚动中显示的数字，消息里仍传原始数字
                int index = (220 / time[position] + num - 1) % mImgRes.length;
                // For durations from 150 to 220, integer division gives 220 / time = 1, so index
                // becomes num % 10, which is num, and each tick slides the real digit in again.
                tv.setImageResource(mImgRes[index]);
                // Lengthens the next slide by 10 ms and uses the same value as the delay before
                // the next tick, so each digit slows down as it runs.
                time[position] += 10;
                int duration = time[position];
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
                inAnimation.setDuration(duration);
                tv.setInAnimation(inAnimation);
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
                outAnimation.setDuration(duration);
                tv.setOutAnimation(outAnimation);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(position, position, num), duration);
            }

        }
    };

    private void registTip() {
        // Days left come from the stored assess day rather than from the date gap; a stored 2, for
        // example, shows 5.
        int tmp = (7 - Integer.parseInt(MylySettingInfo.getAssessDay(mContext)));
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage(String.format("距离下次评估还剩%d天", tmp));
        builder.setPositiveButton("我知道了", null);
        builder.create().show();
    }

    @Override
    public boolean onBackPress() {
        // Returns true in both branches, so the back press counts as handled.
        if (type == 0) {
            ((WojkAndroidActivity) getActivity()).tryExit();
        } else {
            FragmentMrg.toBack(this);
        }

        return true;
    }

    @Override
    public View makeView() {
        // Supplies the ImageViews that each ImageSwitcher flips between, sized to wrap their digit
        // image.
        ImageView i = new ImageView(getApplicationContext());
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return i;
    }

}
