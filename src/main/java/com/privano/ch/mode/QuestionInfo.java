package com.privano.ch.mode;

import java.util.List;

/**
 * Survey question. tie is its score, and goTo is a jump target for logic questions.
 */
public class QuestionInfo {
	/**题号*/
	public String qid;
	/**类型*/
	public int quesType;
	/**分值*/
	public int tie;
	/**内容*/
	public String con;
	/**是否必填*/
	public boolean isNeed;
	/**显示顺序*/
	public int showSeq;
	/**辅助说明*/
	public String help;
	/**逻辑题--跳转*/
	public int goTo;
	/**项目类型*/
	public int itemType;
	/**真实值*/
	public String realValue;
	/**是否做过*/
	public int isAnswer;
	/**健康画像里需要的题*/
	public String vhQid;
	/**纯文本题--条目*/
	public List<QuestionItemInfo> itemList;
}
