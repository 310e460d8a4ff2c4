/*
 * Base for chat message rows: it finds the avatar and name views and, for each Message bound,
 * shows the sender's nickname and avatar image. Messages with a null or zero sender id count as
 * system messages and show the admin string as the name. Subclasses add their own views in init
 * and fillFromItem, call the super versions first, and can override doChatContentClick to handle
 * taps on the content.
 */
package com.sellarel.cloud.comp.chatroom.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

import java.util.Date;

public abstract class AbsMessageViewHolder extends BaseViewHolder {
	protected Context context;

	protected RoundedImageView rivChatAvatar;
	protected TextView tvChatName;

	public AbsMessageViewHolder(View view) {
		super(view);
		// The context is taken once from the row view and later used for string resources.
		context = view.getContext();
	}

	@Override
	public void init(View view) {
		rivChatAvatar = (RoundedImageView) view.findViewById(R.id.chatting_avatar_iv);
		// The name view id comes from the subscribe module's R class rather than this app's.
		tvChatName = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		Message m = ((Message) item);
		tvChatName.setText(m.getSenderNickname());

		// 头像处理
		CloudImageLoader.getInstance().displayImage(m.getSenderIconUrl(), rivChatAvatar);

		if (isSendBySystem(m)) {
			tvChatName.setText(context.getResources().getString(R.string.admin));
			if (rivChatAvatar != null) {
				rivChatAvatar.setOnClickListener(null);
			}
		}

		// 点击头像
		if (rivChatAvatar != null) {
			rivChatAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

	}

	/**
	 * 子类复写
	 * 
	 * @param item
	 */
	protected void doChatContentClick(Message item) {

	}

	/**
	 * 获得时间的描述
	 * 
	 * @param date
	 * @return
	 */
	protected String getDateDescription(Date date) {
		// Formats the date's millisecond time through TimeUtils.getChatTime.
		String src = TimeUtils.getChatTime(date.getTime());
		return src;
	}

	/**
	 * 判断是否是系统消息
	 * 
	 * @param item
	 * @return
	 */
	protected boolean isSendBySystem(Message item) {
		return item.getSenderID() == null || item.getSenderID() == 0;
	}
}
