/*
 * Stand-in for the Baidu map engine's error callback (network and key permission). The stand-in
 * engine needs neither, so it never calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
