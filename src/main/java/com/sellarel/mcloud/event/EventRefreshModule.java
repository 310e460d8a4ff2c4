package com.sellarel.mcloud.event;

/**
 * 模块配置变化，需要刷新。
 */
public class EventRefreshModule {
}
