/*
 * Holds one booking as plain string fields with getters and setters and no logic of its own; each
 * value is kept exactly as passed, null included. hasDelete is the only field that is not text,
 * and it starts false.
 */
package com.privano.ch.mode;

/**
 * One booking in the user's appointment list (MyAppointFragment), read from the ORDER_MY_LIST reply.
 */
public class ReservationInfo {
	/** 医生id */
	private String docId;
	/** 医生 */
	private String docName;
	/** 预约医院 */
	private String hospital;
	/** 号别, shown after the date */
	private String regName;
	/** 订单号 */
	private String regNoteId;
	/** 预约人姓名 */
	private String userName;
	/** 预约科室 */
	private String deptName;
	/** 预约人身份证 */
	private String paperId;
	/** 预约日期 */
	private String preDate;
	/** 就诊序号 */
	private String sequence;
	/** 医生号源 */
	private String waitTime;
	/** Marked for removal in the list. */
	private boolean hasDelete;

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getRegName() {
		return regName;
	}

	public void setRegName(String regName) {
		this.regName = regName;
	}

	public String getRegNoteId() {
		return regNoteId;
	}

	public void setRegNoteId(String regNoteId) {
		this.regNoteId = regNoteId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPreDate() {
		return preDate;
	}

	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public void setHasDelete(boolean hasDelete) {
		this.hasDelete = hasDelete;
	}
}
