/*
 * Shows a blood pressure screen with two swipeable pages. The left page shows the latest systolic,
 * diastolic and pulse reading with its classification, and the right page shows stored history as
 * a chart or a table over a day, week, month or quarter window. Shaking the device starts a
 * Bluetooth measurement, and the reading passes through mHandler to be shown, spoken and uploaded,
 * with a retry dialog when the upload fails. On creation the latest reading and three months of
 * history are requested over HTTP, and the history rows are saved into a local FinalDb table that
 * every chart or table redraw queries by code and date window. Request ids 1, 2 and 3 route the
 * responses in onSussece, and oldTabIndex, isList and curveType together decide what the right
 * page draws.
 */
package com.privano.ch.bluetooth;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.FinalDb;
import com.privano.ch.BaseFragment;
import com.privano.ch.PrivanoPageAdapter;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.btutil.BloodListener;
import com.privano.ch.btutil.BluetoothModel;
import com.privano.ch.btutil.BluetoothUtil;
import com.privano.ch.btutil.SensorManagerHelper;
import com.privano.ch.btutil.TendencyLineFactory;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.BloodPressure;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.LimitUtil;
import com.privano.ch.util.SpeechUtil;
import com.privano.ch.util.TendencyUtil;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.CircleView;
import com.privano.ch.widget.CustomTendency;
import com.privano.ch.widget.DrawableCenterTextView;
import com.privano.ch.widget.LimitView;
import com.privano.ch.widget.PageControlView;
import com.privano.ch.widget.Tendency;
import com.privano.ui.RotateAnimUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.chenai.util.TimeUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is the listener for clicks, pager page changes, HTTP responses and shake
 * events, so each of those callbacks below runs against the same shared fields.
 */
public class BloodPressureFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, OnHttpListener, SensorManagerHelper.OnShakeListener {

    private ViewPager mViewPager;
    private ArrayList<View> mViews;

    private PageControlView vIndicator;

    private CircleView mCircleSZ, mCircleSS, mCircleMB;

    private TextView item;
    private ViewGroup layoutTag, layoutTendency;

    private View layoutView;
    private CustomTendency mCustomTendency;
    private DrawableCenterTextView listOrImg;
    /**
     * False while the chart is shown and true while the table is shown; onClick flips it and
     * onChoiceTab reads it to pick the list path or the curve path.
     */
    private boolean isList = false;

    private View health;
    private TextView item1;
    private TextView item2;
    private View layout_item, layout_child_item1, layout_child_item2;
    private View listItem;
    private TextView item_1;
    private TextView item_2;
    private LimitView child_item1_1, child_item1_1_1, child_item2_1;
    private TextView child_item1_2, child_item2_2;

