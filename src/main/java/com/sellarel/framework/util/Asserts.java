/*
 * State checks that throw IllegalStateException rather than the argument error used by Args.
 */
package com.sellarel.framework.util;

/**
 * 状态断言：不满足时抛出 IllegalStateException。
 */
public class Asserts {

	public static void check(boolean expression, String message) {
		if (!expression)
			throw new IllegalStateException(message);
	}

	public static void notNull(Object object, String name) {
		if (object == null)
			throw new IllegalStateException(name + " 为 null");
	}
}
