package com.privano.ch.mode;

/**
 * Competition group. is_team marks as a string whether the current user belongs to it.
 */
public class Team {
	/*比赛的Id*/
	public String comp_id;
	/*组Id*/
	public String group_id;
	/*组名字*/
	public String group_name;
	/*组Slogan*/
	public String slogan;
	/*组的Pic*/
	public String group_pic;
	/*组总数*/
	public String total_number;
	/*自己是否是组成员*/
	public String is_team;
	/*人数*/
	public String number;
	/*组平均积分*/
	public String average_score;
	/*组排名*/
	public String show_seq;

}
