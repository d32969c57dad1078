package com.privano.ch.mode;

/**
 * Competition summary. Numeric and flag fields such as is_end and comp_type are strings.
 */
public class Match {
	/*比赛的Id */
	public String comp_id;
	/*比赛的名字*/
	public String comp_name;
	/*比赛的slogan为标语*/
	public String slogan;
	/*比赛的图片的URL*/
	public String comp_pic;
	/*比赛参与的人数*/
	public String total_number;
	/*0表示个人赛*/
	public String comp_type;
	/*是否结束0表示没有*/
	public String is_end;
	/*自己参与的比赛的人数*/
	public String number;
	/*当有团队赛时显示信息*/
	public String theyTotal;
	/*比赛的光荣榜是显示的排名的sow_seq */
	public String show_seq;
	/*比赛开始的时间*/
	public String start_time;
	/*比赛结束的时间*/
	public String end_time;
}
