package com.sellarel.mcloud.chart;

import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A line chart over time in milliseconds, with x labels at round local times written in a date
 * format.
 */
public class TimeChart extends LineChart {

	private static final long MINUTE = 60 * 1000L;

	/** Label steps to choose from, in minutes; longer spans step by whole days. */
	private static final long[] STEPS = { 1, 2, 5, 10, 15, 30, 60, 120, 180, 360, 720, 1440 };

	private final String mDateFormat;

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat, String[] types) {
		super(dataset, renderer, types);
		mDateFormat = dateFormat;
	}

	@Override
	protected String getXLabelText(double value) {
		return new SimpleDateFormat(mDateFormat).format(new Date(Math.round(value)));
	}

	/** The shortest step that gives at most maxLabels + 1 labels. */
	@Override
	protected List<Double> getXLabels(double start, double end, int maxLabels) {
		List<Double> labels = new ArrayList<Double>();
		if (maxLabels <= 0 || end <= start) {
			return labels;
		}
		double span = end - start;
		long step = (long) Math.ceil(span / (maxLabels + 1) / (1440 * MINUTE)) * 1440 * MINUTE;
		for (int i = STEPS.length - 1; i >= 0 && span / (STEPS[i] * MINUTE) <= maxLabels + 1; i--) {
			step = STEPS[i] * MINUTE;
		}
		long offset = TimeZone.getDefault().getOffset((long) start);
		for (long time = (long) Math.ceil((start + offset) / step) * step - offset; time <= end; time += step) {
			labels.add((double) time);
		}
		return labels;
	}
}
