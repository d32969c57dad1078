/*
 * Holds one advisory question as plain strings: asker, time, text, state, source, photo link,
 * reply count, answer flags and the latest answer's text and author. Every field has a matching
 * getter and setter, and no value is checked or converted.
 */
package com.privano.ch.mode;

public class AdvisoryQuestionInfo {
	private String askQuestionId;
	private String askNickName;
	private String askTime;
	private String askQuestionInfo;
	/**
	 * 待接单，待回复，已回复，已关闭，护士组，恢复待接单
	 */
	private String askQuestionState;
	/**
	 * 1==安卓，2==IOS， 3==文章评论
	 */
	private String askFrom;
	/**
	 * Photo link is kept exactly as set; nothing here adds a scheme or prefix.
	 */
	private String askPhotoUrl;
	private String askUid;
	/**是否有医生回复   t:有    f:没有*/
	private String askHasAdviserAns;
	/**
	 * Reply count is a string, so callers must parse it before doing arithmetic on it.
	 */
	private String askReplyNum;
	/**咨询的人是否是医护人员*/
	private String askIsAdviser;
	/**是否有图片*/
	private String askHasImg;
	/**
	 * Answer content and nickname are set independently of askHasAdviserAns; this class does not
	 * keep them consistent.
	 */
	private String askAnsContent;
	private String askAnsNickName;
	
	
	public String getAskQuestionId() {
		return askQuestionId;
	}
	public void setAskQuestionId(String askQuestionId) {
		this.askQuestionId = askQuestionId;
	}
	public String getAskNickName() {
		return askNickName;
	}
	public void setAskNickName(String askNickName) {
		this.askNickName = askNickName;
	}
	public String getAskTime() {
		return askTime;
	}
	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}
	public String getAskQuestionInfo() {
		return askQuestionInfo;
	}
	public void setAskQuestionInfo(String askQuestionInfo) {
		this.askQuestionInfo = askQuestionInfo;
	}
	public String getAskQuestionState() {
		return askQuestionState;
	}
	public void setAskQuestionState(String askQuestionState) {
		this.askQuestionState = askQuestionState;
	}
	public String getAskFrom() {
		return askFrom;
	}
	public void setAskFrom(String askFrom) {
		this.askFrom = askFrom;
	}
	public String getAskPhotoUrl() {
		return askPhotoUrl;
	}
	public void setAskPhotoUrl(String askPhotoUrl) {
		this.askPhotoUrl = askPhotoUrl;
	}
	public String getAskUid() {
		return askUid;
	}
	public void setAskUid(String askUid) {
		this.askUid = askUid;
	}
	public String getAskHasAdviserAns() {
		return askHasAdviserAns;
	}
	public void setAskHasAdviserAns(String askHasAdviserAns) {
		this.askHasAdviserAns = askHasAdviserAns;
	}
	public String getAskReplyNum() {
		return askReplyNum;
	}
	public void setAskReplyNum(String askReplyNum) {
		this.askReplyNum = askReplyNum;
	}
	public String getAskIsAdviser() {
		return askIsAdviser;
	}
	public void setAskIsAdviser(String askIsAdviser) {
		this.askIsAdviser = askIsAdviser;
	}
	public String getAskHasImg() {
		return askHasImg;
	}
	public void setAskHasImg(String askHasImg) {
		this.askHasImg = askHasImg;
	}
	public String getAskAnsContent() {
		return askAnsContent;
	}
	public void setAskAnsContent(String askAnsContent) {
		this.askAnsContent = askAnsContent;
	}
	public String getAskAnsNickName() {
		return askAnsNickName;
	}
	public void setAskAnsNickName(String askAnsNickName) {
		this.askAnsNickName = askAnsNickName;
	}
	
	
}
