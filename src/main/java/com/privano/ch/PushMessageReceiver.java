/*
 * Handles push-service broadcasts by action. A login action starts push work with the access
 * token, click actions open the main activity, a message action turns the JSON payload into a
 * PushInfo, and a receive action carrying a bind response stores the returned ids and registers
 * them with the server. A parsed message goes to the running activity as a permission-guarded
 * broadcast, or otherwise becomes a notification or a dialog activity. onReceive stores its
 * context in cxt first, and initPush and both bindPush methods use it, so they depend on onReceive
 * having run on the same instance.
 */
package com.privano.ch;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.privano.ch.http.PrivanoHttp;
import com.privano.ch.http.PrivanoPacket;
import com.privano.ch.http.OnHttpListener;
import com.privano.ch.mode.PushInfo;
import com.privano.ch.util.MylySettingInfo;
import com.privano.ch.util.UrlMrg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = PushMessageReceiver.class.getSimpleName();
	private Context cxt;
    AlertDialog.Builder builder;

    /**
     * 接收推送广播的函数。
     * 
     * @param context
     *            上下文
     * @param intent
     *            推送服务发出的广播
     *            
     */
	@Override
    public void onReceive(Context context, Intent intent) {
		
		cxt=context;
    	if (intent.getAction().equals("com.baidu.pushdemo.action.LOGIN")) {
            // 获得access token, 绑定到百度云.
            String accessToken = intent.getStringExtra("access_token");
            PushManager.startWork(cxt, 1, accessToken);//初始化
        }else if(intent.getAction().equals("com.baidu.pushdemo.action.ACTION_PUSH_CLICK")) {
        	/*弹出主界面*/
        	intent.setAction(Intent.ACTION_MAIN);
        	// The incoming intent is reused: its action, category and target are replaced so it
        	// launches the main activity. The new-task flag is needed because a receiver has no
        	// activity task to start into.
        	intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(cxt, WojkAndroidActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			cxt.startActivity(intent);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
            // 获取消息内容
            String message = intent.getExtras().getString("message_string");
            try {
				Log.i(TAG, "onMessage: " + message);
				/*得到提醒等信息*/
				JSONObject obj = new JSONObject(message);
				PushInfo info = new PushInfo();
				info.title=obj.optString("title");
				info.decs=obj.optString("description");
				JSONObject json = obj.optJSONObject("custom_content");
				// A missing custom_content becomes an empty object, so the fields below fall back
				// to 0 or an empty string instead of throwing.
				if (json == null) json = new JSONObject();
				info.busi_type = json.optInt("busi_type");
				info.id = json.optLong("id");
				info.type = json.optInt("type");
				info.pk = json.optString("pk");
				info.url = json.optString("url");
				
				// When the main activity is running, it receives the info through a broadcast
				// limited to holders of its push permission; otherwise type 1 opens a dialog and
				// any other type posts a notification.
				if(WojkAndroidActivity.isStart){
					Intent it=new Intent();
					it.setAction("dialog");
					it.putExtra("push", info);
					context.sendBroadcast(it, WojkAndroidActivity.PUSH_PERMISSION);
				}else{
					// Example: custom_content {"type":1,"id":7} with the activity not running
					// opens the dialog. With no custom_content the type is 0, so a notification
					// with id 0 is posted. Type 1 can only come from a present custom_content,
					// which showDialog reads again.
					if (info.type != 1) {
						showNotification(context, info);
					} else {
						showDialog(context, obj);
					}
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    	else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
    		
    		 initPush(intent);
        } 
        else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
        	Intent aIntent = new Intent();
        	/*设置新的task群，将新的activity放在新的群里*/
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.setClass(context, WojkAndroidActivity.class);
			String title = intent.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			String content = intent.getStringExtra("notification_content");
			
			aIntent.putExtra("notification_content", content);
			context.startActivity(aIntent);
        }
        
    }
    
    /**
     * 快速通知栏
     * @param cxt2
     * @param obj
     */
    private void showNotification(Context cxt2, PushInfo obj) {
		String title=obj.title;
		String msg=obj.decs;
		NotificationManager nm = (NotificationManager)cxt2.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText =title;
		notification.defaults=Notification.DEFAULT_ALL;
		// The LED blinks 300 ms on and 1000 ms off, and the notification is removed when tapped.
		notification.ledOnMS=300;
		notification.ledOffMS=1000;
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent(cxt2, WojkAndroidActivity.class);
		it.putExtra("push", obj);
		// The id is cast from long to int, keeping its low 32 bits, and serves as both request
		// code and notification id. A later push with the same id replaces the notification, and
		// FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent pt=PendingIntent.getActivity(cxt2, (int)obj.id, it, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = Notification.Builder.recoverBuilder(cxt2, notification).setContentTitle(title).setContentText(msg).setContentIntent(pt).build();
		nm.notify((int)obj.id, notification);
		
	}

	/**
     * 没有app在栈中时弹出dialog
     * @param cxt2
     * @param object
     */
    private void showDialog(Context cxt2,JSONObject object) {
    	String title = object.optString("title");
    	String msg =object.optString("description");
    	Intent responseIntent=new Intent("com.baiud.pushdemo.action.MESSAGE");
    	responseIntent.putExtra("title", title);
    	responseIntent.putExtra("msg", msg);
    	JSONObject custom = object.optJSONObject("custom_content");
    	responseIntent.putExtra("type", custom.optInt("busi_type"));
    	responseIntent.putExtra("url", custom.optString("url"));
    	// Passing null as the fallback means a missing okStr or noStr arrives as a null extra
    	// rather than an empty string.
    	responseIntent.putExtra("okStr", custom.optString("okStr", null));
    	responseIntent.putExtra("noStr", custom.optString("noStr", null));
    	responseIntent.setClass(cxt2, RemindDialogActivity.class);
    	responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	cxt2.startActivity(responseIntent);
	}

    /**
     * 初始化
     * 
     * @param intent
     */
	private void initPush(Intent intent) {
        String method = intent.getStringExtra("method");
        // Only bind responses are handled; other methods are ignored. A missing errcode counts as
        // 0, that is, success.
        if ("method_bind".equals(method)) {
            // 绑定消息的返回
            Log.d("MainActivity", "Handle bind response");
            int errorCode = intent.getIntExtra("errcode", 0);
            
            if (errorCode == 0) {
                /*获得各项id值，并存在异步参数中*/
                String content = new String(intent.getByteArrayExtra("content"));
                String appid = "";
                String channelid = "";
                String userid = "";
                // If the content is not valid JSON or a key is missing, bindPush is skipped, but
                // the ids parsed so far, or empty strings, are still saved below.
                try {
                    JSONObject jsonContent = new JSONObject(content);
                    JSONObject params = jsonContent.getJSONObject("response_params");
                    appid = params.getString("appid");
                    channelid = params.getString("channel_id");
                    userid = params.getString("user_id");
                    
                    bindPush(channelid, userid);
                    System.out.println("channelid:" + channelid + "  user_id:" + userid);
                } catch (JSONException e) {
                    if (e != null)
                        Log.e("MainActivity", "Parse bind json infos error: " + e.toString());
                }
                // The ids are stored in the default shared preferences so the no-argument bindPush
                // can resend them later.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cxt);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("appid", appid);
                editor.putString("channel_id", channelid);
                editor.putString("user_id", userid);
                editor.commit();
                System.out.println(String.format("appid:%s\nchannel_id:%s\nuser_id%s",appid,channelid,userid));

            } else {
                String s = "Bind Fail, Error Code: " + errorCode;
                // This error code is only logged; no rebind is attempted.
                if (errorCode == 30607) {
                    Log.d("Bind Fail", "update channel token-----!");
                }
            }
        }
    }
	
	/**
	 * 绑定推送
	 * @param channelId
	 * @param userId
	 */
	public void bindPush(String channelId,String userId){
		System.out.println("绑定推送");
    	// The push channel id, the push user id as pushTokenKey and the app's own user id are
    	// posted together; the reply is only parsed and printed, and any failure is ignored.
    	PrivanoHttp http=new PrivanoHttp(cxt, UrlMrg.BIND_PUSH);
		http.setPostValueForKey("channelId", channelId);
		http.setPostValueForKey("pushTokenKey", userId);
		http.setPostValueForKey("userId", MylySettingInfo.getUserID(cxt));
		Log.i("key", "pushkey="+userId);
		http.setOnHttpListener(1, new OnHttpListener() {
			
			@Override
			public void onSussece(int what, byte[] data, boolean fromCache) {
				try {
					PrivanoPacket packet=PrivanoPacket.fromJsonString(data);
					System.out.println(packet.toString());
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFialed(int what, int error) {
			}
		});
		http.startAsynchronous();
	}
	public void bindPush(){
		// Resends the ids saved by initPush, sending empty strings if no bind has been stored yet.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cxt);
		bindPush(sp.getString("channel_id", ""), sp.getString("user_id", ""));
	}
}
