/*
 * Turns a day count into seconds: the seconds elapsed today plus (offset − 1) whole days. For
 * example, at 08:00 with offset 7 this gives 28800 + 518400 = 547200.
 */
package com.sellarel.cloud.datacenter.statistics;

import java.util.Calendar;

public class StatisticUtil {
    public static long getOffsetSeconds(int offset) {
        long offsetSeconds;
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int totalSeconds = hour * 60 * 60 + minute * 60 + second;
        offsetSeconds = totalSeconds + (offset - 1) * 24 * 60 * 60;

        return offsetSeconds;
    }
}
