/*
 * Shows the user's saved news articles in a list and lets a long press remove one. On creation it
 * sends request code 1 for the favorites list; onSussece routes each response by its code, so code
 * 1 goes to parseNews, which rebuilds newsList and refreshes NewsAdapter. A long press opens a
 * confirmation dialog; confirming records the row in newsIndex and sends request code 2, whose
 * response goes to the byte-array removeNews overload, which drops that row locally. Whenever the
 * list ends up empty, the tips view is shown in place of the list.
 */
package com.privano.ch.person;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.news.NewsDetailFragment;
import com.privano.ch.util.UrlMrg;
import com.privano.ui.xlistview.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NyNewsFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, OnHttpListener {

    /**
     * Backing data for NewsAdapter; it is filled only by parseNews and shrunk only by the
     * byte-array removeNews.
     */
    private ArrayList<News> newsList = new ArrayList<News>();
    
    private XListView mNewsListView;

    private NewsAdapter mNewsAdapter;

    /**
     * Row chosen for deletion, kept here between the confirm click and the asynchronous remove
     * response, because that response does not say which row it was for.
     */
    private int newsIndex;

    private BitmapUtils mBitmapUtils;

    private View viewTips;

    public static NyNewsFragment newInstance() {
        NyNewsFragment fgInstance = new NyNewsFragment();
        return fgInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMenuNone();
        mRoot = inflater.inflate(R.layout.fragment_my_news, container, false);
        init(); // 初始化ui
        return mRoot;
    }

    private void init() {
        // Images loaded for rows are cached under the "zkjk" folder on external storage.
        mBitmapUtils = new BitmapUtils(getActivity(), Environment.getExternalStorageDirectory() + "/zkjk");
        mNewsListView = (XListView) findViewById(R.id.lv_news);
        viewTips = findViewById(R.id.showanstips);
        // Pull-to-refresh and load-more are both off, since getFavNews fetches the whole list in
        // one request.
        mNewsListView.setPullLoadEnable(false);
        mNewsListView.setPullRefreshEnable(false);
        mNewsAdapter = new NewsAdapter(mContext);
        mNewsListView.setAdapter(mNewsAdapter);
        // The adapter is already attached here, so the notifyDataSetChanged call made when the
        // response arrives redraws the list.
        getFavNews();
        mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of newsList indexes, so a tap on position 1 opens
                // newsList.get(0).
                News data = newsList.get(position - 1);
                toFragment(NewsDetailFragment.newInstance(data.strNewsID), true);
            }
        });
        mNewsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The same one-row offset as in the tap handler; returning true consumes the long
                // press so no ordinary click follows.
                deleteNews(position-1);                
                return true;
            }            
        });
    }
    
    
    private void getFavNews(){
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.FAV_NEWS_LIST);
        // One page of up to 1000 rows stands in for the whole list, as no further pages are ever
        // requested.
        http.setPostValueForKey("page", "1");
        http.setPostValueForKey("rows", "1000");
        // Code 1 makes onSussece send the response to parseNews.
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }
    
    private void deleteNews(final int index){
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("你确定要删除该文章吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                News info = newsList.get(index);
                newsIndex = index;
                removeNews(info);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
    
    private void removeNews(News info){
        // The progress dialog is closed in onSussece or onFialed, whichever ends the request.
        showProDialog("删除文章中，请稍后...");
        PrivanoHttp http = new PrivanoHttp(getApplicationContext(), UrlMrg.FAV_NEWS_REMOVE);
        http.setPostValueForKey("newsId", info.strNewsID);
        // Code 2 makes onSussece send the response to the byte-array removeNews overload.
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Reads the enclosing fragment's newsList directly, so each change to that list must be
     * followed by notifyDataSetChanged.
     */
    class NewsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        public NewsAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public int getCount() {
            return newsList.size();
        }

        public Object getItem(int position) {
            return newsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_news, null);
                holder = new ViewHolder();
                holder.newsExpressImageView = (ImageView) convertView.findViewById(R.id.newsExpressImageView);
                holder.newExpressTitleText = (TextView) convertView.findViewById(R.id.newExpressTitleText);
                holder.newExpressTime = (TextView) convertView.findViewById(R.id.newExpressTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // The image view is tagged with the row's URL before the image is loaded.
                holder.newsExpressImageView.setTag(newsList.get(position).strNewsURL);
                holder.newExpressTitleText.setText(newsList.get(position).strNewsTitle);
                holder.newExpressTitleText.getPaint().setFakeBoldText(true); // 加粗
                holder.newExpressTime.setText(newsList.get(position).strNewsSendTime);
                // An empty URL shows the bg_load drawable, which also clears any image left on a
                // recycled row.
                if (!newsList.get(position).strNewsURL.equals("")) {
                    mBitmapUtils.display(holder.newsExpressImageView, newsList.get(position).strNewsURL);
                } else {
                    holder.newsExpressImageView.setImageResource(R.drawable.bg_load);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    class ViewHolder {
        public ImageView newsExpressImageView;
        public TextView newExpressTitleText;
        public TextView newExpressTime;
    }

    /**
     * One parsed favorite: the ID opens the detail screen and is sent when removing, and the URL,
     * title and send time fill a row.
     */
    public final class News {
        String strNewsID;       
        String strNewsURL; 
        String strNewsIntroduce; 
        String strNewsTitle; 
        String strNewsSendTime;       
    }


    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        // Closes the dialog for both request codes, even though only the remove request opens one.
        cancelProDialog();
        switch (what) {
        case 1:
            parseNews(b);
            break;
        case 2:
            removeNews(b);
            break;

        default:
            break;
        }
        
    }

    /**
     * Handles the remove response; a result code of 1 means success, and any other code shows the
     * server's message with the list unchanged.
     */
    private void removeNews(byte[] b){
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                // Uses the index saved at confirmation time, so the list must not have changed
                // while the request was pending.
                newsList.remove(newsIndex);
                MobclickAgent.onEvent(mContext, "614");
                mNewsAdapter.notifyDataSetChanged();
                showToast("删除文章成功");
                // Deleting the last row, so that the size becomes 0, swaps the list for the tips
                // view.
                if (newsList.size() == 0) {
                    viewTips.setVisibility(View.VISIBLE);
                    mNewsListView.setVisibility(View.GONE);
                }
            }else {
                showToast(packet.getResultMsg());                 
            }
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
            showToast("访问失败");
        }
    }
    
    
    /**
     * Rebuilds newsList from body.list of the response; a missing key or a non-string field throws
     * and ends in the "访问失败" toast.
     */
    private void parseNews(byte[] b){
        try {
            // The list is cleared before parsing, so a failed or empty response leaves it empty
            // instead of stale.
            newsList.clear();
            PrivanoPacket packet = PrivanoPacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                JSONObject jsonThemeList = packet.getJSONObject("body");
                JSONArray jsonThemeArray = jsonThemeList.getJSONArray("list");
                // An empty list shows the tips view instead of the list.
                if (jsonThemeArray.length() == 0) {
                    viewTips.setVisibility(View.VISIBLE);
                    mNewsListView.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < jsonThemeArray.length(); i++) {
                        News themeData = new News();
                        themeData.strNewsID = ((JSONObject) jsonThemeArray.opt(i)).getString("newsID");
                        themeData.strNewsURL = ((JSONObject) jsonThemeArray.opt(i)).getString("newsPhotoUrl");
                        themeData.strNewsIntroduce = ((JSONObject) jsonThemeArray.opt(i)).getString("newsIntroduce");
                        themeData.strNewsTitle = ((JSONObject) jsonThemeArray.opt(i)).getString("newsTitle");
                        themeData.strNewsSendTime = ((JSONObject) jsonThemeArray.opt(i)).getString("newsSendTime");
                        newsList.add(themeData);
                    }

                    mNewsListView.stopLoadMore();
                    mNewsListView.stopRefresh();
                    mNewsAdapter.notifyDataSetChanged();
                }
            }else {
                showToast(packet.getResultMsg());                 
            }
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
            // Redraws the rows so the list matches the newsList already cleared above.
            mNewsAdapter.notifyDataSetChanged();
            showToast("访问失败");
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        cancelProDialog();
        showToast("访问失败");
        
    }

}
