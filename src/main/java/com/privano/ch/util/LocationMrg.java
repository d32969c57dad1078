/*
 * Keeps one Baidu LocationClient per process and turns each request into one location fix shared
 * by listeners. requestLocation starts the client when needed, and onReceiveLocation stops it and
 * passes the fix first to the single listener set by setLocationListener, then to each keyed
 * listener in insertion order.
 */
package com.privano.ch.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 百度定位: 每次 requestLocation() 定位一次, 结果交给所有监听者
 */
public class LocationMrg implements BDLocationListener {

	public interface OnLocationListener {
		void onReceiveLocation(BDLocation location);
	}

	private static LocationMrg instance;

	private final LocationClient mClient;
	/** setLocationListener 设置的监听 (只有一个) */
	private OnLocationListener mListener;
	/** addLocationListener 按key加入的监听, 同key替换 */
	private final LinkedHashMap<String, OnLocationListener> mListeners = new LinkedHashMap<String, OnLocationListener>();

	private LocationMrg(Context context) {
		mClient = new LocationClient(context);
		mClient.registerLocationListener(this);
	}

	public static synchronized LocationMrg getInstance(Context context) {
		if (instance == null) {
			// The application context is used so that the static instance holds no reference to
			// the caller's activity.
			instance = new LocationMrg(context.getApplicationContext());
		}
		return instance;
	}

	public void setLocationListener(OnLocationListener listener) {
		mListener = listener;
	}

	public void addLocationListener(String key, OnLocationListener listener) {
		mListeners.put(key, listener);
	}

	public void removeLocationListener(String key) {
		mListeners.remove(key);
	}

	/**
	 * 请求一次定位
	 */
	public void requestLocation() {
		// 返回1: 定位服务未启动, 启动后即定位一次
		if (mClient.requestLocation() == 1) {
			mClient.start();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 定位一次即停止, 下次请求再启动
		mClient.stop();
		if (mListener != null) {
			mListener.onReceiveLocation(location);
		}
		// The values are copied first, so a listener can add or remove keyed listeners during the
		// callback without breaking the loop over the map.
		for (OnLocationListener l : new ArrayList<OnLocationListener>(mListeners.values())) {
			l.onReceiveLocation(location);
		}
	}
}
