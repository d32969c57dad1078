package com.privano.ch.mode;

/** 空腹血糖、非空腹血糖的言语评估内容 */
public class AssessInfo {
	/** 创建时间 */
	public String insertDt;
	/** 自增长 */
	public String instanceId;
	/** 与用户有关 */
	public String memberId;
	/** 言语内容 */
	public String content;
	/** 顺序 */
	public String show_seq;
	/** 言语等级（这是会改变颜色，其余不变 */
	public String score;
}
