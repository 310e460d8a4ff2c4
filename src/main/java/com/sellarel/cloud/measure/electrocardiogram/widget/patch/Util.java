/*
 * Formats integers for display: a second count as an h/m/s string, and a number padded to two
 * digits.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

public class Util {

	public static String getDisplayTextFromSecond(int second) {
		int hour = 0;
		int min = 0;
		int ss = 0;
		if (second >= 3600) {
			hour = second / 3600;
			int m = second % 3600;
			if (m >= 60) {
				min = m / 60;
			}
			ss = m % 60;
		} else if (second >= 60) {
			min = second / 60;
			ss = second % 60;
		} else {
			ss = second % 60;
		}
		StringBuffer display = new StringBuffer();

		// Zero parts are omitted: 3725 gives 1h2m5s and 3605 gives 1h5s.
		if (hour != 0) {
			display.append(hour + "h");
		}

		if (min != 0) {
			display.append(min + "m");
		}

		if (ss != 0) {
			display.append(ss + "s");
		}
		return display.toString();
	}

	public static String unitFormat(int i) {
		String retStr = null;
		// Only 0 to 9 get a leading zero, so 7 becomes 07 while -3 and 12 stay unchanged.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = String.valueOf(i);
		return retStr;
	}

}
