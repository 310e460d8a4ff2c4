/*
 * Formats and parses times with shared Locale.CHINA formats in the default time zone. Methods
 * documented as taking seconds multiply by 1000 before formatting; month helpers parse
 * "year-month" strings through monthOf into a Calendar at the first of that month.
 */
package com.sellarel.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。测量时间 measureTime 以秒计，其余 long 参数以毫秒计，除非方法名或说明另有所指。
 */
public class TimeUtils {

	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must not be used by several
	 * threads at once.
	 */
	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat YYYYMM = new SimpleDateFormat("yyyyMM", Locale.CHINA);
	public static final SimpleDateFormat YY_MM_DD = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
	public static final SimpleDateFormat YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat yyyyMMCn = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
	public static final SimpleDateFormat YYYYMMDD_HHMMSS = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	public static final SimpleDateFormat MEASURE_RESULT_DETAILES_HISTORY_TIME = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	public static final SimpleDateFormat yyyyMMDD = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

	public static String getTime(long millis) {
		return getTime(millis, YYYY_MM_DD_HH_MM_SS);
	}

	public static String getTime(long millis, SimpleDateFormat format) {
		return format.format(new Date(millis));
	}

	public static String getFormatTimeString(long millis, String pattern) {
		// Builds a new format each call, so any pattern can be used without sharing state.
		return getTime(millis, new SimpleDateFormat(pattern, Locale.CHINA));
	}

	/**
	 * 按 format 解析；格式不符时为 null。
	 */
	public static Date getDate(String text, SimpleDateFormat format) {
		try {
			// Null text gives null; text that does not match the pattern also gives null.
			return text == null ? null : format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 把时刻截到 format 的精度。
	 */
	public static Date getDate(long millis, SimpleDateFormat format) {
		// Formatting and parsing back drops finer fields, e.g. with DATE_FORMAT_DATE a time of
		// 14:23 becomes 00:00 of that day.
		return getDate(getTime(millis, format), format);
	}

	/**
	 * end 是否晚于 start（按 format 解析）。
	 */
	public static boolean after(String end, String start, SimpleDateFormat format) {
		Date e = getDate(end, format), s = getDate(start, format);
		// Equal times, or either string failing to parse, give false.
		return e != null && s != null && e.after(s);
	}

	/**
	 * 测量时间（秒）：yyyy-MM-dd HH:mm:ss。
	 */
	public static String getYearToSecond(long seconds) {
		// Seconds times 1000 as a long, so large values do not overflow int arithmetic.
		return getTime(seconds * 1000L, YYYY_MM_DD_HH_MM_SS);
	}

	/**
	 * 测量时间（秒）：MM-dd HH:mm:ss。
	 */
	public static String getMonthToSecond(long seconds) {
		return getFormatTimeString(seconds * 1000L, "MM-dd HH:mm:ss");
	}

	/**
	 * 测量时间（秒）：yyyyMMddHHmmss。
	 */
	public static String getYYYYMMDDHHMMSS(long seconds) {
		return getTime(seconds * 1000L, YYYYMMDD_HHMMSS);
	}

	/**
	 * 毫秒：yyyyMMddHHmmss。
	 */
	public static String getYYYYMMDDHHmmSS(long millis) {
		return getTime(millis, YYYYMMDD_HHMMSS);
	}

	/**
	 * 秒：yyyy年MM月。
	 */
	public static String getShareMonthTime(long seconds) {
		return getTime(seconds * 1000L, yyyyMMCn);
	}

	/**
	 * 测量时间（秒）所在的日。
	 */
	public static int getDay(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000L);
		// Day of month in the default time zone, from 1.
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static String getNowDate() {
		return DATE_FORMAT_DATE.format(new Date());
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * @return 当前月份，从 0 起
	 */
	public static int getCurrentMonth() {
		// January is 0, so March gives 2.
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 月份（"2016-3"）的第一天："2016-03-01"。
	 */
	public static String getFirstdayMonth(String yearMonth) {
		// The day is 1 from monthOf and the time fields are cleared.
		return DATE_FORMAT_DATE.format(monthOf(yearMonth).getTime());
	}

	/**
	 * 月份（"2016-3"）的最后一天："2016-03-31"。
	 */
	public static String getLastdayMonth(String yearMonth) {
		Calendar c = monthOf(yearMonth);
		// getActualMaximum follows the calendar, so February gives 29 in a leap year and 28
		// otherwise.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return DATE_FORMAT_DATE.format(c.getTime());
	}

	/**
	 * 月份（"2016-3"）的天数。
	 */
	public static int getLastdayNOMonth(String yearMonth) {
		return monthOf(yearMonth).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 时刻所在月份的天数。
	 */
	public static int getLastDateByTimemillis(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static Calendar monthOf(String yearMonth) {
		// Expects "year-month"; parts are trimmed, and input without a dash throws.
		String[] parts = yearMonth.split("-");
		Calendar c = Calendar.getInstance();
		// clear zeroes hour, minute, second and millisecond, which set(year, month, day) alone
		// would leave at the current time.
		c.clear();
		// The month in the text is 1-based, Calendar's is 0-based, hence minus 1.
		c.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1, 1);
		return c;
	}

	/**
	 * 补足两位：5 为 "05"。
	 */
	public static String StringConcatenation(int value) {
		// Only pads to two digits: 123 stays "123" and -5 gives "-5".
		return String.format(Locale.CHINA, "%02d", value);
	}

	public static String StringConcatenation(String value) {
		try {
			// Non-numeric text returns unchanged, and null returns null, because the
			// RuntimeException catch covers both cases.
			return StringConcatenation(Integer.parseInt(value.trim()));
		} catch (RuntimeException e) {
			return value;
		}
	}

	/**
	 * 毫秒时长：mm:ss。
	 */
	public static String formatDuration(long millis) {
		long s = millis / 1000;
		// Minutes do not wrap: 3700000 ms is 3700 s, giving "61:40".
		return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
	}

	/**
	 * 秒数：HH:mm:ss。
	 */
	public static String getSecToTime(int seconds) {
		// E.g. 3725 seconds gives "01:02:05".
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * 会话时间：今天 HH:mm，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm。
	 */
	public static String getChatTime(long millis) {
		return getChatTime(millis, "HH:mm");
	}

	/**
	 * 同 {@link #getChatTime(long)}，精确到秒。
	 */
	public static String getChatTimeSec(long millis) {
		return getChatTime(millis, "HH:mm:ss");
	}

	private static String getChatTime(long millis, String time) {
		Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// A different year shows the full date, the same year but a different day shows month and
		// day, and today shows only the time.
		String day = c.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy-MM-dd "
				: c.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "MM-dd " : "";
		return getFormatTimeString(millis, day + time);
	}

	/**
	 * 周岁；birthday 为 null 时为 0。
	 */
	public static long getGapYearByBirthday(Date birthday) {
		if (birthday == null)
			return 0;
		Calendar now = Calendar.getInstance(), b = Calendar.getInstance();
		b.setTime(birthday);
		int years = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// One year less when this year's birthday has not come yet; e.g. a birthday later in the
		// month than today subtracts 1.
		if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))
			years--;
		return years;
	}
}
