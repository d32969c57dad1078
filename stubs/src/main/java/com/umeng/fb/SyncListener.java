/*
 * Stand-in for Umeng feedback's sync callback: told, on the main thread, which developer replies
 * arrived and which user replies were sent by Conversation.sync.
 */
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
	void onReceiveDevReply(List<Reply> replies);

	void onSendUserReply(List<Reply> replies);
}
