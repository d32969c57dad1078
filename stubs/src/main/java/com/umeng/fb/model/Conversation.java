/*
 * Stand-in for the Umeng feedback conversation: a local list of the replies the user sends. There
 * is no feedback server, so sync() sends nothing anywhere and no developer reply ever arrives; it
 * tells the listener, on the main thread, which user replies it has taken since the last sync.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final List<Reply> replies = new ArrayList<Reply>();
	private int synced;

	public void addUserReply(String content) {
		replies.add(new Reply(content, Reply.TYPE_USER_REPLY));
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>(replies.subList(synced, replies.size()));
		synced = replies.size();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveDevReply(new ArrayList<Reply>());
				listener.onSendUserReply(sent);
			}
		});
	}
}
