/*
 * Converts reminder times between hour and minute, HH:mm text and absolute milliseconds, and
 * formats time spans for messages. AlarmService passes the result of convertDateFromString into
 * getNextTimemillsecond to find each clock's next firing.
 */
package com.sellarel.cloud.clock.util;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.kidney.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 提醒时间的换算。时间为"HH:mm"；重复repetition按位表示周一（第0位）至周日（第6位），0为不重复。
 */
public class ClockHelper {

	public static String convertToStringTime(int hour, int minute) {
		return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
	}

	/**
	 * @return 今天的这个时间（"HH:mm"）
	 */
	public static Date convertDateFromString(String clockTime) {
		String[] hourMinute = clockTime.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * @param time 今天的提醒时间
	 * @return 此刻之后下一次提醒的时刻（毫秒），在重复的星期几之一；不重复时为今天或明天的这个时间
	 */
	public static long getNextTimemillsecond(Date time, int repetition) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		// Steps forward one day at a time until the time is in the future and, when any weekday
		// bit is set, falls on a set day. (DAY_OF_WEEK+5)%7 maps Monday=2 to 0 and Sunday=1 to 6;
		// for example, repetition 1 (Monday only) checked on a Wednesday moves on to the next
		// Monday.
		while (calendar.getTimeInMillis() <= System.currentTimeMillis()
				|| (repetition & 127) != 0 && (repetition >> (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 & 1) == 0) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * @return 一段时间（毫秒）的文字，如"1天2小时3分"，不足一分钟的算一分钟
	 */
	public static String getIntervalText(long millis) {
		// Rounds up to whole minutes. For example, 61000 ms gives 2 minutes, and 90061000 ms gives
		// 1502 minutes, shown as 1 day, 1 hour and 2 minutes.
		long minutes = (millis + 59999) / 60000;
		StringBuilder text = new StringBuilder();
		if (minutes >= 1440) {
			text.append(minutes / 1440).append(CloudApplication.convertString(R.string.clock_day));
		}
		if (minutes % 1440 >= 60) {
			text.append(minutes % 1440 / 60).append(CloudApplication.convertString(R.string.hour));
		}
		return text.append(minutes % 60).append(CloudApplication.convertString(R.string.min)).toString();
	}
}
