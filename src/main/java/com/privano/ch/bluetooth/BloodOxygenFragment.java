/*
 * Drives a two-page screen for a Bluetooth oximeter: the left page takes a live reading of oxygen
 * saturation (HO2) and pulse, and the right page charts or lists stored readings. A shake starts
 * the Bluetooth link, and the BloodListener callbacks post Messages to mHandler. For a reading,
 * mHandler uploads it, closes the link and fills the left page. Three HTTP requests share
 * onSussece and are told apart by ids 1 (last reading), 2 (history) and 3 (upload). History rows
 * are saved into the local FinalDb table, read back per time tab by readDataFromDb, and cleared in
 * onDestroyView. The right page redraws from oldTabIndex (time tab), isList (list or curve) and
 * curveType (which series).
 */
package com.privano.ch.bluetooth;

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
import com.privano.ui.RotateAnimUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.chenai.util.TimeUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click, page-change, shake and HTTP listener, so the HTTP replies are
 * told apart only by the integer id passed to setOnHttpListener.
 */
public class BloodOxygenFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, SensorManagerHelper.OnShakeListener, OnHttpListener {

    private View layoutView;
    private TextView mTipView;
    private CircleView mCircleBH;
    private CircleView mCircleML;
    /**
     * Obtained from BluetoothUtil.getInstance(); initLeftView sets its listener, and it is closed
     * after a reading and again in onDestroyView.
     */
    private BluetoothUtil mBluetoothUtil;
    private float maxV, minV;

    private ViewPager mViewPager;
    private PageControlView vIndicator;
    private ArrayList<View> mViews;
    /**
     * Index of the selected time tab, 0 to 3, starting at 0. The list adapter and
     * mBloodlineFactory also read it to choose a time format.
     */
    private int oldTabIndex;
    private CustomTendency mCustomTendency;
    private DrawableCenterTextView listOrImg;
    private ViewGroup layoutTag;
    private ViewGroup layoutTendency;
    private ListView mListView;
    private ListAdapter mAdapter;
    private TextView item;
    private TextView item1, item2;
    private View health;
    private View layout_child_item1, layout_child_item2;
    private View layout_item;
    private View listItem;
    private LimitView child_item1_1, child_item2_1;
    private TextView child_item1_2, child_item2_2;

