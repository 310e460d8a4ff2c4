/*
 * Background task whose only work is one serviceMonth call on the network client. It uses the
 * token and service id fixed at construction and returns the result unchanged.
 */
package com.sellarel.subscribe.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 获取当前服务月
 */
public class ServiceMonthTask extends BaseTask {

    private String accessToken;
    private int    serviceId;

    public ServiceMonthTask(String accessToken, int serviceId) {
        super(0);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
    }

    @Override
    protected BaseResult doInBackground(Void... params) {
        return NetworkClient.getInstance().serviceMonth(accessToken, serviceId);
    }
}
