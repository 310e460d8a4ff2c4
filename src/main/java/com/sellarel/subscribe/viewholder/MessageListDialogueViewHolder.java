/*
 * Binds a Message into the dialogue list row layout; a tap on the row hands that message to the
 * inherited item listener if one is set, and a null message leaves the row untouched.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.bean.Message;
import com.sellarel.subscribe.databinding.MessageListItemDialogueBinding;

public class MessageListDialogueViewHolder extends AbstractBindingViewHolder<Message, MessageListItemDialogueBinding> {

    public MessageListDialogueViewHolder(View view) {
        super(view);
    }

    @Override
    public void fillView(final Message message) {
        if (null != message) {
            getBinding().setMessage(message);
            // Replaces any listener from an earlier bind, and the message captured here is the one
            // the row now displays.
            getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemClick(message);
                    }
                }
            });
        }
    }
}
