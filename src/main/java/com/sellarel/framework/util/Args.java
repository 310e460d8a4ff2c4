/*
 * Argument checks that throw IllegalArgumentException with the given name or message.
 */
package com.sellarel.framework.util;

/**
 * 参数检查：不满足时抛出 IllegalArgumentException。
 */
public class Args {

	/**
	 * Returns the argument so the check can be used inline in an assignment.
	 */
	public static <T> T notNull(T argument, String name) {
		if (argument == null)
			throw new IllegalArgumentException(name + " 不能为 null");
		return argument;
	}

	/**
	 * expression 为 false 时抛出。
	 */
	public static void check(boolean expression, String message) {
		if (!expression)
			throw new IllegalArgumentException(message);
	}

	/**
	 * Zero passes; only values below zero throw.
	 */
	public static int notNegative(int n, String name) {
		if (n < 0)
			throw new IllegalArgumentException(name + " 不能为负数");
		return n;
	}
}
