/*
 * Serializable, cloneable holder for one task or reminder entry: ids and names, progress, reminder
 * flags and the reminder phone text and number, each also split into an array. toString prints
 * every field, and clone makes a shallow copy.
 */
package com.privano.ch.mode;

import java.io.Serializable;
import java.util.Arrays;

public class TaskInfo implements Serializable, Cloneable {
	public String hid;
	public String hName;
	public String sid;
	public String cid;
	public String cName;
	public String sName;
	public String did;
	public String dName;
	
	/**
	 * progress starts at -1 until it is assigned.
	 */
	public int progress = -1;
	/**
	 * 1:电话提醒 0:其他
	 */
	public int regType;
	/**
	 * true:电话提醒
	 */
	public boolean teleType;
	/**
	 * 是否专业提供电话提醒
	 */
	public boolean teleAsk;
	/**
	 * 描述
	 */
	public String dDecs;
	public String dPhoto;
	/**
	 * 提醒的类型
	 */
	public int mType;
	public String method;
	/**
	 * 提醒具体信息
	 */
	public String mPhoneText;
	/**
	 * 提醒具体信息
	 */
	public String mPhoneNum;
	public String mTime;
	/**
	 * 提醒用到的唯一Id
	 */
	public String mid;
	public String time;
	public String date;
	/**
	 * 提醒(吃药)的时间 解析用phoneText
	 */
	public String[] mPhoneNums;
	/**
	 * 提醒(吃药)的信息 解析用mPhoneText
	 */
	public String[] mPhoneTexts;
	/**
	 * Arrays.toString prints the array contents rather than their identities, and gives "null" for
	 * an unset array.
	 */
	@Override
	public String toString() {
		return "TaskInfo [hid=" + hid + ", hName=" + hName + ", sid=" + sid
				+ ", cid=" + cid + ", cName=" + cName + ", sName=" + sName
				+ ", did=" + did + ", dName=" + dName + ", progress="
				+ progress + ", regType=" + regType + ", teleType="
				+ teleType + ", teleAsk=" + teleAsk + ", dDecs=" + dDecs
				+ ", dPhoto=" + dPhoto + ", mType=" + mType + ", method="
				+ method + ", mPhoneText=" + mPhoneText + ", mPhoneNum="
				+ mPhoneNum + ", mTime=" + mTime + ", mid=" + mid + ", time="
				+ time + ", date=" + date + ", mPhoneNums="
				+ Arrays.toString(mPhoneNums) + ", mPhoneTexts="
				+ Arrays.toString(mPhoneTexts) + "]";
	}
	@Override
	protected Object clone() throws CloneNotSupportedException {
		TaskInfo tk=null;
		try {
			// super.clone copies fields shallowly, so the copy shares the mPhoneNums and
			// mPhoneTexts arrays with this object; if it threw, the exception would be printed and
			// null returned.
			tk = (TaskInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return tk;
	}
	
}
