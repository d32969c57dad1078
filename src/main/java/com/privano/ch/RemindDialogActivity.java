/*
 * Shows an alert dialog built from intent extras (title, message, button labels, a numeric type
 * and a url) and plays the default notification sound when it opens. The positive button acts by
 * type: type 5 sends an asynchronous request to the url and keeps the activity open for the reply,
 * while types 6 and 8 return to WojkAndroidActivity. The reply arrives through loadFinished or
 * loadFailed and ends in either a success dialog or the failure dialog, each of which returns to
 * WojkAndroidActivity and finishes this activity.
 */
package com.privano.ch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.privano.http.KWHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindDialogActivity extends Activity implements KWHttpRequest.KwHttpRequestListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
    /**
     * Created non-cancelable by openServer and dismissed in loadFinished and loadFailed, so those
     * callbacks rely on openServer having run first.
     */
    private ProgressDialog waitDataDialog;
    /**
     * Intent extra "type", 0 when absent; it picks the positive-button action and decides whether
     * cancelling the dialog finishes the activity.
     */
    private int type;
    private String mUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("remind alter。。。。。。");
        type = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("msg");
        String noStr = getIntent().getStringExtra("noStr");
        String okStr = getIntent().getStringExtra("okStr");
        mUrl = getIntent().getStringExtra("url");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        // A button is added only when its label extra is present, so an intent with neither label
        // gives a dialog that can only be closed by cancelling it.
        if (okStr != null)
        {
            builder.setPositiveButton(okStr, this);// 设置成功事件
        }
        if (noStr != null)
        {
            builder.setNegativeButton(noStr, this);// 设置取消事件
        }
        builder.create().show();
        playMsgAudio(getApplicationContext());
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Type 5 must keep the activity alive after the dialog closes, because onClick cancels the
        // dialog right after starting the request and the progress and result dialogs still need
        // this activity.
        if (type != 5)
        {
            finish();
        }
    }
    
    /**
     * Claims the pushed service at the push's url. The reply (request 1) shows the success or the
     * failure dialog.
     */
    public void openServer()
    {
        // The last argument makes the progress dialog non-cancelable, so it stays up until a reply
        // or an error arrives.
        waitDataDialog = ProgressDialog.show(this, "", "正在加载...", true, false);
        KWHttpRequest request = KWHttpRequest.requestWithURL(this, mUrl);
        // Id 1 comes back as nThreadID in the callbacks, and loadFinished parses only replies
        // carrying id 1.
        request.setListener(1, this);
        request.startAsynchronous();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                if (type == 5)
                {
                    openServer();
                }
                else if (type == 6)
                {
                    Intent it = new Intent(this, WojkAndroidActivity.class);
                    // CLEAR_TOP clears the activities above an existing WojkAndroidActivity in the
                    // task instead of stacking a new one on top.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.setAction("android.intent.action.MAIN");
                    // Type 6 passes jump=1 and the url as "web" to WojkAndroidActivity; type 8
                    // below starts it with no extras.
                    it.putExtra("jump", 1);
                    it.putExtra("web", mUrl);
                    it.addCategory("android.intent.category.LAUNCHER");
                    startActivity(it);
                }
                else if (type == 7)
                {
                    
                }
                else if (type == 8)
                {
                    Intent it = new Intent(this, WojkAndroidActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.setAction("android.intent.action.MAIN");
                    it.addCategory("android.intent.category.LAUNCHER");
                    startActivity(it);
                }
            }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancelling triggers onCancel, which finishes the activity unless the type is 5;
                // finish is then called here as well.
                dialog.cancel();
                finish();
                break;
            default:
                dialog.cancel();
                break;
        }
        // Runs after every button: after a positive click with type 6 or 8 this cancel makes
        // onCancel finish the activity, while with type 5 the activity stays to await the request.
        dialog.cancel();
    }
    
    /**
     * Plays the default notification ringtone; any exception, for example when no ringtone can be
     * resolved, is printed and ignored so the dialog still shows.
     */
    private void playMsgAudio(Context cxt)
    {
        try
        {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(cxt, notification);
            r.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public final static void showDialog(Context cxt, String title, String msg, String okStr, String noStr)
    {
    }
    
    public final static void showDialog(Context cxt, String title, String msg, String okStr, String noStr, int type)
    {
        
    }
    
    public static final void showDialog(Context cxt, int type, String title, String msg, String okStr, String noStr, String url)
    {
        
    }
    
    @Override
    public void loadFinished(int nThreadID, byte[] data)
    {
        // Dismissed first so the progress dialog closes on every reply, whichever branch follows.
        waitDataDialog.dismiss();
        // Null data shows the failure dialog, and only request id 1 is handled.
        if (data != null)
        {
            String strRecvMsg = new String(data);
            if (nThreadID == 1)
            {
                try
                {
                    JSONObject jsonObjs = new JSONObject(strRecvMsg);
                    
                    String strBody = jsonObjs.getString("resCode");
                    Log.i("开通报文", jsonObjs.toString());
                    // The resCode is read as a string and then parsed, so only a value of 1 counts
                    // as success; a non-numeric value lands in the NumberFormatException branch
                    // and shows the failure dialog.
                    if (Integer.parseInt(strBody) == 1)
                    {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                        mBuilder.setMessage("恭喜您成功领取健康，有任何健康问题请拨116114转9号键，"
                                + "我们将竭诚为您服务。");
                        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                Intent it = new Intent(RemindDialogActivity.this, WojkAndroidActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                it.setAction("android.intent.action.MAIN");
                                it.addCategory("android.intent.category.LAUNCHER");
                                startActivity(it);
                                finish();
                            }
                        });
                        // Not cancelable, so the button is the only way out; it returns to
                        // WojkAndroidActivity and finishes this activity.
                        mBuilder.setCancelable(false);
                        mBuilder.create().show();
                    } else {
                    	fail();
                    }
                }
                catch (JSONException e)
                {
                    // A malformed reply is logged and shows the failure dialog.
                    e.printStackTrace();
                    fail();
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                    fail();
                }
            }
        }
        else
        {
            fail();
        }
        
    }
    
    @Override
    public void loadFailed(int nThreadID, int nErrorCode)
    {
    	// Every transport error, whatever its code, shows the same failure dialog.
    	waitDataDialog.dismiss();
    	fail();
    }
    
    /**
     * Shows a non-cancelable failure dialog whose single button returns to WojkAndroidActivity
     * with CLEAR_TOP and finishes this activity; it is reached on null data, a resCode other than
     * 1, parse errors and load failures.
     */
    private void fail(){
    	 AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
         mBuilder.setMessage("慢了一步，领取失败了，您可发送短信7至106558809开通哦");
         mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
         {
             
             @Override
             public void onClick(DialogInterface dialog, int which)
             {
                 dialog.dismiss();
                 Intent it = new Intent(RemindDialogActivity.this, WojkAndroidActivity.class);
                 it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 it.setAction("android.intent.action.MAIN");
                 it.addCategory("android.intent.category.LAUNCHER");
                 startActivity(it);
                 finish();
             }
         });
         mBuilder.setCancelable(false);
         mBuilder.create().show();
    }
}
