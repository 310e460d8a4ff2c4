/*
 * Background task that asks the network client for a consultation price. It passes the token,
 * service id, data id and a consult-kind string derived from the order type.
 */
package com.sellarel.subscribe.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 获取会诊价格
 */
public class ConsultPriceTask extends BaseTask {

    private String accessToken;
    private int    serviceId;
    private String dataId;
    private int    type;

    /**
     * @param type 订单类型。
     */
    public ConsultPriceTask(String token, int serviceId, String dataId, int type) {
        super(0);
        accessToken = token;
        this.serviceId = serviceId;
        this.dataId = dataId;
        this.type = type;
    }

    @Override
    protected BaseResult doInBackground(Void... params) {
        // Only an order type equal to the TimeLimit origin value maps to "normal_consult". Every
        // other value, including unrecognised ones, maps to "instant_consult".
        return NetworkClient.getInstance().consultPrice(accessToken, serviceId, dataId, type == Order.OrderType.TimeLimit.getOrigin() ? "normal_consult" : "instant_consult");
    }
}
