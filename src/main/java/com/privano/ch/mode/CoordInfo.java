/*
 * Serializable record of one location stay: coord_value as a "latitude,longitude" string, start
 * and end times, and its address.
 */
package com.privano.ch.mode;

import java.io.Serializable;

public class CoordInfo implements Serializable{
	
	/**
	 * 经纬度
	 */
	public String coord_value;
	/**
	 * 开始时间
	 */
	public String start_time;
	/**
	 * 结束时间
	 */
	public String end_time;
	/**
	 * 用户id
	 */
	public String member_id;
	/**
	 * 服务器id
	 */
	public String coord_id;
	/**
	 * 记录的日期
	 */
	public String record_date;
	/**
	 * 所在地址
	 */
	public String address;

}
