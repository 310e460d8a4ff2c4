package com.sellarel.mcloud.event;

/**
 * 支付完成。
 */
public class EventPayComplete {
}
