package com.privano.ch.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privano.ch.ActivityFragmentable;
import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomProgressDialog;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.widget.TitleBarView;

import java.util.ArrayList;

public class YYGH_TaskActivity extends FragmentActivity implements ActivityFragmentable, OnPageChangeListener, OnClickListener {

    private TitleBarView mTitleBar;
    private TaskFragment mYYGH_Hospital;
    private TaskFragment mYYGH_Spec;
    private TaskFragment mYYGH_Doctor;
    private TaskFragment mYYGH_Method;
    private ViewPager viewPager;//页卡内容
    private ImageView imageView;// 动画图片
    /**
     * The left margin that centers the cursor image within its quarter of the screen width.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Starts from the index extra; toAnimTitle reads it as the start point of the slide and then
     * overwrites it.
     */
    private int currIndex;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    /**
     * Distance in pixels between neighbouring tab positions, used to scale the cursor slide.
     */
    int one;
    private MainFragmentPagerAdapter mAdapter;
    /**
     * Shared with the pager adapter; after it changes, the adapter must be refreshed before the
     * pager shows the change.
     */
    private ArrayList<BaseFragment> fragments;

    private TaskInfo mTaskInfo;
    private boolean isFromStore;
    private CustomProgressDialog mProDialog;

    /**
     * Order matches page indices 0 to 3, so tab i and page i refer to the same step.
     */
    final int[] resTitles = new int[] {
        R.id.text0, R.id.text1, R.id.text2, R.id.text3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_yygh_task);

