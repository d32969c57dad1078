/*
 * Runs a two-page blood sugar screen. The left page connects to a Bluetooth meter when the phone
 * is shaken, then shows and speaks the reading. It uploads that reading and shows the server's
 * assessment in a collapsible panel. The right page fetches three months of history, replaces the
 * local FinalDb rows with it, and reads them back as a curve or a table filtered by a time tab and
 * a measurement phase. HTTP replies return through onSussece keyed by request id 1, 2 or 3, while
 * Bluetooth callbacks reach the views through mHandler. The fields oldTabIndex, curveType and
 * isList decide what onChoiceTab draws.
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
import com.privano.ch.view.BloodSugarItemWindow;
import com.privano.ch.widget.CircleView;
import com.privano.ch.widget.CustomTendency;
import com.privano.ch.widget.DrawableCenterTextView;
import com.privano.ch.widget.LimitView;
import com.privano.ch.widget.PageControlView;
import com.privano.ui.RotateAnimUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.chenai.util.TimeUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血糖
 * 
 */
public class BloodSugarFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, SensorManagerHelper.OnShakeListener, OnHttpListener {
    /**
     * Holds the two pages built in init: index 0 is the measuring page and index 1 is the history
     * page.
     */
    private ViewPager mViewPager;
    private PageControlView vIndicator;
    private ArrayList<View> mViews;
    private TextView btnLabel;
    private CircleView mCircleSZ;
    private BluetoothUtil mBluetoothUtil;
    private ViewGroup layoutTendency;
    private DrawableCenterTextView listOrImg;
    private ViewGroup layoutTag;

    private ListAdapter mAdapter;
    private ListView mListView;
    /**
     * Rows for the table mode, one map per time bucket with a "time" key and phase keys "1" to
     * "7". showList replaces this reference, so the adapter must read the field on each call
     * rather than keep its own copy.
     */
    private List<HashMap<String, String>> mList1 = new ArrayList<HashMap<String, String>>();
    private CustomTendency mCustomTendency;
    /**
     * Index of the selected time tab, 0 to 3. It also sets the date range of the queries and the
     * time format used by the curve and table.
     */
    private int oldTabIndex;
    /**
     * Guards the curve/list flip so a second tap is ignored until mHandler gets message 3, 1800 ms
     * after the flip starts.
     */
    private boolean isCanAnim = true;

    private TextView item;
    private View layout_item;
    private View listItem;
    /**
     * Phase shown by the curve, 0 to 6. It maps to the stored type "1" to "7" in onChoiceTab, and
     * it is kept so that changing tabs redraws the same phase.
     */
    private int curveType;
    private TextView mTipView;
    /**
     * Local store for history rows. parseHistory fills it, and the two readDataFromDb methods
     * query it.
     */
    private FinalDb db;
    View layout_child_item1;
    private View health;
    private TextView item1;
    private LimitView child_item1_1;
    private TextView child_item1_2;

    public static BloodSugarFragment newInstance() {
        BloodSugarFragment fragment = new BloodSugarFragment();

        return fragment;
    }

