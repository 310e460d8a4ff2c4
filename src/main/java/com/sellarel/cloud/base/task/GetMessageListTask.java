/*
 * Fetches the group message list for an account and, on error code 0, converts the reply into
 * NotifyMessage items. Any other code returns the reply and leaves newItems as it was.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.network.NetworkClient;

public class GetMessageListTask extends BaseGetControllerDataTask<NotifyMessage> {

    private Account account;
    /**
     * Without a limit argument, the largest int value is sent as the limit.
     */
    private int limit = Integer.MAX_VALUE;


    public GetMessageListTask(Account account) {
        this.account = account;
    }

    public GetMessageListTask(Account account, int limit) {
        this.account = account;
        this.limit = limit;
    }

    @Override
    protected BaseResult readDataInBackground(Void... arg0) {
        // The two trailing arguments are always passed as null, so only the token and the limit
        // vary between calls.
        BaseResult baseResult = NetworkClient.getInstance().getGroupMessageList(account.getAccessToken(), limit, null, null);

        switch (baseResult.getErrorCode()) {
            case 0:
                newItems = NotifyMessage.getMessageListByResult((NetworkClientResult) baseResult, account);
                break;
        }
        return baseResult;
    }

}
