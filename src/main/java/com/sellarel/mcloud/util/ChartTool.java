package com.sellarel.mcloud.util;

import java.util.Calendar;

/**
 * Rules shared by the trend charts.
 */
public class ChartTool {

	private static final long HOUR = 60 * 60 * 1000L;

	private static final long DAY = 24 * HOUR;

	/** The span of a trend, in days. */
	public enum TrendType {
		Day(1), Week(7), Week_two(14), Month(30);

		private final int days;

		TrendType(int days) {
			this.days = days;
		}

		/** The trend of that many days, or null. */
		public static TrendType get(int days) {
			for (TrendType type : values()) {
				if (type.days == days) {
					return type;
				}
			}
			return null;
		}
	}

	/** The last millisecond of today, where a trend ends at the latest. */
	public static long getTheLastTimemillisForPresent() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis() - 1;
	}

	/** The step between x labels of a trend: 4 hours, 1 day, 2 days or 5 days. */
	public static double getLabelSpaingByDate(TrendType type) {
		switch (type) {
		case Day:
			return 4 * HOUR;
		case Week:
			return DAY;
		case Week_two:
			return 2 * DAY;
		default:
			return 5 * DAY;
		}
	}

	/**
	 * Maps value back from the rising y[] to x[] by linear interpolation; values outside y's range
	 * give the end x.
	 */
	public static double processRange(double[] x, double[] y, double value) {
		if (value <= y[0]) {
			return x[0];
		}
		for (int i = 1; i < y.length; i++) {
			if (value <= y[i]) {
				return x[i - 1] + (value - y[i - 1]) / (y[i] - y[i - 1]) * (x[i] - x[i - 1]);
			}
		}
		return x[x.length - 1];
	}
}
