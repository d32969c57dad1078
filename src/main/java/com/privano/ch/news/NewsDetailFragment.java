/*
 * Shows one news article fetched by ID and lets a logged-in user favourite it or share it to
 * Tencent Weibo. newInstance stores the ID. onCreateView calls init, which binds views, builds the
 * more-menu and posts a detail request. onSussece routes replies by request code: 1 goes to
 * parseNewsDetail and 2 goes to parseFav. Favourite and share can be reached from the title-bar
 * menu or from two image buttons, and each path first checks for a visitor and offers login
 * instead. Share results arrive through the PlatformActionListener callbacks, which post codes to
 * mhandler so the toasts are shown from the handler's thread.
 */
package com.privano.ch.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.privano.ch.dialog.CustomDialog;
import com.privano.ch.dialog.CustomMenuPopWindow;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoHttpErrorControl;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.user.LoginFragment;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UrlMrg;
import com.privano.ch.util.UserMrg;
import com.privano.ch.widget.TitleBarView;
import com.lidroid.xutils.BitmapUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.chenai.util.BitmapUtil;
import org.json.JSONObject;

public class NewsDetailFragment extends BaseFragment implements OnHttpListener, View.OnClickListener, PlatformActionListener {

    /**
     * Image loader for the article photo, caching under a zkjk folder on external storage; it is
     * created in init and used only after the detail reply arrives.
     */
    private BitmapUtils mBitmapUtils;
    /**
     * Drop-down menu shown by the right title button; index 0 shares and index 1 favourites,
     * matching the order of the labels added in initMenu.
     */
    CustomMenuPopWindow menuPopWin;

    /**
     * 新闻详情数据
     */
    //收藏
    private ImageView newsFav = null;
    //分享
    private ImageView newsShare = null;
    //新闻ID
    private String newsID = "";
    /**
     * Message codes posted to mhandler by the share callbacks; success and failure each show a
     * toast, while cancel falls to the default branch and shows nothing.
     */
    private final int SHARE_SUCCESS = 1001;

    private final int SHARE_CANCEL = 1002;

    private final int SHARE_FAIL = 1003;
    //新闻介绍
    private String newsIntroduce = "";
    //新闻标题
    private String newsTitle = "";
    //发布时间
    private String newsSendTime = "";
    //新闻来源
    private String newsFrom = "";
    //新闻图片地址
    private String newsPhotoUrl = "";
    //新闻内容
    private String newsCon = "";
    //新闻详情标题
    private TextView newsExpress_title = null;
    //新闻详情发布时间
    private TextView newsExpress_from1 = null;
    //新闻详情图片
    private ImageView newsExpressimageFrom = null;
    //新闻详情内容
    private TextView newsExpress_TextFrom = null;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the share callbacks go through it rather than calling showToast themselves.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_SUCCESS:
                    String success_text = getResources().getString( R.string.share_success );
                    showToast( success_text );
                    break;
                case SHARE_FAIL:
                    String failtext = getResources().getString( R.string.share_failed );
                    showToast( failtext );
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The ID is kept in a field rather than in arguments, and both loadNewsDetail and loadFav send
     * it as newsID.
     */
    public static NewsDetailFragment newInstance( String newsId ) {
        Log.i( "pushMsg","jiankangbobao");
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setNewsId( newsId );
        return fragment;
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // mRoot is assigned before init because init at once looks up the title bar and the
        // article views.
        setMenuNone();
        mRoot = inflater.inflate( R.layout.fragment_news_detail, container, false );
        init();
        return mRoot;
    }

    private void setNewsId( String id ) {
        newsID = id;
    }

    private String getNewsId() {
        return newsID;
    }

    /**
     * addItems and addItemsPic must stay in the same order as the index switch: 0 is share and 1
     * is favourite, and any other index is ignored.
     */
    private void initMenu() {
        menuPopWin = new CustomMenuPopWindow( getActivity() );
        menuPopWin.setOnItemClickListener( new CustomMenuPopWindow.OnItemClickListener() {

            @Override
            public void onItemClick( int index ) {
                switch ( index ) {
                    case 0: // 分享
                        if ( UserMrg.isVisitor( mContext ) ) {
                            registTip();
                        } else {
                            AlertDialog();
                        }
                        break;
                    case 1: // 收藏
                    {
                        if ( UserMrg.isVisitor( mContext ) ) {
                            registTip();
                        } else {
                            loadFav();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        } );

        menuPopWin.addItems( new String[] { "分享", "收藏" } );
        menuPopWin.addItemsPic( new Integer[] { R.drawable.icon_menu_share, R.drawable.icon_menu_collect } );
    }

    /**
     * Shown instead of share or favourite when UserMrg reports a visitor; confirming opens
     * LoginFragment with its back button enabled, through toFragment with true.
     */
    private void registTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder( getActivity() );
        builder.setTitle( "温馨提示" );
        builder.setMessage( getResources().getString( R.string.dialog_msg ) );
        builder.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                LoginFragment frg = LoginFragment.newInstance();
                frg.setShowBack( true );
                toFragment( frg, true );
            }
        } );

        builder.setNegativeButton( "下次再说", null );

        builder.create().show();
    }

