/*
 * Plain data holder whose public fields are filled and read by callers; it has no behavior of its
 * own.
 */
package com.sellarel.mcloud.data.bean.java;

/**
 * 统计与分享页使用的测量报告概要。时间戳单位为秒。
 */
public class ReportEntity {

	public int totalCounts;
	public int abnormalCounts;
	public int monthTotalCounts;
	public int monthAbnormalCounts;
	public int recentDay;
	public int period;
	public String curYearMonth;
	public String startShareYYYYMMDD;
	public String measureUID;
	public String activityValue;
	public long shareDate;
	public long startDate;
}
