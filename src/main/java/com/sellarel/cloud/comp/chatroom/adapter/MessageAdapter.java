/*
 * Shows chat messages from a paging cache, choosing one of five row layouts for each message.
 * getItemViewType maps the message type to an index into LAYOUTS. getView inflates that layout
 * once for each new view and attaches the matching view holder as its tag, and every bind goes
 * through BaseViewHolder.fillFromItem. As an Observer, the adapter redraws whenever an observed
 * object reports a change.
 */
package com.sellarel.cloud.comp.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.comp.chatroom.viewholder.MessageLinkHealhCentreViewHolder;
import com.sellarel.cloud.comp.chatroom.viewholder.MessageNotifyViewHolder;
import com.sellarel.cloud.comp.chatroom.viewholder.MessageRecordViewHolder;
import com.sellarel.cloud.comp.chatroom.viewholder.MessageReportViewHolder;
import com.sellarel.cloud.comp.chatroom.viewholder.MessageViewHolder;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;
import java.util.Observer;

/**
 * 聊天室的消息列表，按消息种类（文字、通知、测量记录、链接，及与通知同种类而带网址的分享报告）使用各自的行视图。
 */
public class MessageAdapter extends BaseAdapter implements Observer {

	/**
	 * Message types 0 to 3 index this array directly, so its order must match those type
	 * constants; index 4 is the report layout.
	 */
	private static final int[] LAYOUTS = {R.layout.list_item_chat_message, R.layout.list_item_chat_notify,
			R.layout.list_item_chat_record, R.layout.list_item_chat_link, R.layout.list_item_chat_report};
	/** 分享的数据报告的行视图 */
	private static final int VIEW_REPORT = 4;

	private final Context context;
	private AbstractPagingListCache<Message, ?> cache;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public void setCache(AbstractPagingListCache cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Without a cache the list is empty, so the adapter can be attached before setCache is
		// called.
		return cache == null ? 0 : cache.size();
	}

	@Override
	public Object getItem(int position) {
		return cache.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		Message message = (Message) getItem(position);
		int type = message.getMsgType();
		// Notify messages that parse to a link URL are drawn as reports. Types outside 0 to 3 fall
		// back to the normal text layout; for example, type 7 uses the TYPE_NORMAL layout.
		if (type == Message.TYPE_NOTIFY && message.parseChatLink().linkURL != null) {
			return VIEW_REPORT;
		}
		return type >= 0 && type < VIEW_REPORT ? type : Message.TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries the holder for its type, because the list reuses views
		// only within the type reported by getItemViewType.
		if (convertView == null) {
			int type = getItemViewType(position);
			convertView = LayoutInflater.from(context).inflate(LAYOUTS[type], parent, false);
			convertView.setTag(type == Message.TYPE_NOTIFY ? new MessageNotifyViewHolder(convertView)
					: type == Message.TYPE_RECORD ? new MessageRecordViewHolder(convertView)
					: type == Message.TYPE_LINK ? new MessageLinkHealhCentreViewHolder(convertView)
					: type == VIEW_REPORT ? new MessageReportViewHolder(convertView) : new MessageViewHolder(convertView));
		}
		((BaseViewHolder) convertView.getTag()).fillFromItem(getItem(position));
		return convertView;
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}
}