    /**
     * Views are bound before loadNewsDetail because its reply writes into newsExpress_title and
     * the other article views; initMenu must also run before the right title button can be
     * pressed.
     */
    private void init() {
        mBitmapUtils = new BitmapUtils( getActivity(), Environment.getExternalStorageDirectory() + "/zkjk" );

        TitleBarView bar = (TitleBarView) findViewById( R.id.title );
        setTitle( "资讯正文", bar );
        bar.setLeftButtonText( "返回", this );
        bar.setRightButtonText( "更多", this );

        newsExpress_title = (TextView) findViewById( R.id.newsExpress_title );
        newsExpress_from1 = (TextView) findViewById( R.id.newsExpress_from1 );
        newsExpressimageFrom = (ImageView) findViewById( R.id.newsExpress_imageFrom );
        newsExpress_TextFrom = (TextView) findViewById( R.id.newsExpress_TextFrom );

        newsFav = (ImageView) findViewById( R.id.news_fav );
        newsFav.setOnClickListener( this );

        newsShare = (ImageView) findViewById( R.id.news_share );
        newsShare.setOnClickListener( this );

        initMenu();
        loadNewsDetail();
    }

    /**
     * Request code 1 makes onSussece pass the reply to parseNewsDetail; the progress dialog opened
     * here is closed in onSussece or onFialed.
     */
    private void loadNewsDetail() {
        showProDialog( "加载新闻中..." );
        PrivanoHttp http = new PrivanoHttp( getApplicationContext(), UrlMrg.NEWS_DETAIL );
        http.setPostValueForKey( "newsID", getNewsId() );
        http.setOnHttpListener( 1, this );
        http.startAsynchronous();
    }

    /**
     * Request code 2 sends the reply to parseFav. The news_fav button calls this after the same
     * visitor check used in the menu.
     */
    private void loadFav() {
        showProDialog( "收藏中..." );
        PrivanoHttp http = new PrivanoHttp( getApplicationContext(), UrlMrg.NEWS_FAV );
        http.setPostValueForKey( "newsID", getNewsId() );
        http.setPostValueForKey( "mobile", UserMrg.getLoginName( mContext ) );

        http.setOnHttpListener( 2, this );
        http.startAsynchronous();
    }

    @Override
    public void onSussece( int what, byte[] b, boolean fromCache ) {
        // The dialog is closed before dispatch, so it closes for either request code, including
        // unknown codes that are otherwise ignored.
        cancelProDialog();
        switch ( what ) {
            case 1:
                parseNewsDetail( b, fromCache );
                break;
            case 2:
                parseFav( b, fromCache );
                break;
            default:
                break;
        }
    }

    /**
     * Result code 0 shows a fixed failure toast, and any other code shows the server's result
     * message, so a successful favourite relies on that message for its text; parse errors also
     * show the failure toast.
     */
    private void parseFav( byte[] b, boolean fromCache ) {
        try {
            PrivanoPacket packet = PrivanoPacket.fromJsonString( b );

            if ( packet.getResultCode() == 0 ) {
                showToast( "收藏失败!" );
            } else
                showToast( packet.getResultMsg() );
        } catch ( Exception e ) {
            showToast( "收藏失败!" );
        }

    }


    /**
     * Only result code 1 counts as success. The fields are filled in doInBackground and the views
     * are set in onPostExecute, which AsyncTask runs on the main thread, so the views are touched
     * only from there.
     */
    private void parseNewsDetail( byte[] b, boolean fromCache ) {
        try {
            final PrivanoPacket packet = PrivanoPacket.fromJsonString( b );
            if ( packet.getResultCode() == 1 ) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground( Void... params ) {
                        // Each getString throws if its key is missing; the catch then leaves the
                        // fields after that key with their old values, which start as empty
                        // strings. newsID is replaced by the ID in the reply.
                        try {
                            JSONObject jsonObjs = packet.getJSONObject( "body" );
                            newsID = jsonObjs.getString( "newsID" );
                            newsTitle = jsonObjs.getString( "newsTitle" );
                            newsSendTime = jsonObjs.getString( "newsSendTime" );
                            newsFrom = jsonObjs.getString( "newsFrom" );
                            newsCon = jsonObjs.getString( "newsCon" );
                            newsPhotoUrl = jsonObjs.getString( "newsPhotoUrl" );


                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute( Void result ) {
                        newsExpress_title.setText( newsTitle );
                        newsExpress_from1.setText( "时间 ： " + newsSendTime );
                        newsExpress_TextFrom.setText( newsCon );

                        // An empty photo URL hides the image with GONE so it takes no space;
                        // otherwise the view is made visible and mBitmapUtils loads the URL into
                        // it.
                        if ( !newsPhotoUrl.equals( "" ) ) {
                            newsExpressimageFrom.setVisibility( View.VISIBLE );
                            mBitmapUtils.display( newsExpressimageFrom, newsPhotoUrl );
                        } else {
                            newsExpressimageFrom.setVisibility( View.GONE );
                        }
                    }
                }.execute( (Void) null );
            } else {
                showToast( "加载数据失败!" );
            }
        } catch ( Exception e1 ) {
            // A packet that cannot be parsed is logged, and the user sees the failure toast.
            Log.i( "", "加载数据失败！" );
            showToast( "加载数据失败!" );
        }

    }

