/*
 * Adds a fixed set of signed POST parameters to every request at construction, can answer from a
 * current cache entry instead of the network, and passes results to an OnHttpListener. A caller
 * builds the request, may call setNeedGetCache and setOnHttpListener, then calls
 * startAsynchronous. A current cache hit is delivered with isLoadCache true and skips the network.
 * Otherwise checkNetwork reports ERRCODE_NETWORK when offline, or the base request runs and ends
 * in loadFinished or loadFailed. Those call the listener directly, or post to mHandler when one
 * exists. The device id is held in a static field that all instances share.
 */
package com.privano.ch.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.privano.cache.CacheMrg;
import com.privano.ch.util.KWUtil;
import com.privano.ch.util.ParamsConfig;
import com.privano.ch.util.UserMrg;
import com.privano.http.KWHttpRequest;

import java.util.UUID;

import org.chenai.util.MD5Util;
import org.chenai.util.NetStatusManager;
import org.chenai.util.TimeUtil;
import org.chenai.util.Util;

/**
 * 基本网络请求类
 */
public class PrivanoHttp extends KWHttpRequest {

	public static final int ERRCODE_NETWORK = 1004;

	private Context mContext;

	private OnHttpListener listener;

	private boolean mNeedGetCach;

	private String mCachKey;

	private static String uuid;

	public PrivanoHttp(Context cxt, String url) {
		super(cxt, url);
		mContext = cxt.getApplicationContext();

		// 请求校验参数
		String house_id = "123";
		// req_num is the current time to the second followed by a fixed suffix, and valid is the
		// MD5 of "join_id&req_num", so the signature changes every second.
		String key = String.valueOf(TimeUtil.fomateTime(System.currentTimeMillis(), "yyyyMMddHHmmss")) + "111111";
		String valid = MD5Util.getMD5String(String.format("%s&%s", house_id, key));
		setPostValueForKey("join_id", house_id);
		setPostValueForKey("req_num", key);
		setPostValueForKey("valid", valid);
		setPostValueForKey("dev", getDev(cxt));
		setPostValueForKey("dev_type", "1");
		setPostValueForKey("sessionID", UserMrg.getSessionId(mContext));
		// ver joins the app version name and the channel metadata, with "101" passed as the
		// default, separated by "-".
		setPostValueForKey("ver", KWUtil.getAppVersionName(mContext, mContext.getPackageName()) + "-" + Util.getMetaData(mContext, "UMENG_CHANNEL", "101"));
		if (DEBUG)
			Log.v("privano http", url);
	}

	/**
	 * 获取设备ID
	 * 
	 * @param cxt
	 * @return
	 */
	private String getDev(Context cxt) {
		// The id is resolved once per process and kept in the static uuid. The order is the
		// telephony device id, then the stored "dev" config, then a new random UUID that is saved
		// so later launches reuse it.
		if (TextUtils.isEmpty(uuid)) {
			TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
			String dev = tm.getDeviceId();
			if (TextUtils.isEmpty(dev)) {
				dev = ParamsConfig.getConfig(cxt, "dev");
				if (TextUtils.isEmpty(dev)) {
					dev = UUID.randomUUID().toString();
					ParamsConfig.putConfig(cxt, "dev", dev);
				}
				uuid = dev;
			} else {
				uuid = dev;
			}
		}
		return uuid;
	}

	/**
	 * 设置成员ID
	 * 
	 * @param memberID
	 */
	public void setMemberID(String memberID) {
		setPostValueForKey("sessionMemberID", memberID);
	}

