/*
 * Stand-in for one place found by the Baidu map search.
 */
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public GeoPoint pt;
}