    @Override
    public void onFialed( int what, int errorCode ) {
        cancelProDialog();
        // Both requests share this path; the error code goes to PrivanoHttpErrorControl with the
        // activity, and the request code is not used.
        PrivanoHttpErrorControl.parseError( getActivity(), errorCode );
    }

    @Override
    public void onClick( View v ) {
        // The two image buttons give the same results as menu items 1 and 0, including the visitor
        // check.
        switch ( v.getId() ) {
            case R.id.btn_top_left:
                onBackPress();
                break;
            case R.id.btn_top_right: {
                menuPopWin.showAsDropDown( v );
            }
            break;

            case R.id.news_fav:
                if ( UserMrg.isVisitor( mContext ) ) {
                    registTip();
                } else {
                    loadFav();
                }
                break;

            case R.id.news_share:
                if ( UserMrg.isVisitor( mContext ) ) {
                    registTip();
                } else {
                    AlertDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享对话框
     */
    public void AlertDialog() {
        //把应用图标保存为分享用的本地图片
        String strFilePath = getApplicationContext().getFilesDir().getAbsolutePath();
        // The launcher icon is written to the app's files folder as icon_share.png, and its path
        // is stored in ParamsConfig.strWeiboLocalIcon, which showShare passes as the share image.
        // If saving throws FileNotFoundException, the trace is printed and the dialog is still
        // shown.
        ParamsConfig.strWeiboLocalIcon = strFilePath + "/" + "icon_share.png";
        Bitmap bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher );
        try {
            BitmapUtil.saveBitmap( bitmap, strFilePath, "icon_share.png" );
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }

        // Item 0 shares to Tencent Weibo and item 1 closes the dialog; the Weibo message in
        // ParamsConfig is set with the current newsTitle before either choice is checked.
        final CharSequence[] items = { "腾讯", "取消" };
        AlertDialog dlg =
                new AlertDialog.Builder( getActivity() ).setTitle( "分享" ).setIcon( R.drawable.share_icon )
                        .setItems( items, new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int item ) {
                                ParamsConfig.strWebioMsg =
                                        "我发现了一篇很有趣的资讯：【" + newsTitle + "】，大家可以下载掌控健康客户端阅读最新的新闻资讯哦！可以到各大电子市场下载。";
                                if ( item == 0 ) {
                                    showShare( TencentWeibo.NAME );

                                } else if ( item == 1 ) {
                                    dialog.dismiss();
                                }
                            }
                        } ).create();
        dlg.show();
    }

    /**
     * The text uses the title loaded by parseNewsDetail, so it holds an empty title until that
     * reply arrives. A null platform skips setPlatform, and setCallback(this) sends the result to
     * onComplete, onError or onCancel.
     */
    private void showShare( String platform ) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setText( "我发现了一篇很有趣的资讯：【" + newsTitle + "】，大家可以下载掌控健康客户端阅读最新的新闻资讯哦！可以到各大电子市场下载。" );

        if ( platform != null ) {
            oks.setPlatform( platform );
        }

        oks.setImagePath( ParamsConfig.strWeiboLocalIcon );

        oks.setSilent( false );
        oks.setCallback( this );
        // 启动分享GUI
        oks.show( getContext() );
    }


    @Override
    public boolean onBackPress() {
        // Returning true marks the press as handled once FragmentMrg.toBack has been given this
        // fragment.
        FragmentMrg.toBack( this );
        return true;
    }


    @Override
    public void onCancel( Platform platform, int action ) {
        Log.i( "ShareCallBack", "cancel" );
        Message m = mhandler.obtainMessage();
        m.what = SHARE_CANCEL;
        mhandler.sendMessage( m );
    }

    @Override
    public void onComplete( Platform platform, int action, HashMap<String, Object> res ) {
        Log.i( "ShareCallBack", "complete" );
        Message m = mhandler.obtainMessage();
        m.what = SHARE_SUCCESS;
        mhandler.sendMessage( m );
    }

    @Override
    public void onError( Platform platform, int action, Throwable t ) {
        Log.i( "ShareCallBack", "error" );
        // The action and throwable ride on the message, but the SHARE_FAIL branch of mhandler
        // reads only what.
        Message msg = mhandler.obtainMessage();
        msg.what = SHARE_FAIL;
        msg.arg1 = action;
        msg.obj = t;
        mhandler.sendMessage( msg );
    }
}
