/*
 * Sends the same all-contacts request as GetAllContactTask but returns the raw reply without
 * building items or touching the contact cache.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class GetOtherContactTask extends BaseCloudTask {


    private Account account;
    private Integer otherID, filterPushType;

    public GetOtherContactTask(Account account, Integer otherID, Integer filterPushType) {
        super(0);
        this.account = account;
        this.otherID = otherID;
        this.filterPushType = filterPushType;
    }

    @Override
    protected BaseResult doInBackground(Void... arg0) {
        // Unlike GetAllContactTask, there is no null-account check here, so account must be set
        // before the task runs.
        return NetworkClient.getInstance().getAllContact(account.getAccessToken(), otherID, filterPushType);
    }

}
