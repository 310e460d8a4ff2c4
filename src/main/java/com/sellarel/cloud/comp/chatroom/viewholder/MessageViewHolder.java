/*
 * Binds one chat Message to a list row. init first runs the base class's own setup, then finds the
 * text view, the time view and the content container. fillFromItem casts the item to Message and
 * shows its parsed plain-chat text and a date description of its post time. It also sends taps on
 * the content container to the base class's doChatContentClick.
 */
package com.sellarel.cloud.comp.chatroom.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.kidney.R;

import java.util.Date;

/**
 * 会话消息的ViewHolder控件控制类
 */
public class MessageViewHolder extends AbsMessageViewHolder {

	private LinearLayout llChatContent;
	private TextView tvItemMessage;
	private TextView tvItemDate;

	public MessageViewHolder(View v) {
		super(v);
	}

	@Override
	public void init(View parentView) {
		super.init(parentView);
		tvItemMessage = (TextView) parentView.findViewById(R.id.chatting_content_itv);
		tvItemDate = (TextView) parentView.findViewById(R.id.chatting_time_tv);
		llChatContent = (LinearLayout) parentView.findViewById(R.id.ll_chatting_content);
	}

	@Override
	public void fillFromItem(Object o) {
		super.fillFromItem(o);

		final Message message = (Message) o;
		tvItemMessage.setText(message.parseChatNormal().message);
		tvItemDate.setText(getDateDescription(new Date(message.getPostTime())));
		// A new listener is set on every fill, so a recycled row always hands doChatContentClick
		// the message it currently shows.
		llChatContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doChatContentClick(message);
			}
		});
	}
}
