package com.sellarel.cloud.base.controller.module;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;

/**
 * Base of the app's modules: keeps the context and the account that init binds the module to.
 */
public abstract class CloudBaseModule {

    protected Context context;
    protected Account account;

    public void init(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Forgets the account, as on logout; a later init binds the module again.
     */
    public void unInit() {
        account = null;
    }
}
