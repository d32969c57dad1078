package com.privano.ch.mode;

/**
 * Option of a question, linked back to it by qid. jump is 0 or 1.
 */
public class QuestionItemInfo {
	/**题的编号*/
	public String qid;
	/**条目Id*/
	public String itemId;
	/**显示内容*/
	public String item;
	/**实际值*/
	public String value;
	/**分值*/
	public int tie;
	/**是否是跳转项,0：否 1：是*/
	public int jump;
}
