/*
 * Loader that fetches one service message's detail from the network client. The token and message
 * id are fixed at construction and nothing can change them, so each message needs its own task.
 */
package com.sellarel.subscribe.task;

import android.content.Context;

import com.sellarel.framework.task.BaseAsyncLoader;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class GetMessageDetailTask extends BaseAsyncLoader{

    public static final String TAG = "GetServiceListTask";

    private String accessToken;
    private int messageId;

    public GetMessageDetailTask(Context context, String accessToken, int messageId) {
        super(context);
        this.accessToken = accessToken;
        this.messageId = messageId;
    }

    @Override
    public BaseResult loadInBackground() {
        return NetworkClient.getInstance().getServiceMessageDetail(accessToken, messageId);
    }
}
