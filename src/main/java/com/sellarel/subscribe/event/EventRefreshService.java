/*
 * Event with no fields, so receivers react to its type alone.
 */
package com.sellarel.subscribe.event;

public class EventRefreshService{
    public EventRefreshService(){
    }
}
