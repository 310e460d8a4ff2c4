/*
 * Wraps a java.sql.Date as a paging key that steps by one millisecond. When a Paging bound is
 * absent, the bounds fall back to the epoch and to Long.MAX_VALUE milliseconds.
 */
package com.sellarel.framework.data.navigation;

import java.sql.Date;

public class DateStepable implements Stepable<DateStepable> {
	private Date date;

	public DateStepable() {
	}

	public DateStepable(Date date) {
		this.date = date;
	}

	@Override
	public DateStepable stepUp() {
		// The date must be set first, since the default constructor leaves it null.
		return new DateStepable(new Date(date.getTime() + 1));
	}

	@Override
	public DateStepable stepDown() {
		return new DateStepable(new Date(date.getTime() - 1));
	}

	@Override
	public int compareTo(DateStepable that) {
		// A null argument counts as smaller, so any instance compares above null.
		return that == null ? 1 : this.date.compareTo(that.date);
	}

	public Date getDate() {
		return date;
	}

	public static Date getMaxValue() {
		return new Date(Long.MAX_VALUE);
	}

	public static Date getMaxValue(Paging<DateStepable> paging) {
		if (paging != null && paging.getMax() != null) {
			return paging.getMax().getDate();
		}

		return getMaxValue();
	}

	public static Date getMinValue() {
		return new Date(0);
	}

	public static Date getMinValue(Paging<DateStepable> paging) {
		if (paging != null && paging.getMin() != null) {
			return paging.getMin().getDate();
		}

		return getMinValue();
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
