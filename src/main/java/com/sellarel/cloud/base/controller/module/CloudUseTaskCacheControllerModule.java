/*
 * Base for modules that own a cache controller, built during init and bound to the same account as
 * the module.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;

import com.sellarel.cloud.base.controller.AbstractUseTaskCacheController;
import com.sellarel.framework.data.bean.Account;

public abstract class CloudUseTaskCacheControllerModule<T extends AbstractUseTaskCacheController<?, ?>> extends CloudBaseModule {

    protected T controller;

    @Override
    public void init(Context context, Account account) {
        super.init(context, account);

        controller = createCacheController();
        // The factory may return null; the field then stays null and getCacheController returns
        // null, as it does before init.
        if (controller != null) {
            controller.setAccountAttached(account);
        }
    }

    public T getCacheController() {
        return controller;
    }

    protected abstract T createCacheController();
}
