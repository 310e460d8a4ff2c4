/*
 * Event with no fields, so receivers act on its type alone.
 */
package com.sellarel.subscribe.event;

public class EventCloseSearch {

    // 关闭搜索页面。
    public EventCloseSearch(){

    }
}
