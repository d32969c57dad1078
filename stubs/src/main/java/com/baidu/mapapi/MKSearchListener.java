/*
 * Stand-in for the Baidu map search callback; the stand-in MKSearch answers onGetPoiResult only.
 */
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetRGCShareUrlResult(String url, int iError);
}
