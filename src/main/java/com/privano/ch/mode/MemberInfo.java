package com.privano.ch.mode;

import java.io.Serializable;

/** 成员信息 */
public class MemberInfo implements Serializable {
	/** 头像url:不带http前缀 */
	public String photo = "";
	/** 名字 */
	public String name = "";
	/** 糖尿病类型0: 非糖尿病 1: 1型糖尿病 2: 2型糖尿病;3:孕妇;4:妊娠糖尿病 */
	public String type = "";
	/** 服务端的mId */
	public String mId = "";
	public String birthday = "";
	/**
	 * sex, isTnb and relative start as null, while the fields above start as empty strings.
	 */
	public String sex;
	/** 是否有糖尿病 */
	public String isTnb;
	/** 亲属关系: 0 父 母;1:爱人;2:子女 */
	public String relative;
	/** 0 不交班，1，半年，2，一年 3，永远 */
	public int coordinator;
	/** 0.(重要通知)非特殊情况(测量一半) */
	public int callreason;
	public String memberHeight = "";
	public String memberWeight = "";
}
