/*
 * Runs an OAuth authorization-code sign-in in an embedded WebView for Sina Weibo (type 1) or
 * Tencent Weibo (type 2). Init loads the provider's authorize page with the view hidden.
 * WeiboWebViewClient keeps navigation inside the WebView, shows it once a page finishes, and
 * passes any URL starting with the provider's redirect URL to handleRedirectUrl. That method posts
 * the returned code to the token endpoint through KWHttpRequest, whose callbacks loadFinished and
 * loadFailed parse the reply into params or map the error, then report to the OAuthListener. A
 * ProgressDialog is shown while pages or the token request load.
 */
package com.privano.ch.weibo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.privano.ch.R;
import com.privano.http.KWHttpRequest;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SignOAuthView extends LinearLayout implements KWHttpRequest.KwHttpRequestListener {
	private WebView  mWebView; 
	private Context mContext;
	/**
	 * Result bundle built up across the flow: the Tencent openkey is stored when the redirect
	 * arrives, token fields are added when the reply is parsed, and the whole bundle goes to
	 * onComplete.
	 */
	private Bundle  params = new Bundle();
	// 1 = Sina Weibo, 2 = Tencent Weibo
	private int     nSignType = 1;
	/**
	 * Set to 1 by the first redirect handled and never reset, so later redirect URLs seen by this
	 * view are ignored.
	 */
	private int     nRequest  = 0;
	
	private OAuthListener listener = null;
	private ProgressDialog waitDataDialog;

	public SignOAuthView(Context context) {
		super(context);
		Init(context);
	}
	
	public SignOAuthView(Context context,int nType,OAuthListener listener) {
		super(context);
		this.nSignType = nType;
		this.listener  = listener;
		Init(context);
	}
	
	/**
	 * Must run after nSignType is set, because it picks which authorize URL to load; the
	 * three-argument constructor assigns nType first, while the one-argument constructor keeps the
	 * default of 1 and no listener.
	 */
	public void Init(Context context) {
		mContext = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.sina_oauth_webview, this, true);
		waitDataDialog = new ProgressDialog(mContext);
		waitDataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitDataDialog.setMessage("正在加载...");
		
		mWebView = (WebView) findViewById(R.id.oauth_webview);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WeiboWebViewClient());
		if( nSignType == 2 ) {
			mWebView.loadUrl(OAuthParam.strTecentWbAuthorizeURL);
		}else {
			mWebView.loadUrl(OAuthParam.strSinaWbAuthorizeURL);
		}
		mWebView.setVisibility(View.INVISIBLE);
   	}
	
	/**
	 * Returns false for any sign type other than 1 or 2, so such a view never intercepts a
	 * redirect.
	 */
	public boolean isBackURL(String strURL) {
		
		boolean bRet = false;
		if( nSignType == 1) {
			bRet = strURL.startsWith(OAuthParam.strSinaWbRedirectURL);
		}
		else if(nSignType == 2 ) {
		    bRet = strURL.startsWith(OAuthParam.strTecentWbRedirectURL);
		}
		return bRet;
	}
	
	private class WeiboWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("Test","shouldOverrideUrlLoading"+url);
			// Loads every link in this same WebView and returns true, so links open here rather
			// than being handed elsewhere.
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("Test","onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
			stopProBar();
			if( listener != null ) {
				listener.onError(errorCode, description);
			}
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {			 
		     // Any SSL error cancels the load instead of proceeding.
		     handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view,String url,Bitmap favicon) {
			Log.e("Test","onPageStarted:"+url);
			// Checked at page start so the redirect page is stopped before it renders; only its
			// query string is needed.
			if( isBackURL(url) ) {
				handleRedirectUrl(view,url);
				view.stopLoading();
			}else {
				super.onPageStarted(view, url, favicon);
				startProBar();
			}

		}

		@Override
		public void onPageFinished( WebView view,
				String url) {
			Log.e("Test","onPageFinished:"+url);
			super.onPageFinished(view, url);
			stopProBar();
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	
	private void handleRedirectUrl( WebView view, String url ) {
	      if( nRequest != 1) {
	    	  nRequest = 1;
	    	  Uri uri = Uri.parse(url.replace("weiboconnect", "http"));
	    	  String strCode = uri.getQueryParameter("code");
	    	  // A redirect without a code parameter is reported to the listener as a cancel rather
	    	  // than an error.
	    	  if( strCode != null )
	    	  {
	    		  if( nSignType == 1 ) {
	    			  startProBar();
		    	      KWHttpRequest asyncSaveDoctorRequest = KWHttpRequest.requestWithURL(mContext, OAuthParam.strSinaWbAccessTokenURL);
		    	      asyncSaveDoctorRequest.setPostValueForKey("client_id", OAuthParam.strSinaWbAppKey);
		    	      asyncSaveDoctorRequest.setPostValueForKey("client_secret", OAuthParam.strSinaWbAppSecret);
		    	      asyncSaveDoctorRequest.setPostValueForKey("grant_type", "authorization_code");
		    	      asyncSaveDoctorRequest.setPostValueForKey("redirect_uri", OAuthParam.strSinaWbRedirectURL);
		    	      asyncSaveDoctorRequest.setPostValueForKey("code", strCode);
		    	      // The ID given here comes back as nThreadID in loadFinished and selects JSON
		    	      // parsing for 1 or key=value parsing for 2.
		    	      asyncSaveDoctorRequest.setListener(1,this);
		    	      asyncSaveDoctorRequest.startAsynchronous();
	    		  }
	    		  else if (nSignType == 2 ){
	    			  String openkey = uri.getQueryParameter("openkey");
	    			  // Saved now because the token reply is parsed into the same params bundle,
	    			  // so openkey reaches onComplete together with the token fields.
	    			  params.putString("openkey", openkey);
		        	  startProBar();
		    	      KWHttpRequest asyncSaveDoctorRequest = KWHttpRequest.requestWithURL(mContext, OAuthParam.strTecentWbAccessTokenURL);
		    	      asyncSaveDoctorRequest.setPostValueForKey("client_id", OAuthParam.strTecentWbAppKey);
		    	      asyncSaveDoctorRequest.setPostValueForKey("client_secret", OAuthParam.strTecentWbAppSecret);
		    	      asyncSaveDoctorRequest.setPostValueForKey("grant_type", "authorization_code");
		    	      asyncSaveDoctorRequest.setPostValueForKey("redirect_uri", OAuthParam.strTecentWbRedirectURL);
		    	      asyncSaveDoctorRequest.setPostValueForKey("code", strCode);
		    	      asyncSaveDoctorRequest.setListener(2,this);
		    	      asyncSaveDoctorRequest.startAsynchronous();
	    		  }
	    	  }
	    	  else {
	    		  if( listener != null )
	    			  listener.onCancel();
	    	  }
	      }

	}

	@Override
	public void loadFinished(int nThreadID, byte[] b) {
		
	    // The dialog is dismissed before parsing, so it closes on both the success and the
	    // exception path.
	    stopProBar();
	    Log.e("Test","loadFinished:"+b.length);
	    // Missing JSON keys or unparsable text throw into the catch, which reports fixed code 2001
	    // with the exception message.
	    try {
		    String strRecvMsg = new String(b);
		    if( nThreadID == 1 ) {
		        JSONObject jsonObjs = new JSONObject(strRecvMsg);
		        params.putInt("type", 1);
		        params.putString("access_token", jsonObjs.getString("access_token"));
		        params.putString("remind_in", jsonObjs.getString("remind_in"));
		        params.putString("expires_in", jsonObjs.getString("expires_in"));
		        params.putString("uid", jsonObjs.getString("uid"));
		        if( listener != null )
		            listener.onComplete(params);
		    }
		    else if( nThreadID == 2 ) {
		    	params.putInt("type", 2);
		        // The Tencent reply is split into key=value pairs on "&"; for example
		        // "access_token=t1&expires_in=3600&name=" gives access_token "t1", expires_in
		        // "3600" and name "", because split drops the trailing empty string and leaves a
		        // one-element array.
		        String[] tokenArray = strRecvMsg.split("&");
		        for(String v : tokenArray){
		        	String[] value = v.split("=");
		        	if( value.length == 1 ) {
		        		params.putString(value[0], "");
		        	}
		        	if( value.length >= 2 ) {
			        	params.putString(value[0], value[1]);
		        	}
		        } 
	            if( listener != null )
	            	listener.onComplete(params);
		    }
	    }
	    catch(Exception e) {
	    	if( listener != null )
	    	    listener.onError(2001, e.getMessage());
	    }
	}

	@Override
	public void loadFailed(int nThreadID, int nErrorCode) {
		
		Log.e("Test","loadFailed:"+nErrorCode);
		stopProBar();
        String strMessage = "网络异常";
	    // Codes 21322 to 21331 get a specific message; any other code keeps the default
	    // network-error text.
	    switch (nErrorCode) {
	        case 21322:
	            strMessage = "\u91cd\u5b9a\u5411\u4e0d\ufffd\u5339\ufffd?";
	            break;
	        case 21323:
	            strMessage = "\u8bf7\u6c42\u4e0d\u5931\ufffd?";
	            break;
	        case 21324:
	            strMessage = "client_id或client_secret参数无效";
	            break;
	        case 21325:
	            strMessage = "提供的Access Grant是无效的、过期的或已撤销";
	            break;
	        case 21326:
	            strMessage = "\u5ba2\u6237\u7aef\u6ca1\u6709\u6743\ufffd?";
	            break;
	        case 21327:
	            strMessage = "token过期";
	            break;
	        case 21328:
	            strMessage = "不支持的 GrantType";
	            break;
	        case 21329:
	            strMessage = "不支持的 ResponseType";
	            break;
	        case 21330:
	            strMessage = "用户或授权服务器拒绝授予数据访问权限";
	            break;
	        case 21331:
	            strMessage = "服务暂时无法访问";
	            break;
	    }	
	    if( listener != null ) {
	    	Log.i("msg", strMessage);
	        this.listener.onError(nErrorCode, strMessage);
	    }
	}
   
	public void startProBar() {
		waitDataDialog.show();
	}
	/**
	 * Guarded by isShowing so repeated calls from the page, error and token callbacks do not
	 * dismiss a dialog that is already closed.
	 */
	public void stopProBar() {
		if( waitDataDialog != null && waitDataDialog.isShowing()) {
			waitDataDialog.dismiss();
		}
	}
}
