package com.sellarel.cloud.measure.electrocardiogram.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Holter's time stamps count from the start of its record: the high 16 bits are the 30-s
 * segment, the low 16 bits the offset in it (1/65536 of 30 s), so ms = timeStamp * 30000 / 65536.
 * A stamp of whole minutes leaves the low 17 bits free.
 */
public class EcgTimeStamp {

	/** ms from the record's start, rounded. */
	public static long getGapByTimeStamp(int timeStamp) {
		return ((timeStamp & 0xFFFFFFFFL) * 30000 + 0x8000) >> 16;
	}

	public static int getTimeStampByGap(long gap) {
		return (int) ((gap << 16) / 30000);
	}

	/** A time (ms), 2016-03-15 08:15:02. */
	public static String getTimeString(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time, false);
	}

	/** A time (ms) fit for a file name, 20160315_081502. */
	public static String getTimeString2(long time) {
		return format("yyyyMMdd_HHmmss", time, false);
	}

	/** The time of day of a time (ms), 08:15:02. */
	public static String getTimeString3(long time) {
		return format("HH:mm:ss", time, false);
	}

	/** A span (ms) as hours, minutes and seconds, 01:05:09. */
	public static String getTimeStringShort(long gap) {
		return format("HH:mm:ss", gap, true);
	}

	private static String format(String pattern, long time, boolean span) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		if (span) {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return sdf.format(new Date(time));
	}
}
