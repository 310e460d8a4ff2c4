/*
 * A process-wide, synchronized set of message ids; adding the same id twice keeps one entry.
 */
package com.sellarel.cloud.base.other;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录推送到达而尚未处理的通知消息id。
 */
public class UnreadMessageCenter {

	/**
	 * Entries match by the ids' equals and hashCode.
	 */
	private static final Set<Object> notifications = new HashSet<Object>();

	public static synchronized void addNotification(Object msgId) {
		notifications.add(msgId);
	}

	/**
	 * 全部通知已处理
	 */
	public static synchronized void removeAllNotification() {
		notifications.clear();
	}

	/**
	 * 登出时释放
	 */
	public static synchronized void recyle() {
		// Same effect as removeAllNotification.
		notifications.clear();
	}
}
