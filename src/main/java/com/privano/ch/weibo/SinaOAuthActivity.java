/*
 * Shows a SignOAuthView for the sign type in ParamsConfig.nWebioType and acts as its
 * OAuthListener. On success it stores the user id, token and expiry through MylySettingInfo and
 * returns the result bundle with RESULT_OK; on cancel, error or Back it returns RESULT_CANCELED
 * with an errorcode extra and finishes.
 */
package com.privano.ch.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.ParamsConfig;

public class SinaOAuthActivity extends Activity implements OAuthListener {
	private SignOAuthView oAuthView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before content is set, so it comes first in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		oAuthView = new SignOAuthView(this,ParamsConfig.nWebioType,this);
		setContentView(oAuthView);

	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  			  
		try {  
		    // Only the first Back event is handled; errorcode 99 is the same value onCancel
		    // returns, so callers see Back and a redirect without a code alike.
		    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {      			
			    Bundle values = new Bundle();
			    Intent intent = new Intent();
			    values.putInt("errorcode", 99);  
			    intent.putExtras(values);
			    setResult(RESULT_CANCELED, intent);
			    finish();
			    return true;  
		     }  
		}
		catch(Exception e) {
		   e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);  
	}  
	
	@Override
	public void onComplete(Bundle values) {
		// Expiry is stored as an absolute time in seconds, now plus the relative lifetime, e.g.
		// 1,000,000 + 3600 = 1,003,600; type 1 uses remind_in and any other type uses expires_in.
		long currentSeconds = System.currentTimeMillis()/1000L;
		if( values.getInt("type") == 1 ) {
			
			long lnExpires = currentSeconds + Long.parseLong(values.getString("remind_in"));
		    MylySettingInfo.setUserSinaID(this, values.getString("uid"));
		    MylySettingInfo.setSinaExpiresID(this, lnExpires);
		    MylySettingInfo.setSinaAccessToken(this, values.getString("access_token"));
		    
		}else {
			
			long lnExpires = currentSeconds + Long.parseLong(values.getString("expires_in"));
			MylySettingInfo.setUserTxSID(this, values.getString("name"));
			MylySettingInfo.setTxAccessToken(this, values.getString("access_token"));
			MylySettingInfo.setTxExpiresID(this, lnExpires);
			MylySettingInfo.setTxOpenID(this, values.getString("openid"));
			
		}
		
	    Intent intent = new Intent();
	    intent.putExtras(values);
	    setResult(RESULT_OK, intent);
	    finish();
	}

	@Override
	public void onCancel() {
		Bundle values = new Bundle();
	    Intent intent = new Intent();
	    values.putInt("errorcode", 99);  
        intent.putExtras(values);
        setResult(RESULT_CANCELED, intent);       
	    finish();	
	}

	@Override
	public void onError(int nErrorCode, String strErrMsg) {
		Bundle values = new Bundle();
		Intent intent = new Intent();
		values.putInt("errorcode", nErrorCode); 
		intent.putExtras(values);
		setResult(RESULT_CANCELED, intent);       
		finish();
	}

}
