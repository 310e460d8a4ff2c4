package com.sellarel.cloud.measure.electrocardiogram.utils;

/**
 * The Holter's time stamps count 1/256 s from the start of its record; a request for whole
 * seconds leaves the low byte free.
 */
public class EcgTimeStamp {

	/** ms from the record's start. */
	public static long getGapByTimeStamp(int timeStamp) {
		return ((long) timeStamp * 1000) >> 8;
	}

	public static int getTimeStampByGap(long gap) {
		return (int) ((gap << 8) / 1000);
	}

	/** A time (ms) fit for a file name, 20160315_081502. */
	public static String getTimeString2(long time) {
		return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date(time));
	}
}
