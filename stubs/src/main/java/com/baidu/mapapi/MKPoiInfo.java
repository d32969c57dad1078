package com.baidu.mapapi;

/**
 * Stand-in for one place found by the Baidu map search.
 */
public class MKPoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public GeoPoint pt;
}
