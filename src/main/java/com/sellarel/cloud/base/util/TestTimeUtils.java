/*
 * Formats measurement times for display. getMeasureMonthDay, getMeasureDay, getMeasureHourMinute
 * and getMeasureHourSecond take seconds since the epoch and multiply by 1000, while
 * getYYYYMMDDHHmmSS and translateMonth2RealMillis work in milliseconds. Labels and templates come
 * from CloudApplication string resources, and calendar fields use the default time zone.
 */
package com.sellarel.cloud.base.util;

import com.sellarel.CloudApplication;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.kidney.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TestTimeUtils {

	public static String getMeasureMonthDay(long timestamp) {
		String time;
		// Takes seconds and relies on the first eight characters being yyyyMMdd digits; a null or
		// shorter string gives "".
		String tms = TimeUtils.getYYYYMMDDHHmmSS(timestamp * 1000);
		String year = "";
		String month = "";
		String day = "";
		if (tms != null && tms.length() >= 8) {
			year = tms.substring(0, 4);
			month = tms.substring(4, 6);
			day = tms.substring(6, 8);
		} else
			return "";

		Calendar calendar = Calendar.getInstance();
		int year_current = calendar.get(Calendar.YEAR);
		int month_current = calendar.get(Calendar.MONTH) + 1;
		int day_current = calendar.get(Calendar.DAY_OF_MONTH);

		int month_ = Integer.valueOf(month);
		int day_ = Integer.valueOf(day);
		int year_ = Integer.valueOf(year);

		// Today and yesterday labels are used only within the current month and year; a reading
		// from one day earlier that falls in the previous month still shows as MM/dd.
		if (year_current != year_) {
			time = month + "/" + day;
		} else {
			if (month_current != month_) {
				time = month + "/" + day;
			} else {
				if (month_ == month_current) {
					if (day_current == day_) {// 今天
						time = CloudApplication.getInstance().getApplicationContext().getString(R.string.today);
					} else if (day_current - day_ == 1) {// 昨天
						time = CloudApplication.getInstance().getApplicationContext().getString(R.string.yesterday);
					} else {// 当月数据
						time = month + "/" + day;
					}
				} else {
					time = month + "/" + day;
				}

			}
		}
		return time;
	}

	/**
	 * 将总秒数描述成字符串时分秒的格式
	 * 
	 * @param time
	 * @return
	 */
	public static String getHMS(int time) {
		int h, m, s;
		String result = "0''";
		// 3725 s gives h = 1, m = 2, s = 5 and prints "1h2'5''"; 59 gives "59''". Zero hours and
		// minutes are left out.
		h = time / 3600;
		m = (time - h * 3600) / 60;
		s = time % 60;
		if (h != 0) {
			result = h + "h" + m + "'" + s + "''";
		} else {
			if (m != 0) {
				result = m + "'" + s + "''";
			} else {
				result = s + "''";
			}
		}
		return result;
	}

	/**
	 * 测量{几号}{时分}显示模板
	 * 
	 * @return
	 */
	public static String getMeasureDay(long millis) {
		Calendar cal = Calendar.getInstance();
		// The input is in seconds, so it is scaled to milliseconds before being placed in the
		// Calendar.
		cal.setTimeInMillis(millis * 1000);
		return CloudApplication.getInstance().getString(R.string.history_show_day, cal.get(Calendar.DAY_OF_MONTH));
	}

	public static String getMeasureHourMinute(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis * 1000);
		return CloudApplication.getInstance().getString(R.string.history_show_measure_time,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}
	
	public static String getMeasureHourSecond(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis * 1000);
		return CloudApplication.getInstance().getString(R.string.history_show_measure_time,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}
	/*
	 * 
	 * 计算这个月份的 第一天 和 最后一天
	 * 
	 * @param firstDate
	 * 
	 * @param lastDate
	 * 
	 * @return
	 */
	public static String getMonthFrist2EndDay(String firstDate, String lastDate) {
		// Keeps the last two characters of each string, so each must be at least two long; e.g.
		// values ending in "01" and "31" fill the range template with "01" and "31".
		String first = firstDate.substring(firstDate.length() - 2);
		String last = lastDate.substring(lastDate.length() - 2);
		return CloudApplication.getInstance().getString(R.string.history_day_range, first, last);
	}
	
	/**
	 * 该方法用于转换：按照自然月来表达的一个月份，其第一天的0时0分0秒，与最后一天的23时59分59秒的绝对毫秒表示
	 *
	 * @param year
	 *            年份
	 * @param monthOfYear
	 *            Month[1,12]
	 * @return
	 */
	public static long[] translateMonth2RealMillis(int year, int monthOfYear) {
		long[] minmax = new long[2];
		// Every field down to MILLISECOND is set, so nothing from the current time carries into
		// the month start.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear - 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		minmax[0] = cal.getTimeInMillis();
		// Moving to the first instant of the next month and back 1 ms gives the month's last
		// millisecond (23:59:59.999), whatever the month's length or leap year.
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.MILLISECOND, -1);
		minmax[1] = cal.getTimeInMillis();
		return minmax;
	}
	public static String getYYYYMMDDHHmmSS(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// MONTH is zero-based, hence the +1; the year is not padded, while every other field is
		// padded to two digits.
		return String.format("%d%02d%02d%02d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}
	public static String getMonthDayString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		return sdf.format(date);
	}
	public static String getTimeString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}


}
