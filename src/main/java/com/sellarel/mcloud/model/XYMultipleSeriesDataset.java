package com.sellarel.mcloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart, in drawing order; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset {

	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public synchronized int getSeriesCount() {
		return mSeries.size();
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
