/*
 * Immutable event wrapping any message object that is to be shown to the user.
 */
package com.sellarel.mcloud.event;

/**
 * 需要提示给用户的消息（EventBus 3）。
 */
public class MessageEvent {

	public final Object message;

	public MessageEvent(Object message) {
		this.message = message;
	}
}
