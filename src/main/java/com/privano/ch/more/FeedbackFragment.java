/*
 * Runs a feedback conversation through the feedback SDK. init takes the agent's default
 * Conversation, wires the back, contact and send buttons, and binds a ListView to ReplyAdapter.
 * ReplyAdapter reads the conversation's reply list directly each time it is asked. Sending adds
 * the text to the conversation, redraws the list, then syncs. Each sync callback (replies sent or
 * developer replies received) calls refresh, which redraws and scrolls to the last row.
 */
package com.privano.ch.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privano.ch.BaseFragment;
import com.privano.ch.FragmentMrg;
import com.privano.ch.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 意见反馈：与开发者的对话（友盟反馈）
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds all data for the list; the adapter keeps no copy, so changes here appear on the next
	 * notifyDataSetChanged.
	 */
	private Conversation mConversation;
	private ReplyAdapter mAdapter;
	private ListView mListView;
	private EditText edtContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMenuNone();
		mRoot = inflater.inflate(R.layout.umeng_fb_activity_conversation, container, false);
		init();
		return mRoot;
	}

	private void init() {
		// The conversation must exist before the adapter is set, because the adapter's getCount
		// reads it.
		mConversation = new FeedbackAgent(getActivity()).getDefaultConversation();
		findViewById(R.id.umeng_fb_back).setOnClickListener(this);
		findViewById(R.id.umeng_fb_conversation_contact_entry).setOnClickListener(this);
		findViewById(R.id.umeng_fb_send).setOnClickListener(this);
		edtContent = (EditText) findViewById(R.id.umeng_fb_reply_content);
		mListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
		mAdapter = new ReplyAdapter();
		mListView.setAdapter(mAdapter);
		// Syncing on open pushes any unsent messages and pulls new developer replies.
		sync();
	}

	/**
	 * 发送未发出的留言并取回开发者回复
	 */
	private void sync() {
		mConversation.sync(new SyncListener() {
			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				refresh();
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				refresh();
			}
		});
	}

	private void refresh() {
		// Guards against a sync callback arriving before init has created the adapter.
		if (mAdapter == null) {
			return;
		}
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest reply, which is last in the list.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.umeng_fb_back:
			onBackPress();
			break;
		case R.id.umeng_fb_conversation_contact_entry:
			toFragment(new FeedbackContactFragment(), true);
			break;
		case R.id.umeng_fb_send:
			// Trimmed, so whitespace-only input counts as empty and only shows the toast.
			String content = edtContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast("请输入反馈内容");
				break;
			}
			// The box is cleared before the reply is added, so a second tap cannot send the same
			// text again.
			edtContent.setText("");
			closeInputMethodManager(edtContent.getWindowToken());
			// The reply is added locally first, so refresh shows it right away; the following sync
			// then sends it.
			mConversation.addUserReply(content);
			refresh();
			sync();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	class ReplyAdapter extends BaseAdapter {
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return mConversation.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return mConversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; every field set below is overwritten for the new
			// position.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.umeng_fb_list_item, null);
			}
			TextView tvDate = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
			TextView tvContent = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
			// The reply is read by position from the live list, matching getCount's source.
			Reply reply = mConversation.getReplyList().get(position);
			// 开发者回复靠左，自己的留言靠右
			int gravity = Reply.TYPE_DEV_REPLY.equals(reply.type) ? Gravity.LEFT : Gravity.RIGHT;
			tvDate.setGravity(gravity);
			tvContent.setGravity(gravity);
			tvDate.setText(format.format(reply.created_at));
			tvContent.setText(reply.content);
			return convertView;
		}
	}
}
