/*
 * Random values and decimal rounding.
 */
package com.sellarel.framework.util;

import java.math.BigDecimal;
import java.util.Random;

public class RandomUtils {

	/**
	 * One shared generator for all calls.
	 */
	private static final Random random = new Random();

	/**
	 * [min, max) 间的随机数。
	 */
	public static double getRandom(int min, int max) {
		// E.g. min 2, max 5 gives a value from 2 up to but not including 5.
		return min + random.nextDouble() * (max - min);
	}

	public static double round(double value, int scale, int roundingMode) {
		// BigDecimal.valueOf uses the decimal text of the double, so 2.675 with scale 2 and
		// ROUND_HALF_UP gives 2.68.
		return BigDecimal.valueOf(value).setScale(scale, roundingMode).doubleValue();
	}
}
