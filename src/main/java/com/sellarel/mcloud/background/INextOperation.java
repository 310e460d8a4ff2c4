/*
 * Step contract: configure takes a settings map, and operate maps each Reply to a Request.
 */
package com.sellarel.mcloud.background;

import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.HashMap;

public interface INextOperation {
    public void configure(HashMap<?, ?> map);
    
    public Request operate(Reply data);
}
