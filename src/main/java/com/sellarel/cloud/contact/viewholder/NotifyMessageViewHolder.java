/*
 * Binds one notification to its row. init finds the content and time views once, and fillFromItem,
 * which expects a NotifyMessage, sets them for each item.
 */
package com.sellarel.cloud.contact.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.kidney.R;

/**
 * 通知消息列表的一行：内容与时间。
 */
public class NotifyMessageViewHolder extends BaseViewHolder {

	private TextView tvContent;
	private TextView tvTime;

	public NotifyMessageViewHolder(View view) {
		super(view);
	}

	@Override
	public void init(View view) {
		tvContent = (TextView) view.findViewById(R.id.tv_message);
		tvTime = (TextView) view.findViewById(R.id.tv_date);
	}

	@Override
	public void fillFromItem(Object item) {
		NotifyMessage message = (NotifyMessage) item;
		tvContent.setText(message.getContent());
		// A missing post time leaves the time text empty instead of formatting null.
		tvTime.setText(message.getPostTime() == null ? null : TimeUtils.getChatTime(message.getPostTime()));
	}
}