    private View layoutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMenuNone();
        // mRoot must be set before init, because init looks up views through findViewById.
        mRoot = inflater.inflate(R.layout.fragment_blood_sugar, container, false);
        init();
        return mRoot;
    }

    private void showTip(String msg) {
        mTipView.setText(msg);
    }

    private void init() {
        // The store opens before any page is built, because initRightView starts the history
        // request, and parseHistory later writes into this store.
        db = FinalDb.create(getApplicationContext(), "wojk.db");
        View back = findViewById(R.id.btn_top_left);
        back.setOnClickListener(this);

        vIndicator = (PageControlView) findViewById(R.id.pageindicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mViews = new ArrayList<View>();

        View v;
        // 第一页
        v = View.inflate(mContext, R.layout.blood_sugar_left, null);
        // initLeftView registers the shake and Bluetooth listeners and sends request 1 for the
        // last stored reading.
        initLeftView(v);
        mViews.add(v);
        // 第二页
        v = View.inflate(mContext, R.layout.blood_sugar_right, null);
        // initRightView selects tab 1 at once, while the store may still hold stale or no rows.
        // The curve is redrawn when the history reply arrives.
        initRightView(v);

        mViews.add(v);
        mViewPager.setAdapter(new PagerAdapter());

        // The indicator gets one dot per page, and dot 0 is selected to match the pager's first
        // page.
        vIndicator.init(mViews.size(), R.drawable.tab_1, R.drawable.tab_2);
        vIndicator.generatePageControl(0);

        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Labels in phase order. Index + 1 is the phase number sent to the server and stored as a
     * row's type. getSugarTimeIndex, showChooseSugarTime and addBpRecord all index into this
     * array.
     */
    private final String[] items = { "空腹血糖", "早餐后血糖", "午餐前血糖", "午餐后血糖", "晚餐前血糖", "晚餐后血糖", "睡前血糖" };

    @SuppressWarnings("deprecation")
    private void initLeftView(View v) {
        mTipView = (TextView) v.findViewById(R.id.bt_tips);
        btnLabel = (TextView) v.findViewById(R.id.tv_label);
        // The label starts at the phase that fits the current clock time. For example, 13:00 gives
        // index 3.
        btnLabel.setText(items[getSugarTimeIndex()]);
        btnLabel.setOnClickListener(this);
        mCircleSZ = (CircleView) v.findViewById(R.id.circle_sugar);
        mCircleSZ.setRadius(Util.dip2px(mContext, 90));
        mCircleSZ.setCircleColor(getResources().getColor(R.color.c_blue));
        mCircleSZ.setTextColor(getResources().getColor(R.color.c_blue));
        mCircleSZ.setTextSize(20);
        layout_child_item1 = v.findViewById(R.id.layout_child_item1);
        health = v.findViewById(R.id.health);
        item1 = (TextView) v.findViewById(R.id.item1);
        item1.setOnClickListener(this);
        child_item1_2 = (TextView) v.findViewById(R.id.child_item1_2);
        child_item1_1 = (LimitView) v.findViewById(R.id.child_item1_1);
        // After this, a shake calls onShake, which starts the Bluetooth connection.
        SensorManagerHelper.getInstance(getApplicationContext()).setOnShakeListener(this);
        showTip("摇一摇，连接设备");
        mBluetoothUtil = BluetoothUtil.getInstance();
        // These callbacks may not run on the main thread. Apart from the spoken prompts, the
        // reading label and the tip on connect success, they reach the views by posting to
        // mHandler with what 0, 1 or 2.
        mBluetoothUtil.setListener(new BloodListener() {
            @Override
            public void onToDo() {
                SpeechUtil.getInstance(getActivity()).speech("请滴血");
                mHandler.sendEmptyMessage(1);
                super.onToDo();
            }

            @Override
            public void onConnectSuccess() {
                SpeechUtil.getInstance(getActivity()).speech("连接成功，请插入试条");
                showTip("连接成功，请插入试条");
            }

            @Override
            public void onConnectFail() {
                SpeechUtil.getInstance(getActivity()).speech("请打开血糖仪设备");
                mHandler.sendEmptyMessage(2);

            }

            @Override
            public void onReceiveData(BluetoothModel value) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = value;
                mHandler.sendMessage(msg);
                // The spoken sentence uses the phase label selected when the reading arrives, and
                // the value in mmol/L.
                String value1 = String.format("您的%s是%s毫摩尔每升", btnLabel.getText().toString(), value.blood + "");
                SpeechUtil.getInstance(getActivity()).speech(value1);
            }
        });
        // Request id 1. Its reply goes to parseLastTime, which fills the circle and health panel
        // with the last stored reading.
        lastTimeRecord();
    }

    private void lastTimeRecord() {
        // 4、血糖
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_LAST_TIME);
        // Request id 1 routes the reply to parseLastTime through onSussece. Type "4" selects blood
        // sugar, as the comment above says.
        http.setOnHttpListener(1, this);
        http.setPostValueForKey("type", "4");
        http.startAsynchronous();
    }

    /**
     * Bound to the looper of the thread that builds the fragment. It handles what 0 for a received
     * reading, 1 for the drip prompt, 2 for a failed connection, and 3 to allow the curve/list
     * flip again.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BluetoothModel value = (BluetoothModel) msg.obj;
                mCircleSZ.setText(value.blood + "\nmmol/L");
                // The reading is uploaded before the device link is closed. The tip then reports
                // success, whatever the upload result turns out to be.
                addBpRecord(value);
                mBluetoothUtil.close();
                showTip("数据获取成功");

            } else if (msg.what == 1) {
                showTip("请滴血");
            } else if (msg.what == 2) {
                showTip("请打开血糖仪设备");
            } else if (msg.what == 3) {
                isCanAnim = true;
            }
        }
    };

    /**
     * Sends one reading as a one-element JSON array with its value and the current local time.
     * Request id 3 routes the reply to parseAddData, which replaces the circle text with the
     * server's value and fills the health panel. If the label text is not in items, indexOf gives
     * -1, so phase is sent as 0.
     */
    private void addBpRecord(BluetoothModel value) {
        try {
            JSONArray mJsonArray = new JSONArray();
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("blood_sugar", value.blood);
            mJsonObject.put("date", TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            mJsonArray.put(mJsonObject);
            System.out.println(TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
            PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.BT_ADD_DATA);
            http.setOnHttpListener(3, this);
            http.setPostValueForKey("paramStr", mJsonArray.toString());
            // Phase is numbered 1..7 from the label picked in tv_label, the same numbering the
            // local type column and the list's map keys use.
            http.setPostValueForKey("phase", (java.util.Arrays.asList(items).indexOf(btnLabel.getText().toString()) + 1) + "");
            http.setPostValueForKey("type", "4");
            http.startAsynchronous();
        } catch (Exception e) {
        }
    }

    private boolean isList = false;

    /**
     * Adapts stored rows to curve points. Time labels depend on the selected tab: "HH:00" for tab
     * 0, otherwise "MM/dd". If parsing fails, the label is null. getValue throws
     * NumberFormatException on a non-numeric value.
     */
    private TendencyLineFactory<BloodPressure> mBloodlineFactory = new TendencyLineFactory<BloodPressure>() {

        @Override
        public String getTime(BloodPressure obj) {
            String s = null;
            try {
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

        @Override
        public float getValue(BloodPressure obj) {
            return Float.parseFloat(obj.getValue());
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mBluetoothUtil is assigned in initLeftView, and the check keeps a teardown before that
        // point from failing.
        if (mBluetoothUtil != null) {
            mBluetoothUtil.close();
        }
        SpeechUtil.getInstance(mContext).stopSpeech();
        // Stops shake detection, so onShake is no longer called on this fragment once its view is
        // gone.
        SensorManagerHelper.getInstance(getApplicationContext()).stop();
    }

    private void initRightView(View v) {
        layoutTendency = (ViewGroup) v.findViewById(R.id.layout_tendency);
        layoutTag = (ViewGroup) v.findViewById(R.id.layout_tab);
        listOrImg = (DrawableCenterTextView) v.findViewById(R.id.list_or_img);
        listOrImg.setOnClickListener(this);
        mCustomTendency = (CustomTendency) v.findViewById(R.id.custom);
        mListView = (ListView) v.findViewById(R.id.custom2);
        // The header adds one row above the adapter rows, so ListView positions are shifted by one
        // from mList1 indices.
        mListView.addHeaderView(View.inflate(mContext, R.layout.item_blood_sugar_header, null));
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);

        item = (TextView) v.findViewById(R.id.item);
        item.setOnClickListener(this);
        layout_item = v.findViewById(R.id.layout_item);
        listItem = v.findViewById(R.id.list_item);

        // The seven phase options of the curve selector. onClick maps item_1 to item_7 to
        // curveType 0 to 6.
        View item1 = v.findViewById(R.id.item_1);
        item1.setOnClickListener(this);
        View item2 = v.findViewById(R.id.item_2);
        item2.setOnClickListener(this);
        View item3 = v.findViewById(R.id.item_3);
        item3.setOnClickListener(this);
        View item4 = v.findViewById(R.id.item_4);
        item4.setOnClickListener(this);
        View item5 = v.findViewById(R.id.item_5);
        item5.setOnClickListener(this);
        View item6 = v.findViewById(R.id.item_6);
        item6.setOnClickListener(this);
        View item7 = v.findViewById(R.id.item_7);
        item7.setOnClickListener(this);

        // Tags each tab with its index and selects tab 1. That first draw happens in curve mode
        // with curveType 0.
        initTabLayout();

        mCustomTendency.setLable1("血糖mmol/L", R.drawable.cur_yellow);

        // Request id 2. The progress dialog it opens is closed by onSussece or onFialed.
        bpHistoryRecord();
    }

    /**
     * Asks for blood_sugar records from three months ago up to now. Both bounds are formatted
     * "yyyy-MM-dd HH:mm:ss". For example, on the 15th of a month the window starts on the 15th
     * three months earlier.
     */
    private void bpHistoryRecord() {
        try {
            showProDialog("加载数据，请稍后...");
            JSONArray mJsonArray = new JSONArray();
            JSONObject mJsonObject1 = new JSONObject();
            mJsonObject1.put("code", "blood_sugar");
            mJsonArray.put(mJsonObject1);
            String endDt = TimeUtil.fomateTime(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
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

    private final void initTabLayout() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag set in the loop below is the child's position, so it doubles as the tab
                // index. Tapping the selected tab again does nothing.
                int index = (Integer) v.getTag();
                if (index != oldTabIndex) {
                    choiceTabUI(index);
                }
            }
        };

        ViewGroup layout = layoutTag;
        int size = layout.getChildCount();
        for (int i = 0; i < size; i++) {
            View item = layout.getChildAt(i);
            item.setTag(i);
            item.setOnClickListener(listener);
        }
        // oldTabIndex is 0 at this point, so the first call restyles tab 0 as unselected before
        // marking tab 1.
        choiceTabUI(1);
    }

    /**
     * Restyles the previously selected tab and the new one, then reloads data. The edge
     * backgrounds assume that indices 0 and 3 are the outer tabs of a four-tab row.
     */
    private final void choiceTabUI(int index) {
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
        // Updated before onChoiceTab, whose curve points take their time format from it.
        oldTabIndex = index;
        onChoiceTab(index);
    }

    /**
     * In table mode the index picks the date range for showList. In curve mode curveType picks the
     * phase and the index picks the range. An index outside 0 to 3 in table mode leaves the table
     * cleared.
     */
    private final void onChoiceTab(int index) {
        if (isList) {
            // The old rows are cleared first, so nothing stale remains even before showList swaps
            // in the new list.
            mList1.clear();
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
                drawEmptySugar(index);
            } else if (curveType == 1) {
                drawMorningSugar(index);
            } else if (curveType == 2) {
                drawAfternoonBeforeSugar(index);
            } else if (curveType == 3) {
                drawAfternoonAfterSugar(index);
            } else if (curveType == 4) {
                drawDinnerBeforeSugar(index);
            } else if (curveType == 5) {
                drawDinnerAfterSugar(index);
            } else if (curveType == 6) {
                drawNightSugar(index);
            }
        }
    }

    private void drawEmptySugar(int directType) {
        loadSugar(directType, "空腹", "1");
    }

    private void drawMorningSugar(int directType) {
        loadSugar(directType, "早餐后", "2");
    }

    private void drawAfternoonBeforeSugar(int directType) {
        loadSugar(directType, "午餐前", "3");
    }

    private void drawAfternoonAfterSugar(int directType) {
        loadSugar(directType, "午餐后", "4");
    }

    private void drawDinnerBeforeSugar(int directType) {
        loadSugar(directType, "晚餐前", "5");
    }

    private void drawDinnerAfterSugar(int directType) {
        loadSugar(directType, "晚餐后", "6");
    }

    private void drawNightSugar(int directType) {
        loadSugar(directType, "睡前", "7");
    }

    /**
     * Clears the curve and relabels it with the phase name. It then queries rows whose type equals
     * the phase number within the tab's range and builds the lines through mBloodlineFactory.
     */
    private void loadSugar(int directType, String name, String type) {
        mCustomTendency.tendency.clear();
        mCustomTendency.hideLable();
        mCustomTendency.setLable1(name, R.drawable.cur_green);
        List<BloodPressure> list1 = readDataFromDbFromType(directType, type);
        TendencyUtil.createLines(directType, mCustomTendency.tendency, list1, mBloodlineFactory, 100, 60);
        mCustomTendency.tendency.show();
    }

    /**
     * Builds the WHERE clause from the tab index. 0 means today in local time, while 1, 2 and 3
     * keep dates strictly after 7, 31 or 91 days ago. Rows come newest first. For example, on the
     * 10th, tab 1 keeps dates from the 4th on, because the 3rd is the cutoff date and is excluded.
     */
    private List<BloodPressure> readDataFromDbFromType(int dateType, String type) {
        String day = null;
        if (dateType == 0) {
            // SQLite's date('now','localtime') compares by calendar day in the device's time zone.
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
        String sql = String.format("type='%s' and %s order by time desc", type, day);
        System.out.println(sql);
        List<BloodPressure> list = db.findAllByWhere(BloodPressure.class, sql);
        return list;
    }

    /**
     * Table mode reads every phase of code "blood_sugar" for the range, then tells the adapter to
     * redraw from the new mList1.
     */
    private void showList(int index) {
        mList1 = readDataFromDbByTable(index, "blood_sugar");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Groups rows, which arrive newest first, into one map per formatted time: "HH:mm" on tab 0
     * and "MM-dd" otherwise. Rows with the same label are adjacent, so each new label starts a map
     * and later rows join the last one. Only the first, and so newest, value per phase is kept.
     * For example, 03-05 rows of type 1 at 6.0 then 5.6, and type 2 at 7.1, give {time=03-05,
     * 1=6.0, 2=7.1}. A row that fails to format is skipped.
     */
    private List<HashMap<String, String>> readDataFromDbByTable(int dateType, String type) {
        List<BloodPressure> list = readDataFromDb(dateType, type);
        LinkedList<HashMap<String, String>> datas = new LinkedList<HashMap<String, String>>();
        String tempTime = null;
        for (int i = 0; i < list.size(); i++) {
            try {
                BloodPressure item = list.get(i);
                String type1 = item.getType();
                String value = item.getValue();
                String time;
                if (dateType == 0) {
                    time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", item.getTime());
                } else {
                    time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM-dd", item.getTime());
                }
                if (time.equals(tempTime)) {
                    HashMap<String, String> map = datas.getLast();
                    // The containsKey check keeps the newest value when several readings of one
                    // phase fall in the same bucket.
                    if (!map.containsKey(type1)) {
                        map.put("time", time);
                        map.put(type1, value);
                    }
                } else {
                    tempTime = time;
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("time", time);
                    map.put(type1, value);
                    datas.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * Same date ranges as readDataFromDbFromType, but it filters on the code column instead of the
     * phase type, so all seven phases come back together.
     */
    private List<BloodPressure> readDataFromDb(int dateType, String type) {
        String day = null;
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
        String sql = String.format("code='%s' and %s order by time desc", type, day);
        System.out.println(sql);
        List<BloodPressure> list = db.findAllByWhere(BloodPressure.class, sql);
        return list;
    }

    /**
     * Walks the start times from latest to earliest and stops at the first one that the current
     * minute is strictly past, returning its index. For example, at 09:30 it stops at 08:00 and
     * gives 1. At exactly 08:00 it passes on to 00:00 and gives 0. At 00:00 no time is passed, so
     * the loop ends on 0.
     */
    private int getSugarTimeIndex() {
        String[] times = { "00:00", "08:00", "10:00", "12:00", "14:00", "18:00", "20:00" };
        int index = times.length - 1;
        for (int i = times.length - 1; i >= 0; i--) {
            try {
                long time1 = TimeUtil.getUTC(times[i], "HH:mm");
                // The current time is cut to "HH:mm" and parsed the same way as the table, so both
                // values sit on the same reference day.
                long time2 = TimeUtil.getUTC(TimeUtil.fomateTime(System.currentTimeMillis(), "HH:mm"), "HH:mm");
                index = i;
                if (time2 > time1) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * Opens the phase picker over the label. A 40dp row height times the current label's position
     * + 1 lifts the popup so that list sits over the label. For example, label items[2] lifts it
     * 120dp. A label not found in items gives no lift.
     */
    private void showChooseSugarTime(View v) {
        int height = Util.dip2px(getApplicationContext(), 40);
        int index = 0;
        String lable = btnLabel.getText().toString();
        for (int i = 0; i < items.length; i++) {
            if (lable.equals(items[i])) {
                index = i + 1;
                break;
            }
        }
        BloodSugarItemWindow window = new BloodSugarItemWindow(getApplicationContext(), items);
        window.setOnItemClick(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                (btnLabel).setText(items[which]);
            }
        });
        window.showAsDropDown(v, 0, height * index * -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.list_or_img: // 曲线 列表
            // While the flip animation runs, isCanAnim is false, and message 3 turns it back on
            // after 1800 ms.
            if (isCanAnim) {
                mHandler.sendEmptyMessageDelayed(3, 1800);
                // The animation is given the mode before the flip, so it knows which view to
                // rotate away from.
                RotateAnimUtil.startAnim(layoutTendency, mListView, mCustomTendency, isList);
                isCanAnim = false;
                // The text names the mode being entered. The phase selector is shown only in curve
                // mode, because the table already has a column per phase.
                if (isList) {
                    listOrImg.setText("曲线");
                    layout_item.setVisibility(View.VISIBLE);
                } else {
                    listOrImg.setText("列表");
                    layout_item.setVisibility(View.GONE);
                }
                isList = !isList;
                // Reloads the current tab in the new mode, through the table path or the curve
                // path of onChoiceTab.
                onChoiceTab(oldTabIndex);
            }

            break;
        case R.id.item:
            // Toggles the phase dropdown and its arrow. A view in INVISIBLE state matches neither
            // branch and is left as it is.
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
        // Each phase choice collapses the dropdown, stores curveType so tab changes keep the
        // phase, and redraws at once for the current tab.
        case R.id.item_1:
            item.setText("空腹");
            listItem.setVisibility(View.GONE);
            curveType = 0;
            layout_item.setBackgroundResource(0);
            drawEmptySugar(oldTabIndex);
            break;
        case R.id.item_2:
            item.setText("早餐后");
            listItem.setVisibility(View.GONE);
            curveType = 1;
            layout_item.setBackgroundResource(0);
            drawMorningSugar(oldTabIndex);
            break;
        case R.id.item_3:
            item.setText("午餐前");
            listItem.setVisibility(View.GONE);
            curveType = 2;
            layout_item.setBackgroundResource(0);
            drawAfternoonBeforeSugar(oldTabIndex);
            break;
        case R.id.item_4:
            item.setText("午餐后");
            listItem.setVisibility(View.GONE);
            curveType = 3;
            layout_item.setBackgroundResource(0);
            drawAfternoonAfterSugar(oldTabIndex);
            break;
        case R.id.item_5:
            item.setText("晚餐前");
            listItem.setVisibility(View.GONE);
            curveType = 4;
            layout_item.setBackgroundResource(0);
            drawDinnerBeforeSugar(oldTabIndex);
            break;
        case R.id.item_6:
            item.setText("晚餐后");
            listItem.setVisibility(View.GONE);
            curveType = 5;
            layout_item.setBackgroundResource(0);
            drawDinnerAfterSugar(oldTabIndex);
            break;
        case R.id.item_7:
            item.setText("睡前");
            listItem.setVisibility(View.GONE);
            curveType = 6;
            layout_item.setBackgroundResource(0);
            drawNightSugar(oldTabIndex);
            break;
        // Expands or collapses the advice panel under the reading in the health section.
        case R.id.item1:
            if (layout_child_item1.getVisibility() == View.GONE) {
                layout_child_item1.setVisibility(View.VISIBLE);
            } else {
                layout_child_item1.setVisibility(View.GONE);
            }
            break;
        case R.id.item2:
            item.setText("血糖");
            listItem.setVisibility(View.GONE);
            item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            layout_item.setBackgroundResource(0);
            break;
        case R.id.tv_label:
            showChooseSugarTime(v);
            break;
        case R.id.btn_top_left:
            onBackPress();
            break;
        default:
            break;
        }
    }

    /**
     * Feeds the table from mList1. Each row shows a time and seven cells keyed "1" to "7", one per
     * phase.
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
            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_blood_sugar, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.value1 = (TextView) convertView.findViewById(R.id.value_1);
                holder.value2 = (TextView) convertView.findViewById(R.id.value_2);
                holder.value3 = (TextView) convertView.findViewById(R.id.value_3);
                holder.value4 = (TextView) convertView.findViewById(R.id.value_4);
                holder.value5 = (TextView) convertView.findViewById(R.id.value_5);
                holder.value6 = (TextView) convertView.findViewById(R.id.value_6);
                holder.value7 = (TextView) convertView.findViewById(R.id.value_7);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Alternate rows are striped. Even positions stay transparent.
            convertView.setBackgroundColor(position % 2 == 0 ? Color.TRANSPARENT : Color.parseColor("#def3f4"));
            try {
                if (oldTabIndex == 0) {
                    String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "HH:mm", mList1.get(position).get("time"));
                    holder.time.setText(time);
                } else {
                    String time = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "MM-dd", mList1.get(position).get("time"));
                    holder.time.setText(time);
                }
            } catch (Exception e) {
            }

            HashMap<String, String> map = mList1.get(position);
            holder.time.setText(map.get("time"));
            // Cells are filled by phase number. A phase with no reading in that bucket gives null,
            // which TextView shows as empty.
            holder.value1.setText(map.get("1"));
            holder.value2.setText(map.get("2"));
            holder.value3.setText(map.get("3"));
            holder.value4.setText(map.get("4"));
            holder.value5.setText(map.get("5"));
            holder.value6.setText(map.get("6"));
            holder.value7.setText(map.get("7"));
            return convertView;
        }
    }

    class ViewHolder {
        public TextView time;
        public TextView value1;
        public TextView value2;
        public TextView value3;
        public TextView value4;
        public TextView value5;
        public TextView value6;
        public TextView value7;
    }

    @Override
    public boolean onBackPress() {
        // Returning true marks the back press as handled here after FragmentMrg goes back.
        FragmentMrg.toBack(this);
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the dot indicator in step with the page the user swiped to.
        vIndicator.generatePageControl(arg0);
    }

    /**
     * Serves the two prebuilt pages from mViews. No page views are created here.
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
    public void onSussece(int what, byte[] data, boolean fromCache) {
        // The progress dialog is cancelled on every reply, although only request 2 opens one.
        cancelProDialog();
        switch (what) {
        case 1:
            parseLastTime(data, fromCache);
            break;
        case 2:
            parseHistory(data, fromCache);
            break;
        case 3:
            parseAddData(data, fromCache);
            break;
        }
    }

    /**
     * On a success code it shows the health panel and copies the server's reading and advice into
     * the circle and item1. The color code 1 to 4 chooses item1's right-hand icon, and any other
     * code leaves the current drawables. A failure code shows the server message.
     */
    private void parseAddData(byte[] data, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
                // 解析
                JSONObject mJsonObject = packet.getJSONObject("body");
                health.setVisibility(View.VISIBLE);
                mCircleSZ.setText(mJsonObject.getString("blood_sugar") + "\nmmol/L");

                item1.setText(mJsonObject.getString("blood_sugar") + "mmol/L");
                // The advice sits at body.Item.blood_sugar. A missing key throws JSONException and
                // is swallowed, so the fields set before it stay updated.
                JSONObject mJsonObject2 = mJsonObject.getJSONObject("Item");
                mJsonObject2 = mJsonObject2.getJSONObject("blood_sugar");
                child_item1_2.setText(mJsonObject2.getString("content"));
                switch (mJsonObject2.optInt("color")) {
                case 1:
                    item1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green, 0, R.drawable.icon_low, 0);
                    break;
                case 2:
                    item1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green, 0, R.drawable.icon_normol, 0);
                    break;
                case 3:
                    item1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green, 0, R.drawable.icon_hight, 0);
                    break;
                case 4:
                    item1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green, 0, R.drawable.icon_hight, 0);
                    break;
                }
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty blood_sugar hides the health panel. Otherwise the scale and advice depend on phase.
     * Phases 1, 3 and 5 (fasting, before lunch, before dinner) take the fasting scale, the others
     * the after-meal scale.
     */
    private void parseLastTime(byte[] data, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
                JSONObject mJsonObject = packet.getJSONObject("body");
                // getString throws if blood_sugar is absent, so only an empty string hides the
                // panel. A missing key ends the method with nothing changed.
                if (mJsonObject.getString("blood_sugar").equals("")) {
                    health.setVisibility(View.GONE);
                } else {
                    health.setVisibility(View.VISIBLE);
                    String strSugar = mJsonObject.getString("blood_sugar");
                    int phase = mJsonObject.optInt("phase");
                    if (phase == 1 || phase == 3 || phase == 5) {
                        // Fasting scale: six colors split by five ascending thresholds on the
                        // LimitView.
                        child_item1_1.setColors(new String[] { "#53ffdd", "#5ef7a3", "#8bcc00", "#ff8a00", "#ff6666", "#fb1919" });
                        child_item1_1.setlimit(Float.parseFloat(strSugar), new float[] { 2.8f, 3.9f, 6.1f, 6.9f, 11.0f });
                    } else {
                        // After-meal scale: three colors split by two ascending thresholds.
                        child_item1_1.setColors(new String[] { "#8bcc00", "#ff8a00", "#ff6666" });
                        child_item1_1.setlimit(Float.parseFloat(strSugar), new float[] { 7.8f, 11.1f });
                    }
                    mCircleSZ.setText(mJsonObject.getString("blood_sugar") + "\nmmol/L");
                    BluetoothModel model = new BluetoothModel();
                    // optDouble turns a non-numeric value into NaN rather than throwing.
                    // Float.parseFloat above would already have thrown for such a value.
                    model.blood = mJsonObject.optDouble("blood_sugar");
                    if (phase == 1 || phase == 3 || phase == 5) {
                        showDataView(model, 1);
                    } else {
                        showDataView(model, 0);
                    }
                }
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 0 早餐后，1，三餐之前
     * @param model
     * @param type
     */
    private void showDataView(BluetoothModel model, int type) {
        // LimitUtil returns a Message whose what is the band index and whose obj is the advice
        // text. Type 1 uses bands 0 to 5, and type 0 uses bands 0 to 2.
        Message msg = LimitUtil.getBloodSugarLimit(type, model);
        item1.setText("血糖" + "   " + model.blood + "mmol/L");
        if (type == 1) {
            switch (msg.what) {
            case 0:
                KWUtil.addTextViewContent(item1, R.drawable.txt_low);
                break;
            case 1:
                KWUtil.addTextViewContent(item1, R.drawable.txt_low_x);
                break;
            case 2:
                KWUtil.addTextViewContent(item1, R.drawable.txt_normal);
                break;
            case 3:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high_x);
                break;
            case 4:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high_xx);
                break;
            case 5:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high);
                break;
            }
        } else {
            switch (msg.what) {
            case 0:
                KWUtil.addTextViewContent(item1, R.drawable.txt_normal);
                break;
            case 1:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high_x);
                break;
            case 2:
                KWUtil.addTextViewContent(item1, R.drawable.txt_high);
                break;
            }
        }
        // obj must be non-null, otherwise toString throws and the caller's catch ends the update.
        child_item1_2.setText(msg.obj.toString());
    }

    /**
     * The stored rows are deleted, then every record in the response is saved with db.save. Once the loop ends, choiceTabUI(1)
     * redraws the week tab from the store. An empty body still triggers that redraw.
     */
    private void parseHistory(byte[] data, boolean fromCache) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            if (packet.getResultCode() == 1) {
                // An empty where clause is passed to deleteByWhere to clear the stored rows before
                // the reply's records are saved.
                db.deleteByWhere(BloodPressure.class, "");
                JSONArray mJsonArray = packet.getJSONArray("body");
                int len = mJsonArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject mJSONObject = mJsonArray.getJSONObject(i);
                        // Each group carries the code that is stored on all of its records.
                        // readDataFromDb filters on that code, and readDataFromDbFromType filters
                        // on each record's type.
                        String tmpCode = mJSONObject.getString("code");
                        JSONArray mJsonArray2 = mJSONObject.getJSONArray("list");
                        int len2 = mJsonArray2.length();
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
                            // Records are saved one at a time. If a record lacks a field, the rest
                            // of the loop and the redraw below are skipped, and only rows saved so
                            // far stay in the store.
                            db.save(bp);
                        }
                    }
                }
                choiceTabUI(1);
            } else {
                showToast(packet.getResultMsg());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        // Request failures close the dialog and hand the error code to PrivanoHttpErrorControl to
        // report it.
        cancelProDialog();
        PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
    }

    @Override
    public void onShake() {
        // Each shake starts a new connection attempt. Its result comes back through the
        // BloodListener set in initLeftView.
        showTip("正在连接...");
        mBluetoothUtil.start(1);
    }
}
