/*
 * Background task that requests the service list, optionally filtered by service category.
 */
package com.sellarel.subscribe.task;

import android.support.annotation.NonNull;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class GetServiceListTask extends BaseTask {

    public static final String TAG = "GetServiceListTask";

    private String accessToken;
    private ServiceType serviceType;

    @Override
    protected BaseResult doInBackground(Void... params) {
        // Both null and all send a null filter. normal and system send their enum name through
        // toString, for example "system".
        return NetworkClient.getInstance().getServiceList(accessToken, serviceType == null || serviceType == ServiceType.all ? null : serviceType.toString());
    }

    public GetServiceListTask(@NonNull String accessToken, ServiceType serviceType) {
        super(0);
        this.accessToken = accessToken;
        this.serviceType = serviceType;
    }

    /**
     * The names of normal and system are sent as filter strings as they stand, so renaming either
     * constant changes the request.
     */
    public enum ServiceType {
        normal,
        system,
        all
    }
}
