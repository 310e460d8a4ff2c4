package com.sellarel.mcloud.model;

import java.util.Date;

/**
 * A series whose x values are times in milliseconds.
 */
public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
