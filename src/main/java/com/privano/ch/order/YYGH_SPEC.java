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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.cache.CacheMrg;
import com.privano.ch.R;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.TaskInfo;
import com.privano.ch.util.UrlMrg;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYGH_SPEC extends TaskFragment implements OnClickListener, OnHttpListener, OnItemClickListener {
    private TaskInfo mTaskInfo;
    private ListView mListView;
    /**
     * Index of the highlighted row; -1 means none, and the adapter then leaves row colors
     * untouched.
     */
    private int curIndex = -1;
    /**
     * Backs the adapter directly; it is cleared before each load and filled in server order while
     * parsing.
     */
    private LinkedList<KS_Info> mListItems = new LinkedList<KS_Info>();
    private KSAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.act_hostpital, container, false);
        // setTaskInfo must run before the view is created; with no TaskInfo or progress below 1,
        // the list and adapter stay unset and no request is made.
        if (mTaskInfo != null && mTaskInfo.progress >= 1) {
            mListView = (ListView) findViewById(R.id.hos_listview);
            adapter = new KSAdapter(getApplicationContext());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
            mListView.setSelector(R.drawable.tjysbg);

            onChoice();
        }
        return mRoot;
    }

    public void onChoice() {
        requestData();
    }

    public void requestData() {
        showProDialog("正在加载，请稍后...");
        // Empties the list and refreshes it at once so the old rows vanish while the new ones
        // load.
        mListItems.clear();
        adapter.notifyDataSetChanged();
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ORDER_SPEC_LIST);
        // The cache key carries the hospital id, so each hospital gets its own cached list, and
        // loadSpecList writes back under this same key.
        http.setNeedGetCache(true, UrlMrg.ORDER_SPEC_LIST + mTaskInfo.hid);
        http.setPostValueForKey("hospId", mTaskInfo.hid);
        System.out.println(mTaskInfo.hid);
        // Code 1 makes onSussece route the reply to loadSpecList.
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    private void loadSpecListAndToCache(JSONObject jsonObjs) throws JSONException {
        String cacheKey = mTaskInfo.cName + mTaskInfo.hid + "_spec";
        // The lifetime is 3 * 60 * 60 * 1000 ms, which is three hours.
        CacheMrg.getInstance(getApplicationContext()).putStringCache(cacheKey, jsonObjs.toString(), 3 * 60 * 60 * 1000L);
    }

    /**
     * Parses the detail reply and shows a dialog filled from the body fields name, hosName and
     * desc; a missing field gives an empty string because optString is used.
     */
    private void onToDetail(final byte[] data) throws Exception {
        PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
        if (packet.getResultCode() != 1) {
            PrivanoHttpErrorControl.parseError(getActivity(), packet);
        }

        JSONObject obj = packet.getJSONObject("body");

        final Dialog dialg = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
        dialg.setContentView(R.layout.window_spec_detail);
        dialg.getWindow().setGravity(Gravity.CENTER);
        dialg.setCanceledOnTouchOutside(true);
        dialg.show();

        // Only the close button is wired; touching outside also dismisses, because
        // canceledOnTouchOutside is set.
        OnClickListener onClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_close:
                        dialg.cancel();
                        break;

                    default:
                        break;
                }
            }
        };
        View btnClose = dialg.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(onClick);

        TextView tvName = (TextView) dialg.findViewById(R.id.tv_name);
        TextView tvDecs = (TextView) dialg.findViewById(R.id.tv_decs);
        TextView tvContent = (TextView) dialg.findViewById(R.id.tv_content);

        final String text_nma = "所属医院";
        final String text_ks = "科室介绍";

        String name = obj.optString("name");
        String decs = obj.optString("hosName");
        String content = obj.optString("desc");

        tvName.setText(name);

        // The label goes through Html.fromHtml in a colored font tag; for example, the label 所属医院
        // followed by the hospital name renders as a colored "所属医院：" and then the plain name.
        tvDecs.setText(Html.fromHtml(String.format(
                "<font color=\"#5dbfef\">%s：</font>%s"
                , text_nma
                , decs
        )));

        tvContent.setText(Html.fromHtml(String.format(
                "<font color=\"#5dbfef\">%s：</font>%s"
                , text_ks
                , content)));
    }

    /**
     * Code 2 makes onSussece route the reply to onToDetail; the request sends the id of the row at
     * the given position.
     */
    private void toDetail(int position) {
        showProDialog("正在加载，请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.ORDER_SPEC_DETAIL);
        http.setPostValueForKey("specId", mListItems.get(position).id);
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KS_Info info = mListItems.get(position);

        // 科室
        mTaskInfo.sid = info.id;
        mTaskInfo.sName = info.name;

        ((YYGH_TaskActivity) getActivity()).toDoctor(mTaskInfo);
        // Marks the clicked row so the next bind paints it as selected.
        curIndex = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 接口回调，设置工作参数
     */
    @Override
    public void setTaskInfo(TaskInfo info) {
        this.mTaskInfo = info;
    }

    /**
     * Reads the outer mListItems and curIndex directly, so any change to them shows after
     * notifyDataSetChanged.
     */
    class KSAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public KSAdapter(Context context) {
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
            return position;
        }

        /**
         * Forwards only non-null observers to the base class.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates its layout once and keeps its views in a ViewHolder tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_ks, parent, false);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.name.setSingleLine();
                viewHolder.btnDetail = (TextView) convertView.findViewById(R.id.btn_detail);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            KS_Info info = mListItems.get(position);
            viewHolder.name.setText(info.name);
            // The position is set again on every bind because a recycled row may now show a
            // different item; the shared listener reads it back.
            viewHolder.btnDetail.setTag(position);

            viewHolder.btnDetail.setOnClickListener(listener);

            // When curIndex is -1 neither branch runs. Otherwise every row is painted, either as
            // selected or as plain, so recycled rows do not keep another row's look.
            if (curIndex >= 0) {
                if (curIndex == position) {
                    convertView.setBackgroundResource(R.drawable.bg_item_seleted);
                    viewHolder.name.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundResource(0);
                    viewHolder.name.setTextColor(Color.BLACK);
                }
            }
            return convertView;
        }

        /**
         * One listener serves every row's detail button and looks up the row through the position
         * tag.
         */
        private OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                toDetail(position);
            }
        };

        class ViewHolder {
            public TextView name;
            public TextView btnDetail;
        }
    }

    /**
     * Appends one KS_Info for each element of body.spec. If an element's sId equals the sid
     * already in TaskInfo, curIndex becomes that element's index, so a returning user sees their
     * earlier choice.
     */
    private void loadSpecList(byte[] data, boolean fromCache) throws Exception {
        PrivanoPacket packet = PrivanoPacket.fromJsonString(data);
        System.out.println(packet.toString());
        if (packet.getResultCode() != 1) {
            PrivanoHttpErrorControl.parseError(getActivity(), packet);
        }

        // A missing body or spec throws JSONException, which onSussece catches and reports with a
        // toast.
        final JSONArray jsonArray = packet.getJSONObject("body").getJSONArray("spec");
        for (int i = 0; i < jsonArray.length(); i++) {
            KS_Info info = new KS_Info();
            info.id = ((JSONObject) jsonArray.opt(i)).getString("sId");
            info.name = ((JSONObject) jsonArray.opt(i)).getString("sName");
            mListItems.addLast(info);

            if (!TextUtils.isEmpty(mTaskInfo.sid) && info.id.equals(mTaskInfo.sid)) {
                curIndex = i;
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls so the selected row sits one below the top; for example, curIndex 5 selects row
        // 4, and curIndex 0 selects row 0.
        if (curIndex > 0) {
            mListView.setSelection(curIndex - 1);
        } else if (curIndex == 0) {
            mListView.setSelection(0);
        }

        // Only a network reply is stored, for 10 * 60 * 1000 ms (ten minutes); a reply served from
        // the cache is not written back.
        if (!fromCache) {
            PrivanoHttp.setCache(getApplicationContext(), UrlMrg.ORDER_SPEC_LIST + mTaskInfo.hid, 10 * 60 * 1000L, data);
        }
    }

    /**
     * Closes the progress dialog first, then dispatches on the request code; any parse error from
     * either handler ends in the same toast.
     */
    @Override
    public void onSussece(int what, byte[] text, boolean fromCache) {
        try {
            cancelProDialog();
            switch (what) {
                case 1:
                    loadSpecList(text, fromCache);
                    break;
                case 2:
                    onToDetail(text);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            showToast("数据异常，请稍后再试...");
            e.printStackTrace();
        }

    }

    /**
     * Closes the progress dialog and passes the numeric error code to the shared error handler.
     */
    @Override
    public void onFialed(int what, int errorCode) {
        cancelProDialog();
        PrivanoHttpErrorControl.parseError(getActivity(), errorCode);
    }

    /**
     * One department row: id comes from sId and name from sName.
     */
    public class KS_Info {
        public String id;
        public String name;
    }
}
