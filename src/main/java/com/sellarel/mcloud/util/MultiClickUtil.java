/*
 * Uses uptimeMillis, which wall-clock changes do not affect. A dropped call does not reset the
 * stored time, so calls at 0, 300 and 500 ms run only at 0 and 500. The lock covers just the
 * check, so the event runs outside it.
 */
package com.sellarel.mcloud.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 防重复点击：同一 key 在 {@link #FILTER_MILLIS} 内只执行第一次。
 */
public class MultiClickUtil {

	public static final long FILTER_MILLIS = 400;

	private static final Map<String, Long> lastRun = new HashMap<String, Long>();

	public interface IMultiClickEvent {
		void onValidEventRunning();
	}

	public static void doFilterMultiClick(String key, IMultiClickEvent event) {
		long now = SystemClock.uptimeMillis();
		synchronized (lastRun) {
			Long last = lastRun.get(key);
			if (last != null && now - last < FILTER_MILLIS)
				return;
			lastRun.put(key, now);
		}
		event.onValidEventRunning();
	}
}
