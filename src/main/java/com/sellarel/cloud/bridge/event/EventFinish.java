package com.sellarel.cloud.bridge.event;

/**
 * 这个事件仅仅在于通知，不需要数据格式
 */
public class EventFinish {

}
