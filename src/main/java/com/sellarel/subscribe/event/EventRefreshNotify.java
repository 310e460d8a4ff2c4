/*
 * Event that carries one public flag, set at construction and still writable.
 */
package com.sellarel.subscribe.event;

public class EventRefreshNotify{
    public boolean isNotify;

    public EventRefreshNotify(boolean isNotify) {
        this.isNotify = isNotify;
    }
}
