/*
 * Base class for time-axis measurement charts. It keeps a renderer for the visible x range and a
 * cache of records keyed by x (time) value. Subclasses create the controller in initController,
 * which the constructor calls, and they build the view in getView. setInterval resizes the visible
 * window to a trend span. convertChoosedEvent filters the cached records inside that window and
 * passes them to the listener. release unregisters the controller and empties the cache.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.util.Log;

import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.util.ChartTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class CloudChart<T extends BaseMeasureData> {

	protected XYMultipleSeriesRenderer renderer;

	protected static final long PADDING_TIME = 5 * 60 * 1000L;
	// 代表一天的时间间隔
	protected static final long INTERVAL_FOR_DAY = 86400 * 1000;
	/**
	 * Records are found by exact double key, so callers must use the same x value that was stored;
	 * a HashMap gives no order when iterated.
	 */
	public Map<Double, T> allData = new HashMap<Double, T>();
	public IConvertDataListener iConvertDataListener;
	protected Context mContext;

	protected AbstractUsePagingTaskCacheController<T, ?, ?> controller;

	/**
	 * initController runs inside this constructor, before any subclass field initializers, so it
	 * must not rely on subclass fields being set yet.
	 */
	public CloudChart(Context mContext) {
		this.mContext = mContext;
		initController();
	}

	public abstract void removePoint(double x);

	public abstract GraphicalView getView(int mode, long date);

	/**
	 * mContext is nulled here, so getDimension must not be called after release.
	 */
	public void release() {
		if (controller != null) {
			ControllerRootImpl.getInstance().removeController(controller);
			controller = null;
		}
		mContext = null;
		if (allData != null) {
			allData.clear();
		}
	}

	/**
	 * 初始化控制器
	 */
	protected abstract void initController();

	/**
	 * Returns zero here, so windows have no extra margin unless a subclass overrides this.
	 */
	protected long getPaddingTime(ChartTool.TrendType type) {
		return 0l;
	}

	public void setiSelectedPointListener(IConvertDataListener iConvertDataListener) {
		this.iConvertDataListener = iConvertDataListener;
	}

	protected float getDimension(int id) {
		return mContext.getResources().getDimension(id);
	}

	/**
	 * Keeps the current window's centre, sets the tick cycle for the trend type, and widens the
	 * window to the type's span; a type not handled by the switch keeps the one-day span and the
	 * renderer's current cycle.
	 */
	public void setInterval(ChartTool.TrendType type) {
		long interval = 24 * 60 * 60 * 1000l;
		double timeCenter = (renderer.getXAxisMin() + renderer.getXAxisMax()) / 2;
		switch (type) {
		case Day:
			renderer.setCycleMode(4 * 60 * 60 * 1000d);
			interval = 24 * 60 * 60 * 1000l;
			break;
		case Week:
			renderer.setCycleMode(24 * 60 * 60 * 1000d);
			interval = 7 * 24 * 60 * 60 * 1000l;
			break;
		case Week_two:
			renderer.setCycleMode(2 * 24 * 60 * 60 * 1000d);
			interval = 14 * 24 * 60 * 60 * 1000l;
			break;
		case Month:
			renderer.setCycleMode(5 * 24 * 60 * 60 * 1000d);
			interval = 30 * 24 * 60 * 60 * 1000l;
			break;
		}

		// Example: for Week with centre C, the window is C-3.5d to C+3.5d. If C+3.5d would pass
		// the present bound L, the window is pinned instead to L-7d to L, plus padding on both
		// sides.
		if (timeCenter + interval / 2 <= ChartTool.getTheLastTimemillisForPresent()) {
			renderer.setXAxisMin(timeCenter - interval / 2 - getPaddingTime(type));
			renderer.setXAxisMax(timeCenter + interval / 2 + getPaddingTime(type));
		} else {
			renderer.setXAxisMax(ChartTool.getTheLastTimemillisForPresent() + getPaddingTime(type));
			renderer.setXAxisMin(ChartTool.getTheLastTimemillisForPresent() - interval - getPaddingTime(type));
		}
		Log.d("seriesRange", ">>>renderer min:" + TimeUtils.getTime((long) renderer.getXAxisMin()) + ",max:" + TimeUtils.getTime((long) renderer.getXAxisMax()));
		// Panning is unbounded to the left and stops at the present bound plus padding on the
		// right.
		renderer.setPanLimits(new double[] { Long.MIN_VALUE, ChartTool.getTheLastTimemillisForPresent() + getPaddingTime(type), 0, 0 });
	}

	/**
	 * dataList asks for isIncludeNormal=false, so it holds only non-healthy records, and
	 * exceptionList holds every record in range; the listener receives them in the order (all
	 * records, non-healthy records).
	 */
	public void convertChoosedEvent() {
		List<BaseMeasureData> dataList = getSpecialRangeList(renderer.getXAxisMin(), renderer.getXAxisMax(), false);
		List<BaseMeasureData> exceptionList = getSpecialRangeList(renderer.getXAxisMin(), renderer.getXAxisMax(), true);
		if (iConvertDataListener != null)
			iConvertDataListener.ConvertExceptionList(exceptionList, dataList);
	}

	protected void uploadDataIfNecessary() {
		convertChoosedEvent();
	}

	/**
	 * Both bounds are exclusive, so a record exactly at startTime or endTime is left out; result
	 * order follows HashMap iteration.
	 */
	public List<BaseMeasureData> getSpecialRangeList(final double startTime, final double endTime, boolean isIncludeNormal) {
		List<BaseMeasureData> res = new ArrayList<BaseMeasureData>();
		for (Entry<Double, T> item : allData.entrySet()) {
			double key = item.getKey();
			if (key > startTime && key < endTime) {
				BaseMeasureData measureData = item.getValue();
				if (isIncludeNormal) {
					res.add(measureData);
				} else {
					// 是否是异常点
					if (measureData.isHealthState()) {
					} else {
						res.add(measureData);
					}
				}
			}
		}
		return res;
	}

	/**
	 * The casts truncate the renderer's double bounds to whole milliseconds.
	 */
	public long getXMin() {
		return (long) renderer.getXAxisMin();
	}

	public long getXMax() {
		return (long) renderer.getXAxisMax();
	}

	/** Removes the point at xKey from the series; a series without it is left as it is. */
	protected static void removeKey(XYSeries series, double xKey) {
		int index = series.getIndexForKey(xKey);
		if (index >= 0) {
			series.remove(index);
		}
	}

	// 从特定时间段的缓存中，找最新的一个点。
	protected T getLastDataFromSpecifiedRange(double minValue, double maxValue) {
		// maxDuration starts at minValue, so when no key lies in the closed range the final lookup
		// finds nothing and null is returned. Example: keys 10, 20 and 30 with range [15, 35]
		// leave maxDuration at 30.
		double maxDuration = minValue;// 区间内最大的时间值
		T latestEntity = null;

		if (allData == null || allData.size() == 0)
			return null;

		Set<Entry<Double, T>> entrySetBackup = allData.entrySet();
		Entry<Double, T> item;
		Iterator<Entry<Double, T>> entrySetBackupIterator = entrySetBackup.iterator();

		while (entrySetBackupIterator.hasNext()) {
			item = entrySetBackupIterator.next();
			if (item.getKey() >= minValue && item.getKey() <= maxValue) {
				if (item.getKey() >= maxDuration) {
					maxDuration = item.getKey();
				}
			}
		}

		// The result is fetched with a second map lookup on the chosen key, not taken from the
		// loop.
		latestEntity = allData.get(maxDuration);

		return latestEntity;
	}

}
