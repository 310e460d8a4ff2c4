/*
 * Event that wraps a network client result for subscribers. The result is null until
 * setNetworkClientResult is called, and that method returns this.
 */
package com.sellarel.subscribe.event;

import com.sellarel.framework.network.NetworkClientResult;

public class EventServiceList {

    private NetworkClientResult networkClientResult;

    public EventServiceList setNetworkClientResult(NetworkClientResult networkClientResult) {
        this.networkClientResult = networkClientResult;
        return this;
    }

    public NetworkClientResult getNetworkClientResult() {
        return networkClientResult;
    }
}
