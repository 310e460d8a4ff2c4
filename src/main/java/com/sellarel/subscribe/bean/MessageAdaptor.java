/*
 * Lets an object hand back its message. Message and MessageReply return themselves.
 */
package com.sellarel.subscribe.bean;

/**
 * Message适配器
 */

public interface MessageAdaptor <T>{
    T getMessage();
}
