/*
 * Fetches the list an account has subscribed to and turns a successful reply into Subscribe items,
 * logging how many came back.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.network.NetworkClient;

public class GetSubscribeListTask extends BaseGetControllerDataTask<Subscribe> {

    private Account account;

    public GetSubscribeListTask(Account account) {
        this.account = account;
    }

    @Override
    protected BaseResult readDataInBackground(Void... arg0) {

        BaseResult baseResult = new NetworkClientResult();
        // With no account, the request is skipped and a fresh empty result is returned, leaving
        // newItems as it was.
        if (account == null) {
            return baseResult;
        }

        baseResult = NetworkClient.getInstance().listSubscribed(account.getAccessToken());
        switch (baseResult.getErrorCode()) {
            case 0:
                // Only error code 0 builds items and logs the count; other codes return the reply
                // unchanged.
                newItems = Subscribe.createOrUpdateSubscribeList((NetworkClientResult) baseResult, account);
                Log.i("SubscribeController", "获取机构号（API）：" + newItems.size() + "个");
                break;
            default:
                break;
        }

        return baseResult;
    }

}
