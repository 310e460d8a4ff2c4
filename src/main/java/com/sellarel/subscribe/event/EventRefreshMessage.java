/*
 * Event that carries a message to refresh and a force flag that starts true. Both setters return
 * this for chaining, and the message stays null unless it is set.
 */
package com.sellarel.subscribe.event;

import com.sellarel.subscribe.bean.Message;

public class EventRefreshMessage{

    private Message message;
    private boolean isForce = true;

    public EventRefreshMessage setIsForce(boolean force) {
        isForce = force;
        return this;
    }

    public EventRefreshMessage setMessage(Message message) {
        this.message = message;
        return this;
    }

    public boolean isForce() {
        return isForce;
    }

    public Message getMessage() {
        return message;
    }
}
