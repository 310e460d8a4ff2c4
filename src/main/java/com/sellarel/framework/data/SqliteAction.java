package com.sellarel.framework.data;

/**
 * 触发器动作，toString 即 SQL 关键字。
 */
public enum SqliteAction {
	INSERT, DELETE
}
