/*
 * Adds a description line to the link message view. init lets the parent find its views before
 * looking up the description field, and fillFromItem binds the parent's fields before filling the
 * description from the same parsed link.
 */
package com.sellarel.cloud.comp.chatroom.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.kidney.R;

/**
 * 分享的数据报告（曲线、列表、月报、统计）聊天消息视图：标题与描述，点击打开报告的网页。
 */
public class MessageReportViewHolder extends MessageLinkHealhCentreViewHolder {

	private TextView tvDescription;

	public MessageReportViewHolder(View view) {
		super(view);
	}

	@Override
	public void init(View view) {
		super.init(view);
		tvDescription = (TextView) view.findViewById(R.id.tv_description);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		tvDescription.setText(((Message) item).parseChatLink().linkDescription);
	}
}
