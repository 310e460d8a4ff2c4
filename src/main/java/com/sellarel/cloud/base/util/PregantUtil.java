package com.sellarel.cloud.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PregantUtil {
	/**
	 * 279 days in milliseconds. The long cast comes before the multiplication because
	 * 24,105,600,000 does not fit in an int.
	 */
	private final static long PRE_PRODUCTION_DAY = (long) 279 * 24 * 60 * 60 * 1000;

	/**
	 * 日期转换为Calendar
	 * 
	 * @param date
	 * @return
	 */
	public static Calendar paseDate(String date) {
		// Returns null when the text does not parse as yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = null;
		try {
			dt = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			dt = null;
		}
		if (dt == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dt.getTime());
		// Sets the time of day to 00:00:00 in the default time zone.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		return c;
	}

	/**
	 * 日期推预产期
	 * 
	 * @param cal
	 * @return
	 */
	public static Calendar dateConfinement(Calendar cal) {
		// Moves the given calendar 279 days earlier in place and returns the same object.
		long dd = cal.getTimeInMillis() - PRE_PRODUCTION_DAY;
		cal.setTimeInMillis(dd);
		return cal;
	}

	/**
	 * 现在的孕龄
	 * 
	 * @param informal
	 * @param daily
	 * @return
	 */
	public static int nowGestDay(Calendar informal, Calendar daily) {
		long informDay = informal.getTimeInMillis();
		long dailyNowDay = daily.getTimeInMillis();
		long days = dailyNowDay - informDay;
		if (days < 0)
			return -1;
		System.out.println(days);
		// The millisecond gap is rounded to whole days, so a 10-day gap gives 10 and a
		// 23- or 25-hour day across a daylight-saving change still counts as one day.
		return (int) Math.round(days / (24.0 * 60 * 60 * 1000));
	}

	/**
	 * Formats as HH:mm:ss without days: 3725 gives "01:02:05", and 90061 gives "01:01:01".
	 */
	public static String getDisplayTextFromSecond(int second) {

		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		// whole days are left out of the displayed text
		int rest = second >= 86400 ? second % 86400 : second;
		int temp = rest % 3600;
		if (rest >= 3600) {
			hours = rest / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					minutes = temp / 60;
					if (temp % 60 != 0) {
						seconds = temp % 60;
					}
				} else {
					seconds = temp;
				}
			}
		} else {
			if (rest >= 60) {
				minutes = rest / 60;
			}
			if (rest % 60 != 0) {
				seconds = rest % 60;
			}
		}
		return unitFormat(hours) + ":" + unitFormat(minutes) + ":" + unitFormat(seconds);
	}

	/**
	 * 将数字转为时间格式数字
	 * 
	 * @param i
	 * @return
	 */
	public static String unitFormat(int i) {
		// Pads 0..9 to two digits; other values are returned unpadded.
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = String.valueOf(i);
		return retStr;
	}
}
