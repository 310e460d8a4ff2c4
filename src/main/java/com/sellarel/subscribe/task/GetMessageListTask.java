/*
 * Loader that fetches a service's messages through the network client, with an optional message
 * type and end time. The constructors fill progressively more fields, and the chainable setters
 * can fill or overwrite msgType and endTime before loading. Whatever is still null at load time is
 * passed on as null.
 */
package com.sellarel.subscribe.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sellarel.framework.task.BaseAsyncLoader;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class GetMessageListTask extends BaseAsyncLoader{

    public static final String TAG = "GetServiceListTask";

    private String accessToken;
    private int    serviceId;
    /**
     * Boxed so that null can mean the value was not given; the shorter constructors leave it null.
     */
    private Integer msgType;
    private Integer endTime;

    public GetMessageListTask(Context context, @NonNull String accessToken, int serviceId) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
    }

    public GetMessageListTask(Context context, String accessToken, int serviceId, Integer msgType) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
        this.msgType = msgType;
    }

    public GetMessageListTask setMsgType(Integer msgType) {
        this.msgType = msgType;
        return this;
    }

    public GetMessageListTask(Context context, String accessToken, int serviceId, Integer msgType, Integer endTime) {
        super(context);
        this.accessToken = accessToken;
        this.serviceId = serviceId;
        this.msgType = msgType;
        this.endTime = endTime;
    }

    /**
     * Overwrites any value given to the five-argument constructor. It must be called before the
     * loader runs, because loadInBackground reads the field at that point.
     */
    public GetMessageListTask setEndTime(Integer endTime) {
        this.endTime = endTime;
        return this;
    }

    @Override
    public BaseResult loadInBackground() {
        return NetworkClient.getInstance().getServiceMessage(accessToken, serviceId, msgType,endTime);
    }
}
