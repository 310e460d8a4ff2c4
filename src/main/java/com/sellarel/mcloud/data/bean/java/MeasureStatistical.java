/*
 * Plain holder for one month of measurement statistics: the month, its start and end, and the
 * counts of all and of abnormal measurements. Every field, counts included, is kept as a String,
 * so callers convert before doing arithmetic. Each getter returns null until its setter has run.
 */
package com.sellarel.mcloud.data.bean.java;

/**
 * 按月分组的测量统计：月份、该月起止时间、测量次数与异常次数。
 */
public class MeasureStatistical {

	private String measureMonth;
	private String measureMonthStart;
	private String measureMonthEnd;
	private String measureSumTimes;
	private String measureExceptionTimes;

	public String getMeasureMonth() {
		return measureMonth;
	}

	public void setMeasureMonth(String measureMonth) {
		this.measureMonth = measureMonth;
	}

	public String getMeasureMonthStart() {
		return measureMonthStart;
	}

	public void setMeasureMonthStart(String measureMonthStart) {
		this.measureMonthStart = measureMonthStart;
	}

	public String getMeasureMonthEnd() {
		return measureMonthEnd;
	}

	public void setMeasureMonthEnd(String measureMonthEnd) {
		this.measureMonthEnd = measureMonthEnd;
	}

	public String getMeasureSumTimes() {
		return measureSumTimes;
	}

	public void setMeasureSumTimes(String measureSumTimes) {
		this.measureSumTimes = measureSumTimes;
	}

	public String getMeasureExceptionTimes() {
		return measureExceptionTimes;
	}

	public void setMeasureExceptionTimes(String measureExceptionTimes) {
		this.measureExceptionTimes = measureExceptionTimes;
	}
}