	/**
	 * 异步执行
	 */
	public void startAsynchronous() {
		try {
			boolean cached = false;
			try {
				// A failing cache check is printed and treated as a miss, so the request still
				// goes to the network.
				cached = checkCache(mCachKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On a cache hit the listener already has its data. When offline, checkNetwork has
			// already reported the failure.
			if (!cached && checkNetwork()) {
				super.startAsynchronous();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测网络
	 * 
	 * @return
	 */
	public boolean checkNetwork() {
		boolean isNetworkOK = NetStatusManager.isNetWorkStatus(mContext);
		// The listener then receives onFialed(threadId, 1004).
		if (!isNetworkOK)
			loadFailed(getThreadId(), ERRCODE_NETWORK);
		return isNetworkOK;
	}

	/**
	 * 设置缓存
	 * 
	 * @param url
	 * @param liveTime
	 *            存取锁定的期限 如果设更新缓存需外部判断
	 */
	public static void setCache(Context cxt, String url, long liveTime, byte[] reVal) {
		// A liveTime of 0 stores nothing. Otherwise the bytes become a String using the platform
		// default charset.
		if (liveTime != 0) {
			CacheMrg.getInstance(cxt).putStringCache(url, new String(reVal), liveTime);
			if (DEBUG)
				Log.v("http", "----------->data to cache<------------");
		}
	}

	/**
	 * 清除某请求的缓存数据
	 * 
	 * @param cxt
	 * @param url
	 */
	public static void clearCache(Context cxt, String url) {
		CacheMrg.getInstance(cxt).deleteCache(url);
		Log.v("privano http", "clear--->" + url);
	}

	/**
	 * 清除所有缓存数据
	 * 
	 * @param cxt
	 */
	public static void clearAllCache(Context cxt) {
		CacheMrg.getInstance(cxt).clear();
	}

	/**
	 * Returns null when the lookup or the conversion to bytes throws.
	 */
	public byte[] getCach() {
		byte[] bs = null;
		try {
			bs = CacheMrg.getInstance(mContext).getStringCache(mCachKey).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bs;
	}

	/**
	 * 设置请求回调
	 * 
	 * @param threadId
	 * @param listen
	 */
	public void setOnHttpListener(int threadId, OnHttpListener listen) {
		// The thread id goes to the base class, so every callback reports it. This listener is
		// separate from the base class listener.
		setThreadId(threadId);
		listener = listen;
	}

	@Override
	final public void setListener(int threadId, KwHttpRequestListener listen) {
		super.setListener(threadId, listen);
	}

	/**
	 * 是否获取缓存中的数据
	 * 
	 * @param ischck
	 */
	public void setNeedGetCache(boolean ischck, String key) {
		// When ischck is true, set the key before calling startAsynchronous, because checkCache
		// reads it.
		mCachKey = key;
		mNeedGetCach = ischck;
	}

	/**
	 * 检测缓存是否最新
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean checkCache(String key) throws Exception {
		if (!mNeedGetCach)
			return false;
		// On a hit the cached bytes are delivered synchronously on the calling thread. It returns
		// true even without a listener, which still suppresses the network request.
		boolean re = CacheMrg.getInstance(mContext).checkLately(mCachKey);
		if (re) {
			if (listener != null) {
				listener.onSussece(getThreadId(), CacheMrg.getInstance(mContext).getStringCache(mCachKey).getBytes(), true);
				if (DEBUG)
					Log.v("http", "----------->data is from cache<------------");
			}
		}
		return re;
	}

	/**
	 * 请求加载完成
	 */
	@Override
	protected void loadFinished(final int threadId, final byte[] data) {
		super.loadFinished(threadId, data);

		if (listener != null) {
			// Without a handler the callback runs on the thread that finished the load. Exceptions
			// from onSussece are printed and not propagated.
			if (mHandler == null) {
				try {
					listener.onSussece(getThreadId(), data, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							listener.onSussece(getThreadId(), data, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * 请求失败
	 */
	@Override
	protected void loadFailed(final int threadId, final int errorCode) {
		super.loadFailed(threadId, errorCode);
		try {
			if (listener != null) {
				if (mHandler == null) {
					// Failure reports the threadId argument, while success uses getThreadId().
					listener.onFialed(threadId, errorCode);
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onFialed(threadId, errorCode);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
