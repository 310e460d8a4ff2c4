/*
 * Empty event whose arrival makes a registered ProfileAdapter refill its rows.
 */
package com.sellarel.profile.base;

public class EventProfile {
	/**
	 * 在事务想主动通知的时候，就发送个空的事件.
	 */
	public EventProfile() {
	}
}
