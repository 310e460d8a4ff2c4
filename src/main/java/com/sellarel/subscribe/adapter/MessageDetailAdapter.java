/*
 * Shows one message's detail as a flat list: the message, then its replies, then a feedback row
 * for some closed messages. getItemViewType tells the three kinds apart by class and by object
 * identity, and onCreateViewHolder inflates the matching layout. Every holder gets the inherited
 * click listener. The account is handed to the message row's holder only when that holder is
 * created.
 */
package com.sellarel.subscribe.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.bean.MessageAdaptor;
import com.sellarel.subscribe.viewholder.MessageDetailReplyViewHolder;
import com.sellarel.subscribe.viewholder.MessageDetailViewHolder;
import com.sellarel.subscribe.viewholder.MessageListWeeklyViewHolder;
import com.sellarel.widget.AbstractRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends AbstractRecyclerViewAdapter<AbstractRecyclerViewHolder> {

	/**
	 * Row type ids returned by getItemViewType. Only their being distinct matters here, and
	 * TYPE_FEEDBACK is also stored as the placeholder's message id.
	 */
	private final static int TYPE_MESSAGE = 0x10;
	private final static int TYPE_REPLY = 0x99;
	private final static int TYPE_FEEDBACK = 0x22;

	private List<MessageAdaptor> list = new ArrayList<>();
	private Account account;
	/**
	 * Kept between setContent calls. Only whether it is the same object as a list element matters.
	 */
	private Message feedBackTag;

	public void setContent(@NonNull Message data) {
		// Drops any earlier content, so the adapter shows one message at a time.
		list.clear();

		data.setRead(true);// 标记为已读
		list.add(data);

		// Replies follow the message in the order getMessageReply returns them. A null or empty
		// reply list adds nothing.
		if (data.getMessageReply() != null && data.getMessageReply().size() != 0) {
			list.addAll(data.getMessageReply());
		}

		// 已关闭的咨询类消息（类型 1 和 8）末尾追加反馈项
		if (data.isClosed() && (data.getMsgType() == 1 || data.getMsgType() == 8)) {
			// Placeholder for the feedback row. getItemViewType maps this instance to the
			// feedback layout.
			feedBackTag = new Message();
			feedBackTag.setMessageId(TYPE_FEEDBACK);
			list.add(feedBackTag);

		}

		notifyDataSetChanged();

	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public AbstractRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AbstractRecyclerViewHolder viewHolder;
		switch (viewType) {

			case TYPE_MESSAGE:
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_detail_item, null);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content
				// height. They are set by hand because inflating with a null parent drops the
				// layout's own root parameters.
				view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				viewHolder = new MessageDetailViewHolder(view);
				((MessageDetailViewHolder) viewHolder).setAccount(account);
				break;
			case TYPE_REPLY:
				View replyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_detail_reply_item, null);
				replyView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				viewHolder = new MessageDetailReplyViewHolder(replyView);
				break;
			case TYPE_FEEDBACK:
				View feedBackView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_feed_back, null);
				feedBackView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
				// The feedback row shows a fixed layout, so fillView ignores its data.
				viewHolder = new AbstractRecyclerViewHolder(feedBackView) {

					@Override
					public void fillView(Object data) {

					}
				};

				break;
			// Reached when an item is null. getItemViewType then returns the base type 0, which
			// matches none of the three ids, and the row uses the weekly list layout.
			default:
				viewHolder = new MessageListWeeklyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item_weekly, null));
				break;
		}
		viewHolder.setListener(onItemClickListener);

		return viewHolder;
	
	}

	@Override
	public void onBindViewHolder(AbstractRecyclerViewHolder holder, int position) {
		if (holder != null) {
			holder.fillView(list.get(position));
		}
	}

	@Override
	public int getItemViewType(int position) {
		MessageAdaptor adaptor = list.get(position);
		// A null item uses the default type. A Message is a feedback row if it is the
		// placeholder feedback row and a message row otherwise. Any other MessageAdaptor, such as a reply, is
		// a reply row.
		return adaptor == null ? super.getItemViewType(position) : adaptor instanceof Message ? (adaptor == feedBackTag ? TYPE_FEEDBACK : TYPE_MESSAGE) : TYPE_REPLY;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Must come before the message row's holder is created. Holders that already exist keep the
	 * account they were given.
	 */
	public void setAccount(Account mAccount) {
		account = mAccount;
	}
}