    public static BloodPressureFragment newInstance() {
        BloodPressureFragment fraFragment = new BloodPressureFragment();
        return fraFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_blood_pressure, container, false);
        // init must run before showTip, because tvBtTip is only assigned inside initLeftView;
        // calling showTip first would dereference a null field.
        init();
        showTip("摇一摇，连接设备");
        return mRoot;
    }

    /**
     * Shared local store: parseHistory saves rows into it, readDataFromDb queries it for charts
     * and tables, and onDestroyView clears the BloodPressure rows when the view goes away.
     */
    FinalDb db = null;

    private void init() {
        db = FinalDb.create(getApplicationContext(), "wojk.db");

        View back = findViewById(R.id.btn_top_left);
        back.setOnClickListener(this);

        vIndicator = (PageControlView) findViewById(R.id.pageindicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViews = new ArrayList<View>();

        // Page order is fixed: the live-reading page goes in at index 0 and the history page at
        // index 1, and both the pager adapter and the indicator size themselves from mViews.
        View v = View.inflate(mContext, R.layout.blood_pressure_left, null);
        initLeftView(v);
        mViews.add(v);
        v = View.inflate(mContext, R.layout.blood_pressure_right, null);
        initRightView(v);
        mViews.add(v);

        mViewPager.setAdapter(new PagerAdapter());

        // The indicator is told the page count (two here) and its two drawables, then starts with
        // page 0 marked; onPageSelected moves the mark afterwards.
        vIndicator.init(mViews.size(), R.drawable.tab_1,R.drawable.tab_2);
        vIndicator.generatePageControl(0);
        mViewPager.setOnPageChangeListener(this);

        // Registers on a process-wide helper instance, so the listener stays attached until
        // onDestroyView calls stop on the same instance.
        SensorManagerHelper.getInstance(getApplicationContext()).setOnShakeListener(this);
    }

    /**
     * Status line on the left page; showTip, the connect-success callback and onShake all write to
     * it.
     */
    private TextView tvBtTip;
    private BluetoothUtil mBluetoothUtil;

    private void initLeftView(View v) {
        mCircleSZ = (CircleView) v.findViewById(R.id.circle_sz);
        mCircleSS = (CircleView) v.findViewById(R.id.circle_ss);
        mCircleMB = (CircleView) v.findViewById(R.id.circle_mb);

        // The two pressure circles get a 65 dp radius and the pulse circle 60 dp; only the
        // systolic and pulse circles are given a progress of 100, while the diastolic circle keeps
        // its default.
        mCircleSZ.setRadius(Util.dip2px(mContext, 65));
        mCircleSZ.setCircleColor(getResources().getColor(R.color.c_blue));
        mCircleSZ.setTextColor(getResources().getColor(R.color.c_blue));
        mCircleSZ.setTextSize(17);
        mCircleSS.setRadius(Util.dip2px(mContext, 65));
        mCircleSS.setCircleColor(getResources().getColor(R.color.c_green));
        mCircleSS.setProgress(100);
        mCircleSS.setTextSize(17);
        mCircleSS.setTextColor(getResources().getColor(R.color.c_green));
        mCircleMB.setRadius(Util.dip2px(mContext, 60));
        mCircleMB.setCircleColor(getResources().getColor(R.color.c_green2));
        mCircleMB.setProgress(100);
        mCircleMB.setTextSize(15);
        mCircleMB.setTextColor(getResources().getColor(R.color.c_green2));

        health = v.findViewById(R.id.health);
        item1 = (TextView) v.findViewById(R.id.item1);
        item2 = (TextView) v.findViewById(R.id.item2);
        child_item1_1 = (LimitView) v.findViewById(R.id.child_item1_1);
        child_item1_1_1 = (LimitView) v.findViewById(R.id.child_item1_1_1);
        child_item2_1 = (LimitView) v.findViewById(R.id.child_item2_1);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        layout_child_item1 = v.findViewById(R.id.layout_child_item1);
        layout_child_item2 = v.findViewById(R.id.layout_child_item2);
        child_item1_2 = (TextView) v.findViewById(R.id.child_item1_2);
        child_item2_2 = (TextView) v.findViewById(R.id.child_item2_2);

        tvBtTip = (TextView) v.findViewById(R.id.bt_tips);
        tvBtTip.setText("\u6447\u4e00\ufffd?,\u8fde\u63a5\u84dd\u7259");
        mBluetoothUtil = BluetoothUtil.getInstance();
        // The listener is installed on a shared BluetoothUtil instance; the connect callbacks only
        // defer to the base class, apart from updating the tip on success.
        mBluetoothUtil.setListener(new BloodListener() {
            @Override
            public void onConnectFail() {
                super.onConnectFail();
            }

            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();
                tvBtTip.setText("蓝牙连接成功");
            }

            @Override
            public void onReceiveData(BluetoothModel value) {
                // The reading is not applied to views here; it is posted as what 0 so mHandler
                // stores it, uploads it, shows it and closes the connection on the handler's
                // thread. The spoken sentence is built from diastolic, systolic and heart rate in
                // that order.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = value;
                mHandler.sendMessage(msg);

                SpeechUtil.getInstance(getActivity()).speech("您的舒张压为" + value.bloodpressurediastolic + "\uff0c\u6536\u7f29\u538b\ufffd?" + value.bloodpressuresystolic + "，心率为" + value.heartRate + "次每分钟");
            }
        });
        // Runs as part of building the left page, so the last stored reading is requested as soon
        // as the views exist; the response comes back as request id 1.
        lastTimeRecord();
    }

    private void lastTimeRecord() {
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_LAST_TIME);
        // Id 1 makes onSussece route the response to parseLastTime.
        http.setOnHttpListener(1, this);
        http.setPostValueForKey("type", "5");
        http.startAsynchronous();
    }

    /**
     * Fills the circles and the two summary rows from a fresh reading, then classifies it with
     * setBloodPressure and setPluse so the limit bars and tag drawables match the numbers.
     */
    public void showDataView(BluetoothModel value) {
        health.setVisibility(View.VISIBLE);
        mCircleSZ.setText(value.bloodpressurediastolic + "mmHg");
        mCircleSS.setText(value.bloodpressuresystolic + "mmHg");
        mCircleMB.setText(value.heartRate + "\ufffd?/\ufffd?");

        item1.setText("\ufffd?\ufffd?   " + value.bloodpressurediastolic + "/" + value.bloodpressuresystolic + "mmHg");
        item2.setText("脉搏   " + value.heartRate + "\ufffd?/\ufffd?");


        setBloodPressure(value);
        setPluse(value);
    }

    /**
     * Last reading received from the device, kept so that the retry dialog in tryAddData can
     * upload it again; it stays null until the first reading arrives.
     */
    private BluetoothModel tmpValue;

    private void addBpRecord(BluetoothModel value) {
        // Builds a one-element JSON array with systolic, diastolic and pulse, stamped with the
        // current local time in the same pattern that readDataFromDb and the adapters parse. Any
        // JSON exception is swallowed, and then no request is sent.
        try {
            JSONArray mJsonArray = new JSONArray();
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("high_blood_pressure", value.bloodpressuresystolic);
            mJsonObject.put("low_blood_pressure", value.bloodpressurediastolic);
            mJsonObject.put("pulse", value.heartRate);
            mJsonObject.put("date", TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            mJsonArray.put(mJsonObject);
            System.out.println(TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_ADD_DATA);
            // Id 3 routes a server response to parseAddData, and a transport failure to onFialed;
            // both paths can open the retry dialog.
            http.setOnHttpListener(3, this);
            http.setPostValueForKey("paramStr", mJsonArray.toString());
            http.setPostValueForKey("type", "5");
            http.startAsynchronous();
        } catch (Exception e) {
        }
    }

    /**
     * Teardown order: the Bluetooth link is closed, the shake sensor is stopped, the local
     * BloodPressure rows are cleared and speech is stopped, all before the base class tears the
     * view down.
     */
    @Override
    public void onDestroyView() {
        if (mBluetoothUtil != null) {
            mBluetoothUtil.close();
        }
        SensorManagerHelper.getInstance(getApplicationContext()).stop();
        try {
            // A failure while clearing the table is only printed, so speech is still stopped and
            // super.onDestroyView still runs.
            db.deleteByWhere(BloodPressure.class, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpeechUtil.getInstance(mContext).stopSpeech();
        super.onDestroyView();
    }

    /**
     * Wires the history page: the tab strip, the chart/table toggle, the chart view, the table
     * with its header, and the drop-down that picks blood pressure or pulse curves. It ends by
     * requesting the history that fills the local table.
     */
    private void initRightView(View v) {
        layoutTendency = (ViewGroup) v.findViewById(R.id.layout_tendency);
        layoutTag = (ViewGroup) v.findViewById(R.id.layout_tab);
        initTabLayout();
        listOrImg = (DrawableCenterTextView) v.findViewById(R.id.list_or_img);
        listOrImg.setOnClickListener(this);

        mCustomTendency = (CustomTendency) v.findViewById(R.id.custom);

        mListView = (ListView) v.findViewById(R.id.custom2);
        // The header row is added before setAdapter, which older Android releases require for
        // ListView headers.
        mListView.addHeaderView(View.inflate(mContext, R.layout.item_blood_pressure_header, null));
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);

        item = (TextView) v.findViewById(R.id.item);
        item.setText("\ufffd?\ufffd?");
        item.setOnClickListener(this);
        layout_item = v.findViewById(R.id.layout_item);
        listItem = v.findViewById(R.id.list_item);
        View item1 = v.findViewById(R.id.item_1);
        item1.setOnClickListener(this);
        View item2 = v.findViewById(R.id.item_2);
        item2.setOnClickListener(this);

        mCustomTendency.setLable1(" 收缩压mmHg", R.drawable.cur_green);
        mCustomTendency.setLable2(" 舒张压mmHg", R.drawable.cur_yellow);

        // The history request is sent after the chart and table exist, because parseHistory ends
        // by selecting a tab, and that draws into them.
        bpHistoryRecord();
    }

    private void bpHistoryRecord() {
        try {
            // The progress dialog is closed in onSussece or onFialed, whichever answers this
            // request.
            showProDialog("加载数据，请稍后...");

            // paramKey names the three codes wanted; parseHistory stores each returned entry under
            // its own code, and readDataFromDb later filters by that same code.
            JSONArray mJsonArray = new JSONArray();
            JSONObject mJsonObject1 = new JSONObject();
            JSONObject mJsonObject2 = new JSONObject();
            JSONObject mJsonObject3 = new JSONObject();
            mJsonObject1.put("code", "high_blood_pressure");
            mJsonObject2.put("code", "low_blood_pressure");
            mJsonObject3.put("code", "pulse");
            mJsonArray.put(mJsonObject1);
            mJsonArray.put(mJsonObject2);
            mJsonArray.put(mJsonObject3);

            String endDt, startDt;
            endDt = TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");

            Calendar cal = Calendar.getInstance();
            // Calendar.add on MONTH clamps the day, so on the 31st the start lands on the 30th
            // when the month three back has only 30 days.
            cal.add(Calendar.MONTH, -3);
            startDt = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");

            PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_HISTORY);
            // Id 2 routes the response to parseHistory.
            http.setOnHttpListener(2, this);
            http.setPostValueForKey("startDt", startDt);
            http.setPostValueForKey("endDt", endDt);
            http.setPostValueForKey("paramKey", mJsonArray.toString());
            http.startAsynchronous();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tags each tab child with its position so the shared listener can read the index back;
     * clicking the tab that is already selected does nothing.
     */
    private final void initTabLayout() {
        final View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (index != oldTabIndex) {
                    choiceTabUI(index);
                }
            }
        };
        ViewGroup layout = layoutTag;
        final int size = layout.getChildCount();
        for (int i = 0; i < size; i++) {
            final View item = layout.getChildAt(i);
            item.setTag(i);
            item.setOnClickListener(listener);
        }
    }

    /**
     * Index of the selected tab: 0 day, 1 week, 2 month, 3 quarter. The line factory,
     * drawBloodPressure and ListAdapter also read it to choose time formats and axes.
     */
    private int oldTabIndex = 0;

    /**
     * Restyles the previously selected tab as unselected and the new one as selected, then
     * redraws. Indices 0 and 3 get the left and right end-cap drawables and every other index the
     * centre one, which matches a four-tab strip.
     */
    private final void choiceTabUI(final int index) {
        TextView oldView = (TextView) layoutTag.getChildAt(oldTabIndex);
        TextView choiceView = (TextView) layoutTag.getChildAt(index);

        oldView.setTextColor(getResources().getColor(R.color.slect_black));
        if (oldTabIndex == 0) {
            oldView.setBackgroundResource(R.drawable.time_left);
        } else if (oldTabIndex == 3) {
            oldView.setBackgroundResource(R.drawable.time_right);
        } else {
            oldView.setBackgroundResource(R.drawable.time_center);
        }

        if (index == 0) {
            choiceView.setBackgroundResource(R.drawable.time1_left);
        } else if (index == 3) {
            choiceView.setBackgroundResource(R.drawable.time1_right);
        } else {
            choiceView.setBackgroundResource(R.drawable.time1_center);
        }
        choiceView.setTextColor(getResources().getColor(R.color.slect_white));
        // oldTabIndex is updated before onChoiceTab runs, because the drawing code, the line
        // factory and the adapter read the field rather than the argument.
        oldTabIndex = index;
        onChoiceTab(index);
    }

    private ListView mListView;
    private ListAdapter mAdapter;

    private final void onChoiceTab(int index) {
        if (isList) {// 列表
            // The three table lists are emptied first because showList only appends to them.
            mList1.clear();
            mList2.clear();
            mList3.clear();
            if (index == 0) { // 日
                showList(0);
            } else if (index == 1) { // 周
                showList(1);
            } else if (index == 2) { // 月
                showList(2);
            } else if (index == 3) { // 季
                showList(3);
            }
        } else {// 曲线
            if (curveType == 0) {
                drawBloodPressure(index);
            } else if (curveType == 1) {
                drawPulse(index);
            }
        }

    }

    /**
     * Pairs the systolic, diastolic and pulse rows by position from three queries that each sort
     * newest first. list2 and list3 must hold at least as many rows as list1, since they are
     * indexed before the try block and a shorter list throws out of this method.
     */
    private void showList(int index) {
        List<BloodPressure> list1 = readDataFromDb(index, "high_blood_pressure");
        List<BloodPressure> list2 = readDataFromDb(index, "low_blood_pressure");
        List<BloodPressure> list3 = readDataFromDb(index, "pulse");

        String timeTemp1 = null, timeTemp2 = null, timeTemp3 = null;
        for (int i = 0; i < list1.size(); i++) {
            BloodPressure info1 = list1.get(i);
            BloodPressure info2 = list2.get(i);
            BloodPressure info3 = list3.get(i);

            try {
                String time1, time2, time3;
                // The day tab compares times as HH:mm and every other tab as MM/dd. Example on the
                // day tab: rows at 08:15, 08:15 and 09:30 in all three lists keep the first and
                // third rows, and the second is skipped because time1 matches the remembered
                // 08:15.
                if (index == 0) {
                    time1 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", info1.getTime());
                    time2 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", info2.getTime());
                    time3 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", info3.getTime());
                } else {
                    time1 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd", info1.getTime());
                    time2 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd", info2.getTime());
                    time3 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd", info3.getTime());

                }
                // each time stamp is remembered as soon as it differs from the previous one
                if (!time1.equals(timeTemp1)) {
                    // timeTemp1 is updated even when the time2 or time3 check then fails, so such
                    // a row is dropped and the next row is compared against its time.
                    timeTemp1 = time1;
                    if (!time2.equals(timeTemp2)) {
                        timeTemp2 = time2;
                        if (!time3.equals(timeTemp3)) {
                            timeTemp3 = time3;

                            mList1.add(info1);
                            mList2.add(info2);
                            mList3.add(info3);
                        }
                    }
                }

            } catch (Exception e) {
                // A time that fails to parse skips only that row, and the loop goes on.
                e.printStackTrace();
            }

        }
        // The adapter reads mList1 to mList3 directly, so this notify is what makes the table show
        // the refilled lists.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Draws two lines from the local table, list1 from the high code and list2 from the low code,
     * on one vertical scale that covers both.
     */
    private void drawBloodPressure(int index) {
        // Earlier lines are cleared first; without this, each tab change would stack more lines
        // onto the chart.
        mCustomTendency.tendency.clear();
        mCustomTendency.setLable1("收缩压mmHg", R.drawable.cur_green);
        mCustomTendency.setLable2("舒张压mmHg", R.drawable.cur_yellow);
        List<BloodPressure> list1 = readDataFromDb(index, "high_blood_pressure");
        List<BloodPressure> list2 = readDataFromDb(index, "low_blood_pressure");

        Tendency.TendencyLine line1, line2;
        line1 = mBloodlineFactory.getTendencyLine(mCustomTendency.tendency, list1);
        line2 = mBloodlineFactory.getTendencyLine(mCustomTendency.tendency, list2);
        float minV, maxV;
        // The scale spans the smaller of the two minima and the larger of the two maxima: with
        // line minima 100 and 70 and maxima 140 and 90, minV is 70 and maxV is 140.
        if (line1.getDataListMinValue() > line2.getDataListMinValue()) {
            minV = line2.getDataListMinValue();
        } else {
            minV = line1.getDataListMinValue();
        }

        if (line1.getDataListMaxValue() < line2.getDataListMaxValue()) {
            maxV = line2.getDataListMaxValue();
        } else {
            maxV = line1.getDataListMaxValue();
        }

        line1.setMaxLimitValue(129);
        line1.setMinLimitValue(91);
        line2.setMaxLimitValue(84);
        line2.setMinLimitValue(61);

        line1.setLineColor(getResources().getColor(R.color.line_green));
        line1.setPointBitmap(R.drawable.point_green, R.drawable.point_low, R.drawable.point_high);
        line2.setLineColor(getResources().getColor(R.color.line_yellow));
        line2.setPointBitmap(R.drawable.point_yellow, R.drawable.point_low, R.drawable.point_high);

        mCustomTendency.tendency.addCoordValues(line1);
        mCustomTendency.tendency.addCoordValues(line2);

        List<String> horList = new ArrayList<String>();
        // The horizontal labels and point spacing come from oldTabIndex, which choiceTabUI has
        // already set to the same value as index: spacing 4, 1, 5 or 15 for day, week, month or
        // quarter.
        if (oldTabIndex == 0) {
            horList = TendencyUtil.getHoursTimeStrings();
            mCustomTendency.tendency.setPointSpace(4);
        } else if (oldTabIndex == 1) {
            horList = TendencyUtil.getWeekTimeStrings();
            mCustomTendency.tendency.setPointSpace(1);
        } else if (oldTabIndex == 2) {
            horList = TendencyUtil.getMonthTimeStrings();
            mCustomTendency.tendency.setPointSpace(5);
        } else if (oldTabIndex == 3) {
            horList = TendencyUtil.getThreeMonthTimeStrings();
            mCustomTendency.tendency.setPointSpace(15);
        }
        mCustomTendency.tendency.setHorizontalCoord(horList);
        // The vertical coordinates are built from the combined minimum and maximum, with 8 passed
        // as the count to TendencyUtil.
        mCustomTendency.tendency.setVerticalCoord(TendencyUtil.getVerticalCoords(minV, maxV, 8));
        mCustomTendency.tendency.show();
    }

    /**
     * The pulse curve is a single line from the pulse rows; TendencyUtil.createLines receives the
     * current tab, the shared line factory and the values 100 and 60, and builds the axes itself.
     */
    private void drawPulse(int index) {
        mCustomTendency.tendency.clear();
        mCustomTendency.hideLable();
        mCustomTendency.setLable1("脉搏", R.drawable.cur_green);
        List<BloodPressure> list1 = readDataFromDb(index, "pulse");
        TendencyUtil.createLines(oldTabIndex, mCustomTendency.tendency, list1, mBloodlineFactory, 100, 60);
        mCustomTendency.tendency.show();
    }

    /**
     * Parallel lists for the table, holding systolic, diastolic and pulse rows at the same
     * positions; showList fills all three together, so their sizes stay equal.
     */
    private List<BloodPressure> mList1 = new ArrayList<BloodPressure>();
    private List<BloodPressure> mList2 = new ArrayList<BloodPressure>();
    private List<BloodPressure> mList3 = new ArrayList<BloodPressure>();

    /**
     * Builds the where clause for one code over a date window. dateType 0 matches today via SQLite
     * date('now', 'localtime'), which is the local date. Types 1, 2 and 3 step back 7, 31 and 91 days and compare
     * by date only, strictly greater. On the 10th the week window starts at the 3rd, so rows dated
     * the 4th to today are kept. Only 0 to 3 are expected; any other value leaves day null in the
     * clause.
     */
    private List<BloodPressure> readDataFromDb(int dateType, String type) {
        String day = null;
        if (dateType == 0) {// 当天
            day = "date(time)=date('now', 'localtime')";
        } else if (dateType == 1) {// 周
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -7);
            String time = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            day = String.format("date(time)>date('%s')", time);
        } else if (dateType == 2) {// 月
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -31);
            String time = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            day = String.format("date(time)>date('%s')", time);
        } else if (dateType == 3) {// 季
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -91);
            String time = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            day = String.format("date(time)>date('%s')", time);
        }

        // The code filter and the date window are formatted straight into the clause, and
        // descending time order puts the newest row at index 0 of each list.
        String sql = String.format("code='%s' and %s order by time desc", type, day);
        System.out.println(sql);
        List<BloodPressure> list = db.findAllByWhere(BloodPressure.class, sql);
        return list;
    }

    /**
     * Chooses the curve drawn in chart mode: 0 draws two pressure lines with drawBloodPressure,
     * and 1 draws one pulse line with drawPulse.
     */
    private int curveType = 0;//0血压1脉率

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_or_img: {
                // isCanAnim stays false for 1800 ms after each flip, until mHandler's what 1
                // message resets it, so taps during the rotation are ignored.
                if (isCanAnim) {
                    mHandler.sendEmptyMessageDelayed(1, 1800);
                    // The animation receives isList before it is flipped, so it knows which of the
                    // chart and the table is leaving the screen.
                    RotateAnimUtil.startAnim(layoutTendency, mListView, mCustomTendency, isList);
                    isCanAnim = false;
                    if (isList) {
                        listOrImg.setText("曲线");
                        layout_item.setVisibility(View.VISIBLE);
                    } else {
                        listOrImg.setText("列表");
                        layout_item.setVisibility(View.GONE);
                    }
                    // After the flip the current tab is redrawn in the new mode; the curve-type
                    // selector is shown only when returning to the chart.
                    isList = !isList;
                    onChoiceTab(oldTabIndex);
                }


            }
            break;
            case R.id.item: {
                // Opens or closes the curve-type drop-down, swapping the background and the arrow
                // drawable to match.
                if (listItem.getVisibility() == View.GONE) {
                    layout_item.setBackgroundResource(R.drawable.bg_item);
                    listItem.setVisibility(View.VISIBLE);
                    item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up, 0, 0, 0);
                } else if (listItem.getVisibility() == View.VISIBLE) {
                    layout_item.setBackgroundResource(0);
                    listItem.setVisibility(View.GONE);
                    item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
                }
            }
            break;
            case R.id.item_1: {
                // Picking an entry closes the drop-down, records curveType and redraws at once for
                // the current tab.
                item.setText("\ufffd?\ufffd?");
                listItem.setVisibility(View.GONE);
                curveType = 0;
                layout_item.setBackgroundResource(0);
                drawBloodPressure(oldTabIndex);
            }
            break;
            case R.id.item_2: {
                item.setText("脉率");
                listItem.setVisibility(View.GONE);
                curveType = 1;
                layout_item.setBackgroundResource(0);
                drawPulse(oldTabIndex);
            }
            break;
            case R.id.item1: {
                // On the left page, each summary row toggles its own detail panel open or closed.
                if (layout_child_item1.getVisibility() == View.GONE) {
                    layout_child_item1.setVisibility(View.VISIBLE);
                } else {
                    layout_child_item1.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.item2: {
                if (layout_child_item2.getVisibility() == View.GONE) {
                    layout_child_item2.setVisibility(View.VISIBLE);
                } else {
                    layout_child_item2.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.btn_top_left:
                onBackPress();
                break;
        }
    }


    /**
     * Guard for the chart/table flip; see the handler's what 1 branch.
     */
    private boolean isCanAnim = true;

    /**
     * Returns true to report the back press as handled after FragmentMrg.toBack runs.
     */
    @Override
    public boolean onBackPress() {
        FragmentMrg.toBack(this);
        return true;
    }

    /**
     * Serves the two views already inflated in init; nothing is created per position.
     */
    private class PagerAdapter extends PrivanoPageAdapter {

        @Override
        public View getView(int position) {
            return mViews.get(position);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the dot indicator in step with the page the user swiped to.
     */
    @Override
    public void onPageSelected(int position) {
        vIndicator.generatePageControl(position);
    }

    /**
     * what 0 carries a BluetoothModel from the Bluetooth listener, and what 1 is the delayed
     * message that re-enables the chart/table flip.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BluetoothModel value = (BluetoothModel) msg.obj;
                // The reading is stored before the upload starts, so a failure reported through
                // parseAddData or onFialed can offer a retry with it.
                tmpValue = value;
                addBpRecord(value);
                showDataView(value);
                // The link is closed after one reading, so each new measurement needs another
                // shake.
                mBluetoothUtil.close();
            } else if (msg.what == 1) {
                isCanAnim = true;
            }
        }
    };

    /**
     * Turns a stored row into a chart point. The label depends on oldTabIndex, and the value is
     * the row's value string parsed as a float.
     */
    private TendencyLineFactory<BloodPressure> mBloodlineFactory = new TendencyLineFactory<BloodPressure>() {
        @Override
        public String getTime(final BloodPressure obj) {
            try {
                if (oldTabIndex == 0) {
                    // On the day tab points are labelled by their hour: a row at 08:47 is labelled
                    // 08:00, and on other tabs it gets the MM/dd date.
                    return TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:00", obj.getTime());
                } else {
                    return TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd", obj.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned when the stored time does not match the expected pattern.
            return null;
        }

        @Override
        public float getValue(BloodPressure obj) {
            // Float.parseFloat throws on a non-numeric value, and nothing here catches it.
            return Float.parseFloat(obj.getValue());
        }
    };

    /**
     * The progress dialog is closed on every response, including the last-reading and upload
     * requests that never opened one.
     */
    @Override
    public void onSussece(final int what, byte[] data, final boolean fromCache) {
        cancelProDialog();
        switch (what) {
            case 1: {
                parseLastTime(data, fromCache);
            }
            break;
            case 2: {
                parseHistory(data, fromCache);
            }
            break;
            case 3: {
                parseAddData(data, fromCache);
            }
            break;
        }
    }

    /**
     * A result code of 1 means the upload was stored; any other code shows the retry dialog and
     * the server message, and a parse failure is swallowed.
     */
    private void parseAddData(byte[] data, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) { // 数据获取成功
            } else {
                tryAddData();
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Offers to upload again; the positive button resends tmpValue, and the negative button is
     * given no listener.
     */
    private void tryAddData() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("\u4e0a\u4f20\u6570\u636e\u5931\u8d25,\u91cd\u65b0\u4e0a\u4f20\ufffd??");
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addBpRecord(tmpValue);
            }
        });
        builder.setNegativeButton("放弃", null);
        builder.create().show();
    }

    /**
     * Fills the left page from the last stored reading. An empty high_blood_pressure hides the
     * health panel, and otherwise each non-empty value is written into its circle and the summary
     * rows.
     */
    private void parseLastTime(byte[] data, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
                JSONObject mJsonObject = packet.getJSONObject("body");
                if (mJsonObject.getString("high_blood_pressure").equals("")) {
                    health.setVisibility(View.GONE);
                } else {
                    health.setVisibility(View.VISIBLE);
                    if (!mJsonObject.getString("high_blood_pressure").equals("")) {
                        mCircleSS.setText(mJsonObject.getString("high_blood_pressure") + "mmHg");
                    }

                    if (!mJsonObject.getString("low_blood_pressure").equals("")) {
                        mCircleSZ.setText(mJsonObject.getString("low_blood_pressure") + "mmHg");
                    }

                    if (!mJsonObject.getString("pulse").equals("")) {
                        mCircleMB.setText(mJsonObject.getString("pulse") + "\ufffd?/\ufffd?");
                    }

                    item1.setText("\ufffd?\ufffd?   " + mJsonObject.getString("low_blood_pressure") + "/" + mJsonObject.getString("high_blood_pressure") + "mmHg");
                    item2.setText("脉搏   " + mJsonObject.getString("pulse") + "\ufffd?/\ufffd?");

                    // Integer.parseInt throws on an empty or non-numeric value. The catch below
                    // then skips the classification, although the texts above are already set.
                    BluetoothModel model = new BluetoothModel();
                    model.bloodpressuresystolic = Integer.parseInt(mJsonObject.getString("high_blood_pressure"));
                    model.bloodpressurediastolic = Integer.parseInt(mJsonObject.getString("low_blood_pressure"));
                    model.heartRate = Integer.parseInt(mJsonObject.getString("pulse"));
                    showDataView2(model);
                }
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only classifies, because parseLastTime has already written the circle and summary texts.
     */
    private void showDataView2(BluetoothModel model) {
        setBloodPressure(model);
        setPluse(model);
    }

    /**
     * LimitUtil returns a Message: what is the category, obj the description text, and the data
     * bundle's limit array the band edges. Systolic is drawn against the high limits and diastolic
     * against the low limits, each on a six-colour bar.
     */
    private void setBloodPressure(BluetoothModel model) {
        Message mBloodPressure = LimitUtil.getBloodPressure(model);
        child_item1_1.setColors(new String[]{"#53ffdd", "#8bcc00", "#ffd800", "#ff8a00", "#ff6666", "#fb1919"});
        child_item1_1.setlimit(model.bloodpressuresystolic, LimitUtil.getHighBloodPressure(model).getData().getFloatArray("limit"));

        child_item1_1_1.setColors(new String[]{"#53ffdd", "#8bcc00", "#ffd800", "#ff8a00", "#ff6666", "#fb1919"});
        child_item1_1_1.setlimit(model.bloodpressurediastolic, LimitUtil.getLowBloodPressure(model).getData().getFloatArray("limit"));

        child_item1_2.setText(mBloodPressure.obj.toString());
        // Categories 0 to 5 each add one tag drawable to the summary row; any other value adds
        // none.
        switch (mBloodPressure.what) {
            case 0:
                KWUtil.addTextViewContent(item1, R.drawable.txt_low);
                break;
            case 1:
                KWUtil.addTextViewContent(item1, R.drawable.txt_normal);
                break;
            case 2:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high_x);
                break;
            case 3:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high_xx);
                break;
            case 4:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high);
                break;
            case 5:
                KWUtil.addTextViewContent(item1, R.drawable.txt_fat_xxx);
                break;
        }
    }

    /**
     * Same pattern as setBloodPressure with a three-colour bar; categories 0 to 2 choose the pulse
     * tag drawable.
     */
    private void setPluse(BluetoothModel model) {
        Message mPulse = LimitUtil.getPulseLimit(model);
        child_item2_1.setColors(new String[]{"#5ef7a3", "#8bcc00", "#ff6666"});
        child_item2_1.setlimit(model.heartRate, mPulse.getData().getFloatArray("limit"));
        child_item2_2.setText(mPulse.obj.toString());
        switch (mPulse.what) {
            case 0:
                KWUtil.addTextViewContent(item2, R.drawable.txt_slow);
                break;
            case 1:
                KWUtil.addTextViewContent(item2, R.drawable.txt_normal);
                break;
            case 2:
                KWUtil.addTextViewContent(item2, R.drawable.txt_fast);
                break;
        }
    }

    /**
     * Each body entry holds a code and a list of rows, and every row is saved to the local table
     * under that parent code. Any exception ends parsing silently, which also skips the tab
     * redraw.
     */
    private void parseHistory(byte[] data, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
                JSONArray mJsonArray = packet.getJSONArray("body");
                int len = mJsonArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject mJSONObject = mJsonArray.getJSONObject(i);
                        String tmpCode = mJSONObject.getString("code");
                        JSONArray mJsonArray2 = mJSONObject.getJSONArray("list");
                        int len2 = mJsonArray2.length();
                        List<BloodPressure> list = new ArrayList<BloodPressure>();
                        for (int j = 0; j < len2; j++) {
                            JSONObject obj = mJsonArray2.getJSONObject(j);
                            BloodPressure bp = new BloodPressure();
                            String time = obj.getString("time");
                            String value = obj.getString("value");
                            String insertDt = obj.getString("insertDt");
                            String type = obj.getString("type");
                            String code = tmpCode;
                            bp.setCode(code);
                            bp.setInsertDt(insertDt);
                            bp.setTime(time);
                            bp.setType(type);
                            bp.setValue(value);
                            db.save(bp);
                        }
                    }
                }
                // Selecting tab 1 restyles the tab strip and draws the week view from the rows
                // just saved; it runs even when the body is empty.
                choiceTabUI(1);
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the progress dialog, lets PrivanoHttpErrorControl report the error code, and offers
     * the upload retry only for request id 3.
     */
    @Override
    public void onFialed(int what, int errorCode) {
        cancelProDialog();
        PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
        if (what == 3) {
            tryAddData();
        }
    }

    /**
     * Shaking updates the tip and asks BluetoothUtil to start a blood pressure measurement; the
     * reading arrives through the listener set in initLeftView.
     */
    @Override
    public void onShake() {
        showTip("正在连接...");
        mBluetoothUtil.startBloodPress(getActivity());
    }

    /**
     * Relies on tvBtTip having been assigned by initLeftView.
     */
    private void showTip(String msg) {
        tvBtTip.setText(msg);
    }

    /**
     * Table adapter over the three parallel lists; the row count comes from mList1 and each row
     * reads the same position from all three lists.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList1.size();
        }

        @Override
        public Object getItem(int position) {
            return mList1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_blood_pressure, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.value1 = (TextView) convertView.findViewById(R.id.value_1);
                holder.value2 = (TextView) convertView.findViewById(R.id.value_2);
                holder.value3 = (TextView) convertView.findViewById(R.id.value_3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Even positions are transparent and odd positions get a light tint, so rows
            // alternate.
            convertView.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : Color.parseColor("#def3f4"));
            try {
                if (oldTabIndex == 0) {
                    // The time column shows insertDt as HH:mm on the day tab and as MM-dd
                    // otherwise, while showList grouped rows by their time field. A parse failure
                    // leaves the recycled text unchanged.
                    String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", mList1.get(position).getInsertDt());
                    holder.time.setText(time);
                } else {
                    String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM-dd", mList1.get(position).getInsertDt());
                    holder.time.setText(time);
                }
            } catch (Exception e) {
            }
            // value1, value2 and value3 show the high, low and pulse rows at this position.
            holder.value1.setText(mList1.get(position).getValue());
            holder.value2.setText(mList2.get(position).getValue());
            holder.value3.setText(mList3.get(position).getValue());

            return convertView;
        }

    }

    /**
     * Caches the four row views on convertView so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView time;
        public TextView value1;
        public TextView value2;
        public TextView value3;
    }
}
