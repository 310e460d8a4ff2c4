/*
 * Loader that fetches data for one service from the network client, using the access token and
 * service id fixed at construction. loadInBackground does nothing else, so the client's result is
 * returned unchanged.
 */
package com.sellarel.subscribe.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sellarel.framework.task.BaseAsyncLoader;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class GetServiceDataTask extends BaseAsyncLoader{

    public static final String TAG = "GetServiceListTask";

    private String accessToken;
    private int    serviceId;

    public GetServiceDataTask(Context context, @NonNull String accessToken, int serviceId) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
    }

    @Override
    public BaseResult loadInBackground() {
        return NetworkClient.getInstance().getServiceData(accessToken, serviceId);
    }
}
