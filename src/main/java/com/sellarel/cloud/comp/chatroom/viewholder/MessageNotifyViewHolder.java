/*
 * Shows a group notification message as one line of text: the notified name from the message's
 * parsed chat notify, followed by a localized suffix chosen by the notify type.
 */
package com.sellarel.cloud.comp.chatroom.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.kidney.R;

public class MessageNotifyViewHolder extends BaseViewHolder {
	private TextView tvItemNotify;

	public MessageNotifyViewHolder(View root) {
		super(root);
	}

	@Override
	public void init(View root) {
		tvItemNotify = (TextView) root.findViewById(R.id.tv_notify);
	}

	@Override
	public void fillFromItem(Object item) {

		Message msg = (Message) item;
		
		String name = msg.parseChatNotify().notifiedName;
		
		// Only the types join, quit and kicked add a suffix; any other type, or a null one, leaves
		// the bare name. parseChatNotify is called again for each comparison.
		if("join".equals(msg.parseChatNotify().notifiedType)){
			
			name = name+CloudApplication.convertString(R.string.join_group);
		}else if("quit".equals(msg.parseChatNotify().notifiedType)){
			name = name+CloudApplication.convertString(R.string.out_group);
		}else if("kicked".equals(msg.parseChatNotify().notifiedType)){
			name = name+CloudApplication.convertString(R.string.benefit_group);
		}
		tvItemNotify.setText(name);
	}
}
