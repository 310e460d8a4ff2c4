/*
 * Tests a single bit of a flag: 5 (binary 101) has bits 0 and 2 set.
 */
package com.sellarel.cloud.base.other;

/**
 * 账号标志位（Account.getFlag()）的读取。
 */
public class FlagHelper {

	/**
	 * @return flag的第position位是否为1
	 */
	public static boolean getSetValueInFlag(int flag, int position) {
		return (flag >> position & 1) == 1;
	}
}
