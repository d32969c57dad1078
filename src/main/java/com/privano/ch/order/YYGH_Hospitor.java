/*
 * Shows the hospitals of the area named in the shared TaskInfo and lets the user pick one. The
 * list comes from a cache entry keyed by area, or else from a request with code 1 whose reply is
 * parsed into HospitalInfo rows and cached. Tapping a row stores the hospital on the TaskInfo,
 * passes it to the host activity and highlights the row. Tapping a row's detail button sends a
 * request with code 2 and shows the reply in a full-screen dialog. setTaskInfo must run before
 * onCreateView, or no list is built.
 */
package com.privano.ch.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.cache.CacheMrg;
import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.util.UrlMrg;

import java.util.LinkedList;

import org.chenai.util.StringUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both HTTP replies arrive in onSussece and onFialed, told apart by the request code each call
 * registered.
 */
public class YYGH_Hospitor extends TaskFragment implements OnClickListener, OnHttpListener, OnItemClickListener {

    private ListView mListView;
    private TaskInfo mTaskInfo;
    private HospitalAdapter adapter;
    /**
     * Position of the hospital chosen for the current TaskInfo, or -1 when none; it drives the row
     * highlight and the initial scroll.
     */
    private int curIndex = -1;
    /**
     * Read by the adapter on every call, so replacing or clearing it must be followed by
     * notifyDataSetChanged.
     */
    private LinkedList<HospitalInfo> mListItems = new LinkedList<HospitalInfo>();

