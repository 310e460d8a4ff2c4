/*
 * Holds a row of the SubscribeListItemFakeBinding layout. Its fillView ignores the ServiceGroup it
 * receives and sets no listener, so the row shows only what its layout defines.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.databinding.SubscribeListItemFakeBinding;

public class ServiceListFakeViewHolder extends AbstractBindingViewHolder<ServiceGroup, SubscribeListItemFakeBinding> {

    public ServiceListFakeViewHolder(View view) {
        super(view);
    }

    @Override
    public void fillView(ServiceGroup serviceGroup) {
    }
}
