/*
 * Serializable push message carrying business type, id, title, description, type, an extra key and
 * a URL.
 */
package com.privano.ch.mode;

import java.io.Serializable;

public class PushInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int busi_type;
	public long id;
	public String title;
	public String decs;
	public int type;
	/** 用在专家 文章 跳转 */
	public String pk;
	public String url;
}
