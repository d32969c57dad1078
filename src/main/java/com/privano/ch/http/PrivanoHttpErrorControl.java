/*
 * Turns a failed response or a network error into feedback on the given Activity. Result code
 * 200001 opens a dialog showing the server message, and any other code shows that message as a
 * short toast. The int overload shows a fixed network failure toast. Exceptions are printed, so
 * callers never see them.
 */
package com.privano.ch.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.privano.ch.dialog.CustomDialog;

/**
 * 错误解析器
 * 
 */
public class PrivanoHttpErrorControl {
	/**
	 * 只能处理简单的错误，比如类似 token密令过期等错误
	 * 
	 * @param cxt
	 * @param pack
	 */
	public static final void parseError(final Activity cxt, PrivanoPacket pack) {
		try {
			int code = pack.getResultCode();
			switch (code) {
			case 200001:
				CustomDialog.Builder builder = new CustomDialog.Builder(cxt);
				builder.setMessage(pack.getResultMsg());
				builder.setTitle("提示");
				builder.setPositiveButton("重新登录", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
				break;

			default:
				Toast.makeText(cxt, pack.getResultMsg(), Toast.LENGTH_SHORT).show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析断网的错误
	 * 
	 * @param cxt
	 * @param errCode
	 */
	public static final void parseError(Activity cxt, int errCode) {
		try {
			// The same text is shown whatever errCode is passed.
			Toast.makeText(cxt, "访问网络失败", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