    public static BloodOxygenFragment newInstance() {
        BloodOxygenFragment fragment = new BloodOxygenFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_blood_oxygen, container, false);
        init();
        return mRoot;
    }

    private void showTip(String msg) {
        mTipView.setText(msg);
    }

    private void init() {
        // The database is opened before any request starts, because parseHistory saves into it and
        // readDataFromDb queries it.
        db = FinalDb.create(getApplicationContext(), "wojk.db");
        View back = findViewById(R.id.btn_top_left);
        back.setOnClickListener(this);
        vIndicator = (PageControlView) findViewById(R.id.pageindicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mViews = new ArrayList<View>();

        // Pages are built and added in order, so index 0 of mViews is the live-reading page and
        // index 1 is the trend page. PagerAdapter serves them by that index.
        View v = View.inflate(mContext, R.layout.blood_oxygen_left, null);
        initLeftView(v);
        mViews.add(v);

        v = View.inflate(mContext, R.layout.blood_oxygen_right, null);
        initRightView(v);
        mViews.add(v);
        mViewPager.setAdapter(new PagerAdapter());
        // The indicator is sized from mViews and marked on page 0 to match the pager's first page;
        // onPageSelected keeps it in step afterwards.
        vIndicator.init(mViews.size(), R.drawable.tab_1, R.drawable.tab_2);
        vIndicator.generatePageControl(0);
        mViewPager.setOnPageChangeListener(this);
    }

    private void initLeftView(View v) {
        mTipView = (TextView) v.findViewById(R.id.bt_tips);
        mCircleBH = (CircleView) v.findViewById(R.id.circle_bh);
        mCircleBH.setRadius(Util.dip2px(mContext, 60));
        mCircleBH.setCircleColor(getResources().getColor(R.color.c_blue));
        mCircleBH.setTextColor(getResources().getColor(R.color.c_blue));
        mCircleBH.setTextSize(20);

        mCircleML = (CircleView) v.findViewById(R.id.circle_ml);
        mCircleML.setRadius(Util.dip2px(mContext, 60));
        mCircleML.setCircleColor(getResources().getColor(R.color.c_blue));
        mCircleML.setTextColor(getResources().getColor(R.color.c_blue));
        mCircleML.setTextSize(20);

        health = v.findViewById(R.id.health);
        item1 = (TextView) v.findViewById(R.id.item1);
        item2 = (TextView) v.findViewById(R.id.item2);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        layout_child_item1 = v.findViewById(R.id.layout_child_item1);
        layout_child_item2 = v.findViewById(R.id.layout_child_item2);
        child_item1_1 = (LimitView) v.findViewById(R.id.child_item1_1);
        child_item2_1 = (LimitView) v.findViewById(R.id.child_item2_1);
        child_item1_2 = (TextView) v.findViewById(R.id.child_item1_2);
        child_item2_2 = (TextView) v.findViewById(R.id.child_item2_2);

        // With this registration, onShake is the path that calls mBluetoothUtil.start.
        SensorManagerHelper.getInstance(getApplicationContext()).setOnShakeListener(this);
        showTip("摇一摇，连接设备");
        mBluetoothUtil = BluetoothUtil.getInstance();
        // Most callbacks reach the screen through mHandler: what 0 for a reading, 1 for test
        // started, 2 for connect failed. onConnectSuccess sets the tip directly instead.
        mBluetoothUtil.setListener(new BloodListener() {

            @Override
            public void onToDo() {
                SpeechUtil.getInstance(getActivity()).speech("开始测试");
                mHandler.sendEmptyMessage(1);
                super.onToDo();
            }

            @Override
            public void onConnectSuccess() {
                SpeechUtil.getInstance(getActivity()).speech("连接成功，数据传输中");
                showTip("连接成功，数据传输中");
            }

            @Override
            public void onConnectFail() {
                SpeechUtil.getInstance(getActivity()).speech("请打开血氧仪设备");
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onReceiveData(BluetoothModel value) {
                // The reading travels as msg.obj; handleMessage casts it back to BluetoothModel.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = value;
                mHandler.sendMessage(msg);

                // Both numbers are turned into strings by concatenation before formatting, so each
                // %s receives plain int text.
                SpeechUtil.getInstance(getActivity()).speech(String.format("您的血氧饱和度是%s,脉率是%s", value.HO2 + "", value.heartRate + ""));
            }
        });
        // Starts request id 1, whose reply fills the left page through parseLastTime.
        lastTimeRecord();
    }

    private void lastTimeRecord() {
        // The dialog is dismissed in onSussece or onFialed, whichever answers this request.
        showProDialog("加载数据中,请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_LAST_TIME);
        http.setOnHttpListener(1, this);
        http.setPostValueForKey("type", "3");
        http.startAsynchronous();
    }

    /**
     * Used both for a fresh device reading and for the last reading returned by the server, so
     * both render the same way.
     */
    private void showDataView(BluetoothModel value) {
        health.setVisibility(View.VISIBLE);
        mCircleBH.setText("" + value.HO2 + "%");
        mCircleML.setText("" + value.heartRate + "次/分");
        setHO2(value);
        setHeartRate(value);
    }

    private void setHO2(BluetoothModel value) {
        item1.setText("血氧饱和度   " + value.HO2 + "%");
        // LimitUtil returns its verdict as a Message: obj holds the description text, the data
        // bundle's float array "limit" drives the LimitView gauge, and what picks the badge.
        Message msg = LimitUtil.getOxygenLimit(value);
        child_item1_2.setText(msg.obj.toString());
        child_item1_1.setlimit(value.HO2, msg.getData().getFloatArray("limit"));
        // Only what 0 and 1 map to a badge; any other value adds none to item1.
        switch (msg.what) {
        case 0: {
            KWUtil.addTextViewContent(item1, R.drawable.txt_reach_un);
            break;
        }
        case 1: {
            KWUtil.addTextViewContent(item1, R.drawable.txt_reach);
            break;
        }
        }

    }

    private void setHeartRate(BluetoothModel value) {
        item2.setText("脉率  " + value.heartRate + "次/分");
        Message msg = LimitUtil.getPulseLimit(value);
        child_item2_2.setText(msg.obj.toString());
        child_item2_1.setlimit(value.heartRate, msg.getData().getFloatArray("limit"));
        // Pulse has three outcomes, 0, 1 and 2, each with its own badge; other values leave item2
        // without one.
        switch (msg.what) {
        case 0: {
            KWUtil.addTextViewContent(item2, R.drawable.txt_slow);
            break;
        }
        case 1: {
            KWUtil.addTextViewContent(item2, R.drawable.txt_stand);
            break;
        }
        case 2: {
            KWUtil.addTextViewContent(item2, R.drawable.txt_fast);
            break;
        }
        }
    }

    /**
     * Uploads one reading as request id 3, sent as a one-element JSON array stamped with the
     * phone's current local time. If building the JSON throws, the upload is skipped silently.
     */
    private void addBpRecord(BluetoothModel value) {
        try {
            JSONArray mJsonArray = new JSONArray();
            JSONObject mJsonObject = null;

            mJsonObject = new JSONObject();

            mJsonObject.put("blood_oxygen_degree", value.HO2);
            mJsonObject.put("pulse_frequency", value.heartRate);
            mJsonObject.put("date", TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

            mJsonArray.put(mJsonObject);
            System.out.println(TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_ADD_DATA);
            http.setOnHttpListener(3, this);
            http.setPostValueForKey("paramStr", mJsonArray.toString());
            http.setPostValueForKey("type", "3");
            http.startAsynchronous();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        // Closing here as well as after a reading covers leaving the screen before any data
        // arrives.
        if (mBluetoothUtil != null) {
            mBluetoothUtil.close();
        }

        if (db != null) {
            // Clears the cached BloodPressure rows through deleteByWhere with an empty where
            // clause; parseHistory fills the table again on the next visit.
            db.deleteByWhere(BloodPressure.class, "");
        }
        SpeechUtil.getInstance(mContext).stopSpeech();
        // Stops the shake helper whose listener was set in initLeftView.
        SensorManagerHelper.getInstance(getApplicationContext()).stop();
        super.onDestroyView();
    }

    // ============================tendency=================
    private List<BloodPressure> mList1 = new ArrayList<BloodPressure>();
    /**
     * mList1 holds oxygen rows and mList2 holds pulse rows for the list view. showList appends to
     * both together and onChoiceTab clears both together, keeping them the same length for the
     * adapter's pairing by position.
     */
    private List<BloodPressure> mList2 = new ArrayList<BloodPressure>();

    /**
     * Wires the trend page. Its last step starts request id 2, whose reply fills the database and
     * then selects tab 1.
     */
    private void initRightView(View v) {
        layoutTendency = (ViewGroup) v.findViewById(R.id.layout_tendency);
        layoutTag = (ViewGroup) v.findViewById(R.id.layout_tab);
        listOrImg = (DrawableCenterTextView) v.findViewById(R.id.list_or_img);
        listOrImg.setOnClickListener(this);

        mCustomTendency = (CustomTendency) v.findViewById(R.id.custom);
        item = (DrawableCenterTextView) v.findViewById(R.id.item);
        item.setOnClickListener(this);
        mListView = (ListView) v.findViewById(R.id.custom2);
        mListView.addHeaderView(View.inflate(mContext, R.layout.item_blood_oxygen_header, null));
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        layout_item = v.findViewById(R.id.layout_item);
        listItem = v.findViewById(R.id.list_item);
        // The curve-type dropdown starts closed; the R.id.item click toggles it.
        listItem.setVisibility(View.GONE);
        View item1 = v.findViewById(R.id.item_1);
        item1.setOnClickListener(this);
        View item2 = v.findViewById(R.id.item_2);
        item2.setOnClickListener(this);
        mCustomTendency.setLable2("血氧饱和度", R.drawable.cur_yellow);
        initTabLayout();
        bpHistoryRecord();
    }

    /**
     * Requests both oxygen and pulse history, from three calendar months before now up to now, as
     * request id 2. Both ends are formatted as yyyy-MM-dd HH:mm:ss.
     */
    private void bpHistoryRecord() {
        try {
            showProDialog("加载数据，请稍后...");
            JSONArray mJsonArray = new JSONArray();
            JSONObject mJsonObject1 = new JSONObject();
            JSONObject mJsonObject2 = new JSONObject();
            mJsonObject1.put("code", "blood_oxygen_degree");
            mJsonObject2.put("code", "pulse_frequency");
            mJsonArray.put(mJsonObject1);
            mJsonArray.put(mJsonObject2);
            String endDt = TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            // Calendar.add with MONTH clamps the day of month, so a start computed from the 31st
            // can land on the last day of a shorter month.
            cal.add(Calendar.MONTH, -3);

            String startDt = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_HISTORY);
            http.setOnHttpListener(2, this);
            http.setPostValueForKey("startDt", startDt);
            http.setPostValueForKey("endDt", endDt);
            http.setPostValueForKey("paramKey", mJsonArray.toString());
            http.startAsynchronous();
        } catch (Exception e) {

        }
    }

    /**
     * Each tab child is tagged with its position, so the shared listener reads its index from
     * getTag. Clicking the tab that is already selected does nothing.
     */
    private final void initTabLayout() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (index != oldTabIndex) {
                    choiceTabUI(index);
                }
            }
        };
        ViewGroup layout = this.layoutTag;
        int size = layout.getChildCount();
        for (int i = 0; i < size; i++) {
            View item = layout.getChildAt(i);
            item.setTag(i);
            item.setOnClickListener(listener);
        }
    }

    /**
     * Restores the old tab's unselected look and styles the new one as selected. Indexes 0 and 3
     * are the end tabs with their own left and right shapes; 1 and 2 use the center shape.
     * oldTabIndex is updated before onChoiceTab because the adapter and mBloodlineFactory read it
     * when choosing time formats.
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

        oldTabIndex = index;
        onChoiceTab(index);
    }

    /**
     * True while the right page shows the list instead of the curve; the list_or_img click flips
     * it.
     */
    private boolean isList = false;

    private final void onChoiceTab(int index) {
        // List mode rebuilds mList1 and mList2 from the database, while curve mode redraws only
        // the series chosen by curveType: 0 for oxygen, 1 for pulse.
        if (isList) {
            mList1.clear();
            mList2.clear();
            if (index == 0) {
                showList(0);
            } else if (index == 1) {
                showList(1);
            } else if (index == 2) {
                showList(2);
            } else if (index == 3) {
                showList(3);
            }
        } else {
            if (curveType == 0) {
                drawOxygen(index);
            } else if (curveType == 1) {
                drawPulse(index);
            }
        }

    }

    /**
     * Reads both codes for the tab's range, newest first, and pairs the i-th oxygen row with the
     * i-th pulse row. It relies on both queries returning rows in matching order, with list2 at
     * least as long as list1.
     */
    private void showList(int index) {
        List<BloodPressure> list1 = readDataFromDb(index, "blood_oxygen_degree");
        List<BloodPressure> list2 = readDataFromDb(index, "pulse_frequency");
        String timeTemp1 = null;
        String timeTemp2 = null;
        for (int i = 0; i < list1.size(); i++) {
            BloodPressure info1 = list1.get(i);
            BloodPressure info2 = list2.get(i);
            try {
                String time1, time2;
                // The day tab builds keys by minute and longer tabs by calendar day, so the
                // keep-first rule below thins readings to one per minute or one per day.
                if (index == 0) {
                    time1 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", info1.getTime());
                    time2 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", info2.getTime());
                } else {
                    time1 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd", info1.getTime());
                    time2 = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd", info2.getTime());
                }

                // Rows arrive newest first, so only the first pair seen for a key is kept. Example
                // on tab 1: rows from an evening and a morning of one day, then one from the day
                // before, give keys A, A, B, so the evening pair and the earlier day's pair are
                // kept. timeTemp1 advances even when the pulse key repeats, and in that case the
                // pair is dropped.
                if (!time1.equals(timeTemp1)) {
                    timeTemp1 = time1;
                    if (!time2.equals(timeTemp2)) {
                        timeTemp2 = time2;
                        mList1.add(info1);
                        mList2.add(info2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One notify after the loop refreshes the list once for the whole rebuild.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Supplies values and axis labels to TendencyUtil.createLines for both series.
     */
    private TendencyLineFactory<BloodPressure> mBloodlineFactory = new TendencyLineFactory<BloodPressure>() {

        @Override
        public float getValue(BloodPressure obj) {
            // The stored value is text, so a non-numeric string throws NumberFormatException here.
            return Float.parseFloat(obj.getValue());
        }

        @Override
        public String getTime(BloodPressure obj) {
            String s = null;
            try {
                // The day tab groups labels by hour, with minutes forced to 00; other tabs use
                // MM/dd. A parse failure is printed and null is returned as the label.
                if (oldTabIndex == 0) {
                    s = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:00", obj.getTime());
                } else {
                    s = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM/dd", obj.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

    };

    /**
     * The chart and its labels are cleared before the new series is added, so a redraw replaces
     * the previous series. The constants 100 and 60 are passed for both series.
     */
    private void drawOxygen(int index) {
        mCustomTendency.tendency.clear();
        mCustomTendency.hideLable();
        mCustomTendency.setLable1("血氧饱和度", R.drawable.cur_green);

        List<BloodPressure> list1 = readDataFromDb(index, "blood_oxygen_degree");
        TendencyUtil.createLines(index, mCustomTendency.tendency, list1, mBloodlineFactory, 100, 60);
        mCustomTendency.tendency.show();
    }

    /**
     * Follows the same steps as drawOxygen for the pulse rows, with the same line factory and
     * constants.
     */
    private void drawPulse(int index) {
        mCustomTendency.tendency.clear();
        mCustomTendency.hideLable();
        mCustomTendency.setLable1("脉率", R.drawable.cur_green);
        List<BloodPressure> list1 = readDataFromDb(index, "pulse_frequency");
        TendencyUtil.createLines(index, mCustomTendency.tendency, list1, mBloodlineFactory, 100, 60);
        mCustomTendency.tendency.show();
    }

    /**
     * Opened in init on the local file wojk.db. It caches the server history: parseHistory fills
     * it and onDestroyView clears it.
     */
    FinalDb db = null;

    /**
     * 从数据库中读取记录
     * 
     * @param dateType
     *            0 : 一天 1：7天 2：1个月 3：3个月
     * @param type
     */
    private List<BloodPressure> readDataFromDb(int dateType, String type) {
        // dateType must be 0 to 3. Matching uses SQLite date() on the stored time text.
        // date('now','localtime') is evaluated by SQLite in local time, like the cutoffs below,
        // which come from the device's local Calendar.
        String day = null;
        // date() is applied to both sides, which drops the time, so the comparison is strict by
        // day. On tab 1, a row from exactly seven calendar days ago is excluded, while rows from
        // six days ago through today are kept, seven days in all. The same rule gives 31 days for
        // tab 2 and 91 for tab 3.
        if (dateType == 0) {
            day = "date(time)=date('now','localtime')";
        } else if (dateType == 1) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -7);
            String time = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            day = String.format("date(time)>date('%s')", time);
        } else if (dateType == 2) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -31);
            String time = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            day = String.format("date(time)>date('%s')", time);
        } else if (dateType == 3) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -91);
            String time = TimeUtil.fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            day = String.format("date(time)>date('%s')", time);
        }
        // type and the cutoff are inserted into the where text by String.format. Rows come back
        // newest first, which showList's keep-first rule depends on.
        String sql = String.format("code='%s' and %s order by time desc", type, day);
        System.out.println(sql);
        List<BloodPressure> list = db.findAllByWhere(BloodPressure.class, sql);
        return list;
    }

    /**
     * Selects the curve series, 0 for oxygen and 1 for pulse; the item_1 and item_2 clicks set it.
     */
    private int curveType = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.list_or_img: {
            // The animation gets isList before it flips, and the label and curve selector are also
            // set from that old state. After the flip, list mode has the curve selector hidden and
            // curve mode has it shown.
            RotateAnimUtil.startAnim(layoutTendency, mListView, mCustomTendency, isList);
            if (isList) {
                listOrImg.setText("曲线");
                layout_item.setVisibility(View.VISIBLE);
            } else {
                listOrImg.setText("列表");
                layout_item.setVisibility(View.GONE);
            }
            // isList is flipped, then onChoiceTab rebuilds the newly visible view for the current
            // tab.
            isList = !isList ? true : false;
            onChoiceTab(oldTabIndex);
            break;
        }
        case R.id.item: {
            // Toggles the curve-type dropdown; the arrow and the background follow its visibility.
            if (listItem.getVisibility() == View.GONE) {
                layout_item.setBackgroundResource(R.drawable.bg_item);
                listItem.setVisibility(View.VISIBLE);
                item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up, 0, 0, 0);
            } else if (listItem.getVisibility() == View.VISIBLE) {
                layout_item.setBackgroundResource(0);
                listItem.setVisibility(View.GONE);
                item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            }
            break;
        }
        case R.id.item_1: {
            // Choosing a series closes the dropdown and redraws at once for the current tab.
            curveType = 0;
            item.setText("血氧\n饱和度");
            item.setTextSize(10);
            listItem.setVisibility(View.GONE);
            item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            layout_item.setBackgroundResource(0);

            drawOxygen(oldTabIndex);
            break;
        }
        case R.id.item_2: {
            curveType = 1;
            item.setText("脉率");
            item.setTextSize(15);
            listItem.setVisibility(View.GONE);
            item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            layout_item.setBackgroundResource(0);
            drawPulse(oldTabIndex);
            break;
        }
        // item1 and item2 on the live page expand or collapse their detail panels.
        case R.id.item1: {
            if (layout_child_item1.getVisibility() == View.GONE) {
                layout_child_item1.setVisibility(View.VISIBLE);
            } else {
                layout_child_item1.setVisibility(View.GONE);
            }
            break;
        }
        case R.id.item2: {
            if (layout_child_item2.getVisibility() == View.GONE) {
                layout_child_item2.setVisibility(View.VISIBLE);
            } else {
                layout_child_item2.setVisibility(View.GONE);
            }
            break;
        }
        case R.id.btn_top_left: {
            onBackPress();
            break;
        }
        }
    }

    @Override
    public boolean onBackPress() {
        // Returns true after FragmentMrg.toBack, reporting the back action as handled.
        FragmentMrg.toBack(this);
        return true;
    }

    /**
     * Serves the two pages built in init, looked up by position.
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

    /**
     * The row count comes from mList1, and each row also reads mList2 at the same position.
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
            // View-holder reuse: the three TextViews are looked up once per inflated row and kept
            // in the row's tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_blood_oxygen, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.value1 = (TextView) convertView.findViewById(R.id.value_1);
                holder.value2 = (TextView) convertView.findViewById(R.id.value_2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background is set on every bind, not only on inflate, because a recycled row
            // keeps the color of its previous row. Even rows are transparent and odd rows are
            // tinted.
            convertView.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : Color.parseColor("#def3f4"));
            try {
                // The row time comes from insertDt, not from the time field used for keys in
                // showList. The day tab shows HH:mm and other tabs MM-dd; if parsing fails, the
                // recycled row's old text stays.
                if (oldTabIndex == 0) {
                    String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", mList1.get(position).getInsertDt());
                    holder.time.setText(time);
                } else {
                    String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM-dd", mList1.get(position).getInsertDt());
                    holder.time.setText(time);
                }
            } catch (Exception e) {
            }

            holder.value1.setText(mList1.get(position).getValue());
            holder.value2.setText(mList2.get(position).getValue());
            return convertView;
        }

    }

    class ViewHolder {
        public TextView time;
        public TextView value1;
        public TextView value2;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        vIndicator.generatePageControl(position);
    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the Looper of the thread
     * that creates the fragment, and the Bluetooth callbacks' screen updates run there.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // A reading is uploaded first, then the link is closed and the page is filled. A new
            // shake starts the link again.
            if (msg.what == 0) {
                BluetoothModel value = (BluetoothModel) msg.obj;
                addBpRecord(value);
                mBluetoothUtil.close();
                showDataView(value);
                showTip("数据获取成功");
            } else if (msg.what == 1) {
                showTip("开始测试");
            } else if (msg.what == 2) {
                showTip("请打开血氧仪设备");
            }
        };
    };

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        cancelProDialog();
        switch (what) {
        case 1: {
            parseLastTime(b, fromCache);
            break;
        }
        case 2: {
            parseHistory(b, fromCache);
            break;
        }
        case 3: {
            parseAddData(b, fromCache);
            break;
        }
        }
    }

    /**
     * A result code other than 1 shows the server's message; a successful upload needs no screen
     * change.
     */
    private void parseAddData(byte[] b, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Result code 1 means success, and body carries the last reading as strings. Integer.parseInt
     * throws on a non-integer value; the exception is swallowed before showDataView runs.
     */
    private void parseLastTime(byte[] b, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                JSONObject mJsonObject = packet.getJSONObject("body");
                BluetoothModel model = new BluetoothModel();
                // no previous record: hide the health panel before parsing the empty values
                if ("".equals(mJsonObject.getString("blood_oxygen_degree"))) {
                    health.setVisibility(View.GONE);
                    return;
                }
                health.setVisibility(View.VISIBLE);
                model.HO2 = Integer.parseInt(mJsonObject.getString("blood_oxygen_degree"));
                model.heartRate = Integer.parseInt(mJsonObject.getString("pulse_frequency"));
                showDataView(model);
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    /**
     * body is an array of groups, each with a code and a list. Every list entry becomes one
     * BloodPressure row tagged with its group's code, so readDataFromDb can filter by
     * blood_oxygen_degree or pulse_frequency.
     */
    private void parseHistory(byte[] b, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                JSONArray mJsonArray = packet.getJSONArray("body");
                int len = mJsonArray.length();
                if (len > 0) {
                    JSONObject mJSONObject = null;
                    for (int i = 0; i < len; i++) {
                        mJSONObject = mJsonArray.getJSONObject(i);
                        String tmpCode = mJSONObject.getString("code");
                        JSONArray mJsonArray2 = mJSONObject.getJSONArray("list");
                        int len2 = mJsonArray2.length();
                        JSONObject obj = null;
                        ArrayList<BloodPressure> list = new ArrayList<BloodPressure>();
                        BloodPressure bp = null;
                        for (int j = 0; j < len2; j++) {
                            obj = mJsonArray2.getJSONObject(j);
                            bp = new BloodPressure();
                            String time = obj.getString("time");
                            String value = obj.getString("value");
                            String insertDt = obj.getString("insertDt");
                            String type = obj.getString("type");
                            bp.setCode(tmpCode);
                            bp.setInsertDt(insertDt);
                            bp.setTime(time);
                            bp.setType(type);
                            bp.setValue(value);

                            // Each row is saved as soon as it is parsed; the table is emptied only
                            // in onDestroyView.
                            db.save(bp);
                        }
                    }
                }

                // Selecting tab 1 after the loop draws the 7-day view from the new rows. It runs
                // even when body is empty.
                choiceTabUI(1);
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        cancelProDialog();
        PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
    }

    @Override
    public void onShake() {
        showTip("正在连接...");
        mBluetoothUtil.start(3);
    }
}
