/*
 * Backs the single-record detail screen: action flag 4098 creates the detail fragment, the cache
 * follows the current account, and get looks up one record by its measure UID.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongDetailFragment;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;

public class BloodOxygenLongDetailController extends AbstractController<BloodOxygenLongCache> {


    @Override
    protected Fragment createFragment(int actionFlag) {
        Fragment fragment;
        switch (actionFlag) {

            case 4098:

                fragment = new BloodOxygenLongDetailFragment();

                break;

            default:

                fragment = super.createFragment(actionFlag);

                break;
        }

        return fragment;
    }


    public BloodOxygenLongDetailController() {

        // The account is bound at construction, so lookups work before any account change.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());

    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // The cache is re-pointed after the superclass update, so later queries use the new
        // account.
        getCache().setAccountAttached(account);
    }

    @Override
    protected BloodOxygenLongCache createCache() {
        return new BloodOxygenLongCache();
    }

    public BloodOxygenLong get(String id) {

        // The id is matched as a measure UID, and the result may be null.
        return getCache().queryForMeasureUID(id);

    }

}
