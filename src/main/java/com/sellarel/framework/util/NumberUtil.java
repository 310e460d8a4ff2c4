/*
 * Validity check for positive numbers.
 */
package com.sellarel.framework.util;

public class NumberUtil {

	/**
	 * null、0、负数或 NaN 视为无效。
	 */
	public static boolean isInvalid(Number number) {
		// The NaN test is needed because NaN <= 0 is false; e.g. 0.5 is valid, 0 and -3 are not.
		return number == null || Double.isNaN(number.doubleValue()) || number.doubleValue() <= 0;
	}
}
