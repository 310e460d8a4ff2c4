/*
 * Binds a Message into the system list row layout. Unlike the other message list holders, it adds
 * no click listener, so this holder reports no taps to the item listener.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.databinding.MessageListItemSystemBinding;

public class MessageListSystemViewHolder extends AbstractBindingViewHolder<Message, MessageListItemSystemBinding> {

    public MessageListSystemViewHolder(View view) {
        super(view);
    }

    @Override
    public void fillView(final Message message) {
        if (null != message) {
            getBinding().setMessage(message);
        }
    }
}