    @Override
    public void onAttach(Activity activity) {
        Log.e("YYGH_Hospitor", "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.act_hostpital, container, false);
        // Without a TaskInfo the bare layout is returned and the list, adapter and listener stay
        // unset, so later calls that use them would fail.
        if (mTaskInfo == null) {
            return mRoot;
        }
        mListView = (ListView) findViewById(R.id.hos_listview);
        adapter = new HospitalAdapter(getApplicationContext());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // Reset before loading so loadHospitalList can set it again from the stored hospital id.
        curIndex = -1;
        onChoice();
        return mRoot;
    }

    /**
     * 当我们选择这个任务时候，加载相应数据
     */
    public void onChoice() {
        requsetData();
    }

    /**
     * 从缓存里面加载数据，没有就返回false
     */
    private boolean loadCache() {
        // Returns true only when a recent entry exists and parses; a broken entry is removed so
        // the caller falls back to the network.
        boolean bool = false;
        CacheMrg cm = CacheMrg.getInstance(getApplicationContext());
        // The key is the area name plus "_hospital", e.g. area "A" gives "A_hospital", the same
        // key loadHospitalListAndToCache writes.
        String url = mTaskInfo.cName + "_hospital";
        bool = cm.checkLately(url);
        if (bool) {
            String cacheJson = cm.getStringCache(url);
            try {
                JSONObject json = new JSONObject(cacheJson);
                loadHospitalList(json);
            } catch (Exception e) {
                cm.deleteCache(url);
                bool = false;
            }

        }
        return bool;
    }

    /**
     * 没缓存想服务器请求数据，有缓存就加载缓存数据
     */
    public void requsetData() {
        // Emptying the list first keeps stale rows from showing while a network reply is pending.
        mListItems.clear();
        adapter.notifyDataSetChanged();
        // 从缓存里面加载，没有缓存为false
        if (loadCache()) {
            return;
        }
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ORDER_HOSPITAL_LIST);
        http.setPostValueForKey("areaName", mTaskInfo.cName);
        // Code 1 makes onSussece route the reply to loadHospitalListAndToCache.
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    /**
     * 根据JOSN 解析医院列表
     */
    private void loadHospitalList(JSONObject jsonObjs) throws JSONException {
        JSONObject obj = jsonObjs.getJSONObject("body");
        JSONArray json;
        // An empty "hosp" value means no hospitals; the server's resMsg is then shown instead of a
        // list.
        if (!obj.opt("hosp").equals("")) {

            LinkedList<HospitalInfo> list = new LinkedList<HospitalInfo>();
            json = obj.getJSONArray("hosp");
            for (int i = 0, m = json.length(); i < m; i++) {
                HospitalInfo info = new HospitalInfo();
                // obj is reused for each array element; the body object is not needed after the
                // array is taken.
                obj = json.getJSONObject(i);
                info.id = obj.optString("hId");
                info.name = obj.optString("hName");
                info.img = obj.optString("hPhoto");
                info.decs1 = obj.optString("hRank");
                info.decs2 = obj.optString("addr");
                // Matching the id already stored on the TaskInfo finds the earlier choice, e.g. a
                // stored id equal to the third entry's id sets curIndex to 2.
                if (!TextUtils.isEmpty(mTaskInfo.hid) && info.id.equals(mTaskInfo.hid)) {
                    curIndex = i;
                }
                list.addLast(info);
            }
            updateList(list);
        } else {
            showToast(jsonObjs.optString("resMsg"));
        }
    }

    private void updateList(LinkedList<HospitalInfo> list) {
        // The list is swapped whole rather than filled in place, so the adapter never sees a
        // half-built list.
        mListItems = list;
        adapter.notifyDataSetChanged();
        // The list scrolls so one row above the chosen one is at the top, e.g. curIndex 4 scrolls
        // to row 3; index 0 simply scrolls to the top.
        if (curIndex > 0) {
            mListView.setSelection(curIndex - 1);
        } else if (curIndex == 0) {
            mListView.setSelection(0);
        }
    }

    /**
     * Parsing runs before caching, so a reply that throws during parsing is never stored.
     */
    private void loadHospitalListAndToCache(JSONObject jsonObjs) throws JSONException {
        loadHospitalList(jsonObjs);
        // 缓存3小时
        CacheMrg.getInstance(getApplicationContext()).putStringCache(mTaskInfo.cName + "_hospital", jsonObjs.toString(), 3 * 60 * 60 * 1000L);
    }

    /**
     * Fills the detail dialog from the reply body; each field falls back to an empty string when
     * missing.
     */
    private void onToDetail(JSONObject obj2) {
        final Dialog dialg = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
        dialg.setContentView(R.layout.window_hospital_detail);
        Window window = dialg.getWindow(); // 得到对话框窗口
        window.setGravity(Gravity.CENTER); // 设置窗口弹出位置
        dialg.setCanceledOnTouchOutside(true);
        dialg.show();
        // Only the close button is wired; tapping outside also closes the dialog through
        // setCanceledOnTouchOutside.
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_close:
                        dialg.cancel();
                        break;

                }
            }
        };
        window.findViewById(R.id.btn_close).setOnClickListener(onClick);

        TextView tvName, tvRank, tvTel, tvAddr, tvTraffic, tvContent;
        ImageView ivPhoto;
        tvName = (TextView) window.findViewById(R.id.tv_name);
        tvRank = (TextView) window.findViewById(R.id.tv_rank);
        tvTel = (TextView) window.findViewById(R.id.tv_tel);
        tvAddr = (TextView) window.findViewById(R.id.tv_addr);
        tvTraffic = (TextView) window.findViewById(R.id.tv_traffic);
        tvContent = (TextView) window.findViewById(R.id.tv_content);
        ivPhoto = (ImageView) window.findViewById(R.id.img_photo);

        String name, rank, tele, addr, traf, decs;
        name = obj2.optString("name");
        rank = obj2.optString("rank");
        tele = obj2.optString("tele");
        addr = obj2.optString("addr");
        traf = obj2.optString("traffic");
        decs = obj2.optString("desc");

        tvName.setText(name);
        // Each label is shown in a blue font tag, followed by the value, and the result is
        // rendered as HTML.
        tvRank.setText(Html.fromHtml(StringUtil.ToDBC(String.format("<font color=\"#5dbfef\">%s：</font>%s", "等级", rank))));
        tvTel.setText(Html.fromHtml(StringUtil.ToDBC(String.format("<font color=\"#5dbfef\">%s：</font>%s", "电话", tele))));
        tvAddr.setText(Html.fromHtml(StringUtil.ToDBC(String.format("<font color=\"#5dbfef\">%s：</font>%s", "地址", addr))));
        // The transit line is hidden rather than shown with an empty value.
        if (!TextUtils.isEmpty(traf)) {
            tvTraffic.setText(Html.fromHtml(StringUtil.ToDBC(String.format("<font color=\"#5dbfef\">%s：</font>%s", "公交", traf))));
        } else {
            tvTraffic.setVisibility(View.GONE);
        }
        tvContent.setText(Html.fromHtml(StringUtil.ToDBC(String.format("<font color=\"#5dbfef\">%s：</font>%s", "医院介绍", decs))));

        String photo = obj2.optString("photo");
        // Without a photo URL a bundled placeholder image is shown.
        if (!TextUtils.isEmpty(photo)) {
            WojkAndroidActivity.IMG_LOADER.display(ivPhoto, obj2.optString("photo"));
        } else {
            ivPhoto.setImageResource(R.drawable.pic_defualt_hospital);
        }

    }

    private void toDetail(int position) {
        // The progress dialog is closed in onSussece or onFialed, whichever the request reaches.
        showProDialog("正在加载，请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ORDER_HOSPITAL_DETAIL);
        http.setPostValueForKey("hospId", mListItems.get(position).id);
        // Code 2 makes onSussece pass the reply body to onToDetail.
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    /**
     * Holds a row's child views so recycled rows skip repeated findViewById calls.
     */
    class ViewHolder {
        public TextView btnDetail;
        public TextView name;
        public TextView decs1;
        public TextView decs2;
        public ImageView img;
    }

    public class HospitalInfo {
        public String id;
        public String name;
        public String decs1;
        public String decs2;
        public String img;

        @Override
        public boolean equals(Object o) {
            // Equality rests on id alone, so two entries with the same id compare equal whatever
            // their other fields.
            return id.equals(((HospitalInfo) o).id);
        }
    }

    /**
     * Reads the fragment's mListItems and curIndex directly, so it always reflects the current
     * list.
     */
    class HospitalAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;

        public HospitalAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, which is what onItemClick receives.
            return position;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored rather than passed to the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        private OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the position stored by getView at the last bind, so a recycled row
                // opens details for the hospital it shows now.
                int position = (Integer) v.getTag();
                toDetail(position);

            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder iconViewHolder;
            if (convertView == null) {
                // The image size limits of 150 are set on the shared loader when the first row is
                // created.
                if (position == 0) {
                    WojkAndroidActivity.IMG_LOADER.configBitmapMaxHeight(150);
                    WojkAndroidActivity.IMG_LOADER.configBitmapMaxWidth(150);
                }
                iconViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_hospital, parent, false);
                iconViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                iconViewHolder.decs1 = (TextView) convertView.findViewById(R.id.tv_decs1);
                iconViewHolder.decs2 = (TextView) convertView.findViewById(R.id.tv_decs2);
                iconViewHolder.btnDetail = (TextView) convertView.findViewById(R.id.btn_detail);
                iconViewHolder.img = (ImageView) convertView.findViewById(R.id.img_photo);

                convertView.setTag(iconViewHolder);
            } else {
                iconViewHolder = (ViewHolder) convertView.getTag();
            }

            iconViewHolder.name.setText(mListItems.get(position).name);
            iconViewHolder.decs1.setText(mListItems.get(position).decs1);
            iconViewHolder.decs2.setText(mListItems.get(position).decs2);

            WojkAndroidActivity.IMG_LOADER.display(iconViewHolder.img, mListItems.get(position).img);

            iconViewHolder.btnDetail.setTag(position);
            iconViewHolder.btnDetail.setOnClickListener(listener);

            // Colors are set only once a hospital has been chosen: the chosen row gets the
            // selected background and white text, the others get the default look.
            if (curIndex >= 0) {
                if (curIndex == position) {
                    convertView.setBackgroundResource(R.drawable.bg_item_seleted);
                    iconViewHolder.name.setTextColor(Color.WHITE);
                    iconViewHolder.decs1.setTextColor(Color.WHITE);
                    iconViewHolder.decs2.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundResource(R.drawable.list_bg_selector3);
                    iconViewHolder.name.setTextColor(Color.BLACK);
                    iconViewHolder.decs1.setTextColor(getResources().getColor(R.color.text_defualt));
                    iconViewHolder.decs2.setTextColor(getResources().getColor(R.color.text_defualt));
                }
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setTaskInfo(TaskInfo info) {
        mTaskInfo = info;
    }

    @Override
    public void onSussece(int what, byte[] data, boolean fromCache)  {
        try {
            cancelProDialog();
            PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
            // A result code of 1 means success; any other code goes to the shared error handler.
            if (packet.getResultCode() == 1) {
                switch (what) {

                    case 1:
                        loadHospitalListAndToCache(packet);
                        break;
                    case 2:
                        onToDetail(packet.getJSONObject("body"));
                        break;
                }
            } else {
                PrivanoHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据异常，请稍后再试...");
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        // The progress dialog is closed on failure too, so a failed detail request does not leave
        // it on screen.
        cancelProDialog();
        PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The choice is written to the shared TaskInfo before the activity receives it, so the
        // next step sees this hospital.
        mTaskInfo.hid = mListItems.get(position).id;
        mTaskInfo.hName = mListItems.get(position).name;
        ((YYGH_TaskActivity) getActivity()).toKS(mTaskInfo);
        // The index is kept, and the adapter refresh redraws every row so the new row is
        // highlighted and the old one loses its highlight.
        curIndex = position;
        adapter.notifyDataSetChanged();
    }

}
