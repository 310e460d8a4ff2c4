/*
 * Notifications a host passes to init: authorization result arguments, measurement data, and
 * errors carried as a code and message.
 */
package com.sellarel.cloud.bridge;

import com.sellarel.cloud.bridge.event.AuthorizedArgs;
import com.sellarel.cloud.bridge.event.ExceptionDataArgs;
import com.sellarel.cloud.bridge.event.MeasureDataArgs;

public interface IAuthorizedCallBack {

    void listenAuthorizedState(AuthorizedArgs args);

    /**
     * 监听测量数据
     */
    void listenMeasureDataState(MeasureDataArgs args);

    /**
     * 错误返回
     */
    void listenExceptionState(ExceptionDataArgs args);

}
