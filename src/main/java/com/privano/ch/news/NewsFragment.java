/*
 * Lists news items page by page in a pull-to-refresh XListView and opens NewsDetailFragment for
 * the tapped item. Pulling down calls onRefresh, which resets to page 1 and clears mListItems;
 * pulling up calls onLoadMore. Both go through loadNews, whose reply reaches loadFinished and is
 * appended to mListItems. ImageAdapter reads mListItems directly, so each change to that list is
 * followed by notifyDataSetChanged. The news types to request come from a setting read through
 * MylySettingInfo, and the right title button opens NewsMenuFragment.
 */
package com.privano.ch.news;

import android.content.Context;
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
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.index.IndexFragment;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.widget.TitleBarView;
import com.privano.http.KWHttpRequest;
import com.privano.ui.xlistview.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener, KWHttpRequest.KwHttpRequestListener {
    /**
     * One row of the list, filled from a newsList entry in loadFinished; strNewsID is what a tap
     * passes to NewsDetailFragment.
     */
    public final class ThemeData {

        String strNewsID; //新闻ID

        String strNewsURL;//新闻图片链接地址

        String strNewsIntroduce;//新闻介绍

        String strNewsTitle;//新闻标题

        String strNewsSendTime;//新闻发布时间
    }

    /**
     * Views of one item_news row, stored as the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView newsExpressImageView;//新闻图片	
        public TextView newExpressTitleText;    //新闻标题	

        public TextView newExpressTime;//新闻时间
    }

    private ImageAdapter adapter;
    private XListView mListView;
    /**
     * Shared by the adapter and loadFinished; rows are appended in reply order and cleared only by
     * onRefresh.
     */
    private LinkedList<ThemeData> mListItems = new LinkedList<ThemeData>();

    private BitmapUtils mBitmapUtils;
    /**
     * Next page to request, starting at 1; loadNews increments it as soon as a request is sent,
     * and onRefresh resets it.
     */
    private int page = 1;
    /**
     * The page size that loadNews sends as "rows".
     */
    private final int rows = 10;
    /**
     * Last subscription string read by loadNews.
     */
    private String currType;

    public NewsFragment() {
    }

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();

        return fragment;
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        setMenuNone();
        mRoot = inflater.inflate( R.layout.fragment_news, container, false );
        init();
        return mRoot;
    }

    /**
     * The load-failed and loading images are both bg_load, so rows with an empty URL show it. init
     * does not call loadNews itself; it calls startLoadMore on the list instead.
     */
    private void init() {
        mBitmapUtils = new BitmapUtils( getActivity(), Environment.getExternalStorageDirectory() + "/zkjk" );
        mBitmapUtils.configDefaultLoadFailedImage( R.drawable.bg_load );
        mBitmapUtils.configDefaultLoadingImage( R.drawable.bg_load );

        TitleBarView bar = (TitleBarView) findViewById( R.id.title );
        setTitle( "健康播报", bar );
        bar.setLeftButtonText( "返回", this );
        bar.setRightButtonText( "订阅", this );

        mListView = (XListView) findViewById( R.id.listview );
        mListView.setPullRefreshEnable( true );
        mListView.setPullLoadEnable( true );
        mListView.setXListViewListener( this );
        mListView.setOnItemClickListener( this );

        adapter = new ImageAdapter( mContext );
        mListView.setAdapter( adapter );

        mListView.startLoadMore();

        KWUtil.checkNetworkAvalible( mContext, getActivity() );
    }

    /**
     * Sends page and rows, then advances page without waiting for the reply, so the first call
     * asks for page 1 and leaves page at 2. newsType is the stored setting without its last
     * character, but only when that setting ends with a comma: "a,b," is sent as "a,b", while a
     * value without a trailing comma is sent as an empty string.
     */
    private void loadNews() {
        String type = "";
        PrivanoHttp http = new PrivanoHttp( getApplicationContext(), UrlMrg.NEWS );
        http.setPostValueForKey( "page", page + "" );
        http.setPostValueForKey( "rows", rows + "" );

        currType = MylySettingInfo.getMenuInfoName( mContext );
        if ( currType.endsWith( "," ) ) {
            type = currType.substring( 0, currType.length() - 1 );
        }
        http.setPostValueForKey( "newsType", type );

        http.setListener( 1, this );
        http.startAsynchronous();
        page++;
    }

    class ImageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        public ImageAdapter( Context context ) {
            this.mInflater = LayoutInflater.from( context );
            this.context = context;
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem( int position ) {
            return mListItems.get( position );
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        /**
         * A recycled convertView keeps its holder from the tag, so only the first use of a row
         * inflates item_news. Any exception while filling a row is printed and the view is
         * returned as it is.
         */
        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            final ViewHolder holder;

            if ( convertView == null ) {
                convertView = mInflater.inflate( R.layout.item_news, null );
                holder = new ViewHolder();
                //新闻发布时间 
                holder.newExpressTime = (TextView) convertView.findViewById( R.id.newExpressTime );

                //新闻标题
                holder.newExpressTitleText = (TextView) convertView.findViewById( R.id.newExpressTitleText );
                //新闻图片
                holder.newsExpressImageView = (ImageView) convertView.findViewById( R.id.newsExpressImageView );

                convertView.setTag( holder );
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                holder.newsExpressImageView.setTag( mListItems.get( position ).strNewsURL );

                //新闻标题
                holder.newExpressTitleText.setText( mListItems.get( position ).strNewsTitle );

                //发布时间
                holder.newExpressTime.setText( mListItems.get( position ).strNewsSendTime );

                // An empty URL shows the default image, which also drops a load still pending for
                // this recycled view.
                if ( mListItems.get( position ).strNewsURL.equals( "" ) ) {
                    mBitmapUtils.display( holder.newsExpressImageView, "" );
                } else {
                    mBitmapUtils.display( holder.newsExpressImageView, mListItems.get( position ).strNewsURL );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.btn_top_left:
                onBackPress();
                break;
            case R.id.btn_top_right:
                toFragment( NewsMenuFragment.newInstance(), false );
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPress() {
        // Back goes to a new IndexFragment through toFragment rather than FragmentMrg.toBack, and
        // returns true to mark the press as handled.
        toFragment( IndexFragment.newInstance(), false );
        return true;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position,
                             long id ) {
        // position is one ahead of the index in mListItems, so tapping position 1 opens item 0.
        ThemeData data = mListItems.get( position - 1 );
        toFragment( NewsDetailFragment.newInstance( data.strNewsID ), true );
    }

    @Override
    public void onRefresh() {
        // Resetting page and clearing the items must happen before loadNews, so the reply fills
        // page 1 into an empty list. The adapter is notified at once so the list matches the items.
        page = 1;
        mListItems.clear();
        adapter.notifyDataSetChanged();
        mListView.setRefreshTime( MylySettingInfo.getLastRefreshTime( mContext, "news" ) );
        loadNews();
    }

    @Override
    public void onLoadMore() {
        // Requests whatever page is next, since the previous loadNews has already advanced page.
        loadNews();
    }

    @Override
    public void loadFailed( int what, int errorCode ) {
    }

    /**
     * Only result code 1 adds rows, and the refresh time is stored and shown for each such reply.
     * Load-more stays enabled until the list size equals the server's count: with a count of 23
     * and 10 rows per page, sizes 10 and 20 keep it on and 23 turns it off. A missing key stops
     * the loop where it fails, keeping the rows already appended.
     */
    @Override
    public void loadFinished( int what, byte[] b ) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString( b );
            if ( packet.getResultCode() == 1 ) {
                JSONObject body = packet.getJSONObject( "body" );
                JSONArray jsonThemeArray = body.getJSONArray( "newsList" );

                MylySettingInfo.setLastRefreshTime( getApplicationContext(), "news", KWUtil.getCurrentTime() );
                mListView.setRefreshTime( MylySettingInfo.getLastRefreshTime( mContext, "news" ) );

                for ( int i = 0; i < jsonThemeArray.length(); i++ ) {
                    ThemeData themeData = new ThemeData();
                    themeData.strNewsID = ( (JSONObject) jsonThemeArray.opt( i ) ).getString( "newsID" );

                    themeData.strNewsURL = ( (JSONObject) jsonThemeArray.opt( i ) ).getString( "newsPhotoUrl" );

                    themeData.strNewsIntroduce = ( (JSONObject) jsonThemeArray.opt( i ) ).getString( "newsIntroduce" );

                    themeData.strNewsTitle = ( (JSONObject) jsonThemeArray.opt( i ) ).getString( "newsTitle" );

                    themeData.strNewsSendTime = ( (JSONObject) jsonThemeArray.opt( i ) ).getString( "newsSendTime" );

                    mListItems.addLast( themeData );
                }

                int count = body.getInt( "count" );
                if ( mListItems.size() == count ) {
                    mListView.setPullLoadEnable( false );
                } else {
                    mListView.setPullLoadEnable( true );
                }

            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            // Both indicators are stopped for every reply, after any new rows have been
            // appended.
            mListView.stopLoadMore();
            mListView.stopRefresh();

            adapter.notifyDataSetChanged();
        }
    }
}
