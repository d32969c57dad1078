/*
 * Shows the list of doctors for one specialty as a step of an appointment-booking flow, lets the
 * user pick a doctor, and shows that doctor's profile in a dialog. setTaskInfo must run before
 * onCreateView, because the list is only built and loaded when a TaskInfo with progress of at
 * least 2 is present. Request code 1 fetches the doctor list, which may be served from a cache.
 * onSussece routes it to loadDocList, which fills mListItems for DoctorAdapter. A row click writes
 * the chosen doctor into the shared TaskInfo and passes it to the activity, while the detail
 * button fires request code 2, whose response onToDetail turns into a full-screen dialog.
 */
package com.privano.ch.order;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.ch.R;
import com.privano.ch.WojkAndroidActivity;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.util.UrlMrg;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YYGH_Doctor extends TaskFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnHttpListener {
    private TaskInfo mTaskInfo;
    /**
     * Position in mListItems of the highlighted doctor, or -1 when none is highlighted.
     * onItemClick sets it, and so does loadDocList when a row's id equals mTaskInfo.did.
     */
    private int curIndex = -1;
    /**
     * 展示的item集合
     */
    private LinkedList<HospitalInfo> mListItems = new LinkedList<HospitalInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.act_hostpital, container, false);
        // Without a TaskInfo at progress 2 or more, the root is returned with no adapter.
        // requsetData must then not be called, since adapter is still null.
        if (mTaskInfo != null && mTaskInfo.progress >= 2) {
            mListView = (ListView) findViewById(R.id.hos_listview);

            adapter = new DoctorAdapter(getApplicationContext());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
            onChoice();
        }
        return mRoot;
    }

    /**
     * 开始请求数据
     */
    public void onChoice() {
        requsetData();
    }

    /**
     * 请求数据
     */
    public void requsetData() {
        // Clearing first matters because loadDocList only appends with addLast, so a reload
        // without the clear would list every doctor twice. The notify also empties the visible
        // list while loading.
        mListItems.clear();
        adapter.notifyDataSetChanged();
        showProDialog("正在加载，请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(),UrlMrg.ORDER_DOCTAL_LIST);
        // The cache key joins the list URL with the specialty id, so each specialty has its own
        // entry. loadDocList writes responses back under the same key.
        http.setNeedGetCache(true,UrlMrg.ORDER_DOCTAL_LIST + mTaskInfo.sid);
        http.setPostValueForKey("specId", mTaskInfo.sid);
        http.setPostValueForKey("areaName", mTaskInfo.cName);
        // Code 1 routes the response to loadDocList in onSussece. toDetail uses code 2.
        http.setOnHttpListener(1,this);
        http.startAsynchronous();
    }

    private void onToDetail(byte[] data) {
        try {
            PrivanoPacket jsonObjs= PrivanoPacket.fromJsonString(data);
            // A result code other than 1 is handed to the shared error handler and no dialog is
            // shown.
            if (jsonObjs.getResultCode() != 1) {
                PrivanoHttpErrorControl.parseError(getActivity(), jsonObjs);
            } else {
                String name = "";
                String decs = "暂无信息";
                String content = "暂无信息";
                // A literal "[]" body means the doctor has no profile. The dialog then shows an
                // empty name and the "暂无信息" placeholder in both text fields.
                if (!jsonObjs.optString("body").equals("[]")) {
                    JSONObject obj = jsonObjs.getJSONObject("body");
                    name = obj.optString("name");
                    decs = obj.optString("strong");
                    content = obj.optString("desc");
                }

                // The dialog is held only in this local variable. It is closed by the close button
                // or by touching outside it.
                final Dialog dialg = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
                dialg.setContentView(R.layout.window_spec_detail);
                dialg.getWindow().setGravity(Gravity.CENTER);
                dialg.setCanceledOnTouchOutside(true);
                dialg.show();
                View.OnClickListener onClick = new View.OnClickListener() {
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

                View btnClose = dialg.findViewById(R.id.btn_close);
                btnClose.setOnClickListener(onClick);

                //1.姓名
                TextView tvName = (TextView) dialg.findViewById(R.id.tv_name);
                //2.医生擅长
                TextView tvDecs = (TextView) dialg.findViewById(R.id.tv_decs);
                //3.医生简介
                TextView tvContent = (TextView) dialg.findViewById(R.id.tv_content);

                tvName.setText(name);
                // Each line is rendered as HTML: a label in #5dbfef followed by a full-width
                // colon, then the value, e.g. "医生擅长：" plus the strong field.
                tvDecs.setText(Html.fromHtml(String.format("<font color=\"#5dbfef\">%s：</font>%s", "医生擅长", decs)));
                tvContent.setText(Html.fromHtml(String.format("<font color=\"#5dbfef\">%s：</font>%s", "医生简介", content)));
            }
        } catch (Exception e) {
            // Any parse failure, such as a body that is neither "[]" nor an object, ends in a
            // toast instead of a dialog.
            e.printStackTrace();
            showToast("数据异常，请稍后再试...");
        }
    }

    private void toDetail(int position) {
        showProDialog("正在加载，请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(),UrlMrg.ORDER_DOCTAL_DETAIL);
        // position comes from the tag that getView sets on the detail button. The doctor id kept
        // in hospId is posted as docId.
        http.setPostValueForKey("docId", mListItems.get(position).hospId);
        http.setOnHttpListener(2,this);
        http.startAsynchronous();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int nPosition, long id) {
        // Copies the doctor into the shared TaskInfo before handing it to the activity. dDecs
        // receives hospAddress, which holds the doctor's dPosition text. The list is then redrawn
        // to highlight the clicked row.
        HospitalInfo info = mListItems.get(nPosition);
        mTaskInfo.did = info.hospId;
        mTaskInfo.dName = info.hospName;
        mTaskInfo.dPhoto = info.hospImg;
        mTaskInfo.dDecs = info.hospAddress;
        ((YYGH_TaskActivity) getActivity()).toMethod(mTaskInfo);
        curIndex = nPosition;
        adapter.notifyDataSetChanged();
    }


    @Override
    public void setTaskInfo(TaskInfo info) {
        mTaskInfo = info;
    }

    private ListView mListView;
    private DoctorAdapter adapter;

    /**
     * Throws on a missing body object or doc array. onSussece catches this and shows the error
     * toast.
     */
    private final void loadDocList(byte[] data, boolean fromCache) throws Exception {
        PrivanoPacket jsonObjs= PrivanoPacket.fromJsonString(data);
        if (jsonObjs.getResultCode() != 1) {
            PrivanoHttpErrorControl.parseError(getActivity(), jsonObjs);
        } else {
            JSONObject body = jsonObjs.getJSONObject("body");
            JSONArray jsonArray = body.getJSONArray("doc");
            int length = jsonArray.length();
            // On an empty array the list stays as requsetData cleared it. The cache write inside
            // the loop is never reached.
            if (length < 1) {
                showToast("暂无数据！");
                return;
            }
            for (int i = 0; i < length; i++) {
                HospitalInfo info = new HospitalInfo();
                JSONObject itemObj = jsonArray.getJSONObject(i);
                info.hospId = itemObj.optString("dId");
                info.hospName = itemObj.optString("dName");
                info.hospImg = itemObj.optString("dPhoto");
                info.hospGrade = itemObj.optString("dStrong");
                info.hospAddress = itemObj.optString("dPosition");

                info.nType = itemObj.optInt("type");

                info.regType = itemObj.optInt("regType", 0);
                // These are true only for the exact value 1. A missing key defaults to 0 and gives
                // false.
                info.teleAsk = itemObj.optInt("teleAsk", 0) == 1 ? true : false;
                info.teleType = itemObj.optInt("teleType", 0) == 1 ? true : false;

                mListItems.addLast(info);

                // Restores the highlight on a reload when a doctor was already chosen earlier in
                // the flow. If no id matches, curIndex keeps its previous value.
                if (!TextUtils.isEmpty(mTaskInfo.did)) {
                    if (info.hospId.equals(mTaskInfo.did)) {
                        curIndex = i;
                    }
                }

                // Responses served from the cache are not written back, so the entry's age counts
                // from the last network load.
                if (!fromCache) {
                    // 缓存10分钟
                    PrivanoHttp.setCache(getApplicationContext(),UrlMrg.ORDER_DOCTAL_LIST + mTaskInfo.sid, 600000L, data);
                }
            }
            adapter.notifyDataSetChanged();

            // Keeps one row above the highlighted one in view. For example, curIndex 5 selects
            // position 4. Index 0 has nothing above it, and -1 leaves the scroll position
            // unchanged.
            if (curIndex > 0) {
                mListView.setSelection(curIndex - 1);
            } else if (curIndex == 0) {
                mListView.setSelection(0);
            }
        }
    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        // The progress dialog is dismissed for both request codes before dispatching.
        cancelProDialog();
        try {
            switch (what) {
                case 1:
                    loadDocList(b, fromCache);
                    break;
                case 2:
                    onToDetail(b);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据异常，请稍后再试...");
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        cancelProDialog();
        // Network failures only report the error code. The list keeps whatever requsetData left,
        // which is empty.
        PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
    }

    /**
     * Reads mListItems and curIndex straight from the fragment, so every change to them needs
     * notifyDataSetChanged to show up.
     */
    class DoctorAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * One listener serves every detail button. The row it acts on is read from the button's
         * tag.
         */
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                YYGH_Doctor.this.toDetail(position);
            }
        };

        /**
         * Instantiates a new doctor adapter.
         *
         * @param context the context
         */
        public DoctorAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // The shared image loader is configured when the first row is inflated. It uses
                // docuser as the loading and fail image and caps bitmaps at 150 by 150, and this
                // applies to every later display call.
                if (position == 0) {
                    WojkAndroidActivity.IMG_LOADER.configLoadfailImage(R.drawable.docuser);
                    WojkAndroidActivity.IMG_LOADER.configLoadingImage(R.drawable.docuser);
                    WojkAndroidActivity.IMG_LOADER.configBitmapMaxHeight(150);
                    WojkAndroidActivity.IMG_LOADER.configBitmapMaxWidth(150);

                }
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_doctor, parent, false);
                viewHolder.tvPop = (TextView) convertView.findViewById(R.id.tv_pop);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.decs1 = (TextView) convertView.findViewById(R.id.tv_decs1);
                viewHolder.decs2 = (TextView) convertView.findViewById(R.id.tv_decs2);
                viewHolder.btnDetail = (TextView) convertView.findViewById(R.id.btn_detail);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img_photo);

                // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HospitalInfo info = mListItems.get(position);
            int regType = info.regType;
            boolean telType = info.teleType;

            // regType 2 or a telephone type gives a green "可约" badge. regType 1 gives a default
            // "约满" badge. Any other value, including a missing key read as 0, gives a default "可约"
            // badge. Every branch sets the badge visible.
            if (regType == 2 || telType) {
                viewHolder.tvPop.setVisibility(View.VISIBLE);
                viewHolder.tvPop.setBackgroundResource(R.drawable.tv_pop_green);
                viewHolder.tvPop.setTextColor(Color.parseColor("#626262"));
                viewHolder.tvPop.setText("可约");
            } else if (regType == 1) {
                viewHolder.tvPop.setTextColor(Color.parseColor("#52610c"));
                viewHolder.tvPop.setVisibility(View.VISIBLE);
                viewHolder.tvPop.setBackgroundResource(R.drawable.tv_pop_default);
                viewHolder.tvPop.setText("约满");
            } else {
                viewHolder.tvPop.setTextColor(Color.parseColor("#52610c"));
                viewHolder.tvPop.setVisibility(View.VISIBLE);
                viewHolder.tvPop.setBackgroundResource(R.drawable.tv_pop_default);
                viewHolder.tvPop.setText("可约");
            }

            viewHolder.name.setText(mListItems.get(position).hospName);
            viewHolder.decs1.setText(mListItems.get(position).hospAddress);
            viewHolder.decs2.setText(mListItems.get(position).hospGrade);
            // The tag is reset on each bind because a recycled view still carries the position of
            // the row it last showed.
            viewHolder.btnDetail.setTag(position);
            viewHolder.btnDetail.setOnClickListener(listener);
            String img = mListItems.get(position).hospImg;
            // An empty photo URL shows the default drawable directly and skips the loader.
            if (TextUtils.isEmpty(img)) {
                viewHolder.img.setImageResource(R.drawable.docuser);
            } else {
                WojkAndroidActivity.IMG_LOADER.display(viewHolder.img, img);
            }

            // With curIndex at -1 neither branch runs, so a recycled row keeps the background and
            // text colors from its previous bind.
            if (curIndex >= 0) {
                if (curIndex == position) {
                    convertView.setBackgroundResource(R.drawable.bg_item_seleted);
                    viewHolder.name.setTextColor(Color.WHITE);
                    viewHolder.decs1.setTextColor(Color.WHITE);
                    viewHolder.decs2.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundResource(R.drawable.bg_item_unselete);
                    viewHolder.name.setTextColor(Color.BLACK);
                    viewHolder.decs1.setTextColor(getResources().getColor(R.color.text_defualt));
                    viewHolder.decs2.setTextColor(getResources().getColor(R.color.text_defualt));
                }
            }
            return convertView;
        }
    }


    class ViewHolder {
        public TextView tvPop;

        //1.医生姓名
        public TextView name;
        //2.医生职位
        public TextView decs1;
        //3.医生擅长
        public TextView decs2;
        //4.详情按钮
        public TextView btnDetail;
        //5.图像
        public ImageView img;

    }

    /**
     * Holds one doctor row. loadDocList fills hospId from dId, hospName from dName, hospImg from
     * dPhoto, hospGrade from dStrong and hospAddress from dPosition.
     */
    public class HospitalInfo {
        public String hospGrade;
        public String hospId;
        public String hospName;
        public String hospImg;
        public String hospAddress;

        /**
         * Filled from "type", or 0 when the key is missing.
         */
        public int nType;

        public int regType;
        public boolean teleAsk;
        public boolean teleType;

    }

}
