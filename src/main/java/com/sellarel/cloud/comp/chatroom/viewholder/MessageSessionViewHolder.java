package com.sellarel.cloud.comp.chatroom.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

/**
 * 会话消息会话列表
 */
public class MessageSessionViewHolder extends BaseViewHolder {

	private TextView tvDate;
	private TextView tvSessionName;
	private TextView tvSessionMessage;
	private TextView tvNewMsgCount;
	private RoundedImageView rivHeadPort;

	public MessageSessionViewHolder(View v) {
		super(v);
	}

	@Override
	public void init(View parentView) {
		tvDate = (TextView) parentView.findViewById(R.id.tv_date);
		// Unlike the other views, this id comes from the subscribe module's R class.
		tvSessionName = (TextView) parentView.findViewById(com.sellarel.subscribe.R.id.tv_name);
		tvSessionMessage = (TextView) parentView.findViewById(R.id.tv_message);
		tvNewMsgCount = (TextView) parentView.findViewById(R.id.tv_new_msg_count);
		rivHeadPort = (RoundedImageView) parentView.findViewById(R.id.riv_headport);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

		MessageSession session = (MessageSession) item;
		// Rows are recycled, so the logo is requested on every bind rather than only when the
		// holder is created.
		CloudImageLoader.getInstance().displayImage(session.getSessionLogo(), rivHeadPort);
		if (session.getSessionLastMsgTime() != null) {
			tvDate.setText(TimeUtils.getChatTime(session.getSessionLastMsgTime()));
		}
		tvSessionName.setText(session.getSessionTitle());
		tvSessionMessage.setText(session.getSessionLastMsgContent());

		// Both branches set visibility because a recycled row may still show an earlier badge. A
		// count of zero or less hides the badge, and GONE frees its space.
		if (session.getNewMsgCount() > 0) {
			tvNewMsgCount.setText(String.valueOf(session.getNewMsgCount()));
			tvNewMsgCount.setVisibility(View.VISIBLE);
		} else {
			tvNewMsgCount.setVisibility(View.GONE);
		}
	}
}
