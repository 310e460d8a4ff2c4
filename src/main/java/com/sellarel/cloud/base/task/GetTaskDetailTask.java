/*
 * Fetches or updates one task by id, passing open and finished states that may be null along with
 * the account's access token.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class GetTaskDetailTask extends BaseCloudTask {

    private Account account;
    private int taskId;
    private Boolean isOpen;
    private Boolean isFinished;

    public GetTaskDetailTask(Account account, int taskId, Boolean isOpen, Boolean isFinished) {
        super(0);
        this.account = account;
        this.isFinished = isFinished;
        this.isOpen = isOpen;
        this.taskId = taskId;
    }

    @Override
    protected BaseResult doInBackground(Void... params) {
        // A null account sends an empty token instead of failing; despite its name, the local
        // holds the account's access token.
        String pushToken = "";
        if (account == null) {
            pushToken = "";
        } else {
            pushToken = account.getAccessToken();
        }
        return NetworkClient.getInstance().getOrUpdateTaskList(pushToken, taskId, isOpen, isFinished);
    }
}