        currIndex = getIntent().getIntExtra("index", 0);
        mTaskInfo = (TaskInfo) getIntent().getSerializableExtra("obj");
        isFromStore = getIntent().getBooleanExtra("isfromstore", false);
        init();
    }

    private void init() {
        mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("我要预约");
        mTitleBar.setLeftButtonText("返回", this);

        mTitleBar.setRightButtonText("收藏", this);
        mTitleBar.getRightButton().setVisibility(View.INVISIBLE);

        this.viewPager = (ViewPager) findViewById(R.id.vPager);

        imageView = (ImageView) findViewById(R.id.cursor);

        fragments = new ArrayList<BaseFragment>();
        mAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(mAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenW = dm.widthPixels;
        // The cursor is a quarter of the screen wide, one slot per tab.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenW / 4, RelativeLayout.LayoutParams.MATCH_PARENT));

        bmpW = imageView.getMeasuredWidth();

        // If the image has not been measured yet, bmpW is 0; on a 1080 px screen that gives offset
        // 135 and, below, one equals 270, a quarter of the width.
        offset = (screenW / 4 - bmpW) / 2;// 计算偏移量

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
        one = offset * 2 + bmpW;// 一个间隔

        // The store entry shows only the method page, with no page listener and no tab clicks.
        if (isFromStore) {
            mYYGH_Method = new YYGH_Method();
            mYYGH_Method.setTaskInfo(mTaskInfo);
            fragments.add(mYYGH_Method);
            mAdapter.notifyDataSetChanged();

            // Slides the cursor to slot 3 and sets currIndex to 3, so the loop below colors tab 3
            // blue.
            toAnimTitle(3);
            for (int i = 0; i < resTitles.length; i++) {
                TextView tv = (TextView) findViewById(resTitles[i]);
                if (currIndex == i) {
                    tv.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.text_defualt));
                }
            }
            return;
        }

        viewPager.setOnPageChangeListener(this);

        checkTaskInfo();

        for (int i = 0; i < resTitles.length; i++) {
            TextView tv = (TextView) findViewById(resTitles[i]);
            tv.setOnClickListener(this);
        }
    }

    private void checkTaskInfo() {
        // Creates pages 0 through progress, so progress 2 yields the hospital, department and
        // doctor pages; values above 3 add nothing more.
        for (int i = 0; i < mTaskInfo.progress + 1; i++) {
            switch (i) {
                case 0:
                    mYYGH_Hospital = new YYGH_Hospitor();
                    mYYGH_Hospital.setTaskInfo(mTaskInfo);
                    fragments.add(mYYGH_Hospital);
                    break;
                case 1:
                    mYYGH_Spec = new YYGH_SPEC();
                    mYYGH_Spec.setTaskInfo(mTaskInfo);
                    fragments.add(mYYGH_Spec);
                    break;
                case 2:
                    mYYGH_Doctor = new YYGH_Doctor();
                    mYYGH_Doctor.setTaskInfo(mTaskInfo);
                    fragments.add(mYYGH_Doctor);
                    break;
                case 3:
                    mYYGH_Method = new YYGH_Method();
                    mYYGH_Method.setTaskInfo(mTaskInfo);
                    fragments.add(mYYGH_Method);
                    break;
            }
        }
        mAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currIndex, true);

        // Titles are colored here only for page 0, since for other pages the pager's
        // onPageSelected colors them.
        if (currIndex == 0) {
            checkTitles(currIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Moves the cursor, recolors the tabs, and shows the favorite button only on the method page,
     * index 3.
     */
    @Override
    public void onPageSelected(int index) {
        toAnimTitle(index);
        checkTitles(index);

        // 刷新收藏按钮状态
        if (index == 3) {
            mTitleBar.getRightButton().setVisibility(View.VISIBLE);
        } else {
            mTitleBar.getRightButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides from the old slot to the new one; with one = 270, going from page 1 to page 3 moves
     * the cursor from x = 270 to x = 810. fillAfter keeps it there.
     */
    private void toAnimTitle(int position) {
        Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
        currIndex = position;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        imageView.startAnimation(animation);
    }

    public void hideBtnStore() {
    }

    /**
     * 检查当前页签
     *
     * @param position
     */
    private void checkTitles(int position) {
        // The current tab is blue, steps already reached are black, and steps not yet reached use
        // the default color; for progress 1 at position 0 this gives tab 0 blue, tab 1 black, and
        // tabs 2 and 3 default.
        for (int i = 0; i < resTitles.length; i++) {
            TextView tv = (TextView) findViewById(resTitles[i]);
            if (position == i) {
                tv.setTextColor(getResources().getColor(R.color.blue));
            } else if (i <= mTaskInfo.progress) {
                tv.setTextColor(Color.BLACK);
            } else {
                tv.setTextColor(getResources().getColor(R.color.text_defualt));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tab jumps only to a step already reached, that is, one whose index is at most
        // progress.
        if (id == R.id.text0) {
            if (mTaskInfo.progress >= 0) {
                viewPager.setCurrentItem(0, true);
            }
        } else if (id == R.id.text1) {
            if (mTaskInfo.progress >= 1) {
                viewPager.setCurrentItem(1, true);
            }
        } else if (id == R.id.text2) {
            if (mTaskInfo.progress >= 2) {
                viewPager.setCurrentItem(2, true);
            }
        } else if (id == R.id.text3) {
            if (mTaskInfo.progress >= 3) {
                viewPager.setCurrentItem(3, true);
            }

        } else if (id == R.id.btn_top_left) {
            onGoBack(1000);

        } else if (id == R.id.btn_top_right) {
            // When logged in, the right button asks the method page to store the doctor; otherwise
            // it leaves with code 2000.
            if (ParamsConfig.IS_LOGIN) {
                if (mYYGH_Method != null) {
                    ((YYGH_Method) mYYGH_Method).requestToStoreDoctor();
                }
            } else {
                onGoBack(2000);
            }
        }
    }

    /**
     * The result code -1 equals RESULT_OK; the caller reads towhere and the updated TaskInfo.
     */
    public void onGoBack(int toWhere) {
        Intent it = new Intent();
        it.putExtra("towhere", toWhere);
        it.putExtra("obj", mTaskInfo);
        setResult(-1, it);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the first page leaves with code 1000; on any other page it returns to page 0 and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewPager.getCurrentItem() == 0) {
                onGoBack(1000);
            } else {
                viewPager.setCurrentItem(0, true);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    public void nextTask() {
        // ViewPager clamps an index past the last page, so on the last page this stays put.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    /**
     * Restarts the flow with only the hospital page, discarding every later page.
     */
    public void toHospitor(final TaskInfo taskInfo) {
        mTaskInfo = taskInfo;
        mTaskInfo.progress = 0;
        mYYGH_Hospital = new YYGH_Hospitor();
        mYYGH_Hospital.setTaskInfo(taskInfo);
        fragments.clear();

        fragments.add(mYYGH_Hospital);
        mAdapter.update();
        viewPager.setCurrentItem(0, true);
    }

    public void toKS(final TaskInfo taskInfo) {
        mTaskInfo = taskInfo;
        mTaskInfo.progress = 1;
        mYYGH_Spec = new YYGH_SPEC();
        mYYGH_Spec.setTaskInfo(taskInfo);

        // Keeps pages 0 to progress - 1; for example, with four pages and progress 1 it removes
        // indices 3, 2 and 1 before the new department page takes index 1.
        while (fragments.size() > taskInfo.progress) {
            fragments.remove(fragments.size() - 1);
        }
        fragments.add(mYYGH_Spec);
        mAdapter.update();
        viewPager.setCurrentItem(1, true);
    }

    public void toDoctor(final TaskInfo taskInfo) {
        mTaskInfo = taskInfo;
        mTaskInfo.progress = 2;
        mYYGH_Doctor = new YYGH_Doctor();
        mYYGH_Doctor.setTaskInfo(taskInfo);

        // Same trimming for progress 2: the hospital and department pages remain, and the new
        // doctor page becomes index 2.
        while (fragments.size() > taskInfo.progress) {
            fragments.remove(fragments.size() - 1);
        }
        fragments.add(mYYGH_Doctor);
        mAdapter.update();
        viewPager.setCurrentItem(2, true);
    }

    public void toMethod(final TaskInfo taskInfo) {
        mTaskInfo = taskInfo;
        mTaskInfo.progress = 3;
        mYYGH_Method = new YYGH_Method();
        mYYGH_Method.setTaskInfo(taskInfo);

        // Same trimming for progress 3: the new method page replaces any existing one at index 3.
        while (fragments.size() > taskInfo.progress) {
            fragments.remove(fragments.size() - 1);
        }
        fragments.add(mYYGH_Method);
        mAdapter.update();
        viewPager.setCurrentItem(3, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity that returns RESULT_OK also closes this activity.
        if (resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void toFragment(Fragment fragment, boolean canBack, boolean anim) {
        FragmentMrg.toFragment(this, fragment, canBack, anim);
    }

    @Override
    public void showProgressDialog(String msg) {
        // Creates one dialog lazily and reuses it; repeated calls only update the message and show
        // it if it is hidden.
        if (mProDialog == null) {
            mProDialog = CustomProgressDialog.createDialog(this);
            mProDialog.setCanceledOnTouchOutside(false);
        }
        mProDialog.setMessage(msg);
        if (!mProDialog.isShowing()) {
            mProDialog.show();
        }
    }

    @Override
    public void closeProgressDialog() {
        // Does nothing if no dialog has been created yet.
        if (mProDialog != null) {
            mProDialog.dismiss();
        }
    }
}
