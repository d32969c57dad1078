/*
 * Plain bean for one doctor: int keys did, hid and sid, the int category code type, and string
 * names, photos, rank, address, strengths and position, each read and written through a getter and
 * setter.
 */
package com.privano.ch.mode;

import com.privano.annotation.sqlite.Id;
import com.privano.annotation.sqlite.Table;

/**
 * Stored in the local SQLite table DoctorInfo_0 through the com.privano annotations, with did as
 * the id column.
 */
@Table(name = "DoctorInfo_0")
public class DoctorInfo {
	@Id(column = "did")
	private int did;
	/**
	 * Only did carries a column annotation; hid, sid and the other fields get no explicit mapping
	 * in this class.
	 */
	private int hid;
	private int sid;
	private String dName;
	private String sName;
	private String hName;
	private String hPhoto;
	/** 多个 */
	private String dPhoto;
	private String hRank;
	private String addr;
	private String dStrong;
	private String dPosition;
	/** 4:营养;3:护理;2:专业;1:医师; 0:空白 */
	private int type;
	public int getHid() {
		return hid;
	}
	public void setHid(int hid) {
		this.hid = hid;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public int getDid() {
		return did;
	}
	public void setDid(int did) {
		this.did = did;
	}
	/**
	 * Accessors capitalise the first letter of each field name, so hName is reached through
	 * getHName and setHName.
	 */
	public String getHName() {
		return hName;
	}
	public void setHName(String hName) {
		this.hName = hName;
	}
	public String getSName() {
		return sName;
	}
	public void setSName(String sName) {
		this.sName = sName;
	}
	public String getDName() {
		return dName;
	}
	public void setDName(String dName) {
		this.dName = dName;
	}
	public String getHPhoto() {
		return hPhoto;
	}
	public void setHPhoto(String hPhoto) {
		this.hPhoto = hPhoto;
	}
	public String getDPhoto() {
		return dPhoto;
	}
	public void setDPhoto(String dPhoto) {
		this.dPhoto = dPhoto;
	}
	public String getHRank() {
		return hRank;
	}
	public void setHRank(String hRank) {
		this.hRank = hRank;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getDStrong() {
		return dStrong;
	}
	public void setDStrong(String dStrong) {
		this.dStrong = dStrong;
	}
	public String getDPosition() {
		return dPosition;
	}
	public void setDPosition(String dPosition) {
		this.dPosition = dPosition;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
