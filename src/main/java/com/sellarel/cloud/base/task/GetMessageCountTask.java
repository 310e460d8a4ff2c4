/*
 * Requests the message count for the token's owner; the background step is a single NetworkClient
 * call whose result is returned as is.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * @function:获取消息数量
 */
public class GetMessageCountTask extends BaseCloudTask {

    private String accessToken;

    public GetMessageCountTask(String accessToken) {
        super(0);
        this.accessToken = accessToken;
    }

    @Override
    protected BaseResult doInBackground(Void... params) {
        return NetworkClient.getInstance().getMessageCount(accessToken);
    }

}
