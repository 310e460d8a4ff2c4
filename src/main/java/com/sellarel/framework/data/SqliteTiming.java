package com.sellarel.framework.data;

/**
 * 触发器时机，toString 即 SQL 关键字。
 */
public enum SqliteTiming {
	BEFORE, AFTER
}
