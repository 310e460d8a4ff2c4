/*
 * Loader that sends a follow change for one service through the network client, using the token,
 * service id and isFollow flag.
 */
package com.sellarel.subscribe.task;

import android.content.Context;

import com.sellarel.framework.task.BaseAsyncLoader;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class FollowServiceTask extends BaseAsyncLoader{

    public static final String TAG = "GetServiceListTask";

    private String accessToken;
    private int serviceId;
    /**
     * Defaults to false, so setIsFollow(true) must be called before the loader runs for true to be
     * sent.
     */
    private boolean isFollow;

    public FollowServiceTask(Context context, String accessToken, int serviceId) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
    }

    @Override
    public BaseResult loadInBackground() {
        return NetworkClient.getInstance().followService(accessToken, serviceId, isFollow);
    }

    public FollowServiceTask setIsFollow(boolean follow) {
        isFollow = follow;
        return this;
    }
}
