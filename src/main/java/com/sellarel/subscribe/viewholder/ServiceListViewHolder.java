/*
 * Binds a ServiceGroup into a service row and passes taps to the inherited item listener. A flag
 * set through setShowMsgCount decides whether the unread count is shown.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.databinding.SubscribeListItemServiceBinding;

public class ServiceListViewHolder extends AbstractBindingViewHolder<ServiceGroup, SubscribeListItemServiceBinding> {

    /**
     * Defaults to true; change it through setShowMsgCount before fillView, since fillView reads
     * the flag only while it binds.
     */
    private boolean isShowMsgCount = true;

    public ServiceListViewHolder(View view) {
        super(view);
    }

    public void setShowMsgCount(boolean isShowMsgCount) {
        this.isShowMsgCount = isShowMsgCount;
    }

    @Override
    public void fillView(final ServiceGroup serviceGroup) {
        if (null != serviceGroup) {
            // With counts hidden, unread is set to zero on the item itself before binding, so the
            // layout sees 0. The change stays on the shared ServiceGroup: an item with 5 unread
            // reads 0 for every later reader.
            if (!isShowMsgCount) {
                serviceGroup.setUnread(0);
            }
            getBinding().setItem(serviceGroup);
            if (!isShowMsgCount) {
                // The count view is only ever hidden here; nothing in this holder makes it visible
                // again when the flag is true.
                getBinding().tvMsgCount.setVisibility(View.GONE);
            }
            getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemClick(serviceGroup);
                    }
                }
            });
        }
    }
}
