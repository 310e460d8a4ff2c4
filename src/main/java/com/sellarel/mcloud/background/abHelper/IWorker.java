/*
 * Worker contract: init takes a settings string and channel type, the send methods take a
 * destination and a token map, and every method returns int.
 */
package com.sellarel.mcloud.background.abHelper;

import java.util.HashMap;

public interface IWorker {
    public int init(String strSettings, int nChannelType);

    public int sendTo(int nDst, HashMap<?, ?> tokens);

    public int sendRelayTo(int nDst, HashMap<?, ?> tokens);

    public int cancelRelay(int nDst);

    public int uninit();
}
