/*
 * Stand-in for one Umeng feedback message: its text, creation time (ms) and who wrote it.
 */
package com.umeng.fb.model;

public class Reply {
	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";

	public final String content;
	public final long created_at;
	public final String type;

	Reply(String content, String type) {
		this.content = content;
		this.type = type;
		this.created_at = System.currentTimeMillis();
	}
}
