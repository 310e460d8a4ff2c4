package com.sellarel.mcloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled series of (x, y) points, kept sorted by x so that lookups and drawing walk it in order.
 */
public class XYSeries {

	private String mTitle;

	private final List<Double> mX = new ArrayList<Double>();

	private final List<Double> mY = new ArrayList<Double>();

	/** 1 draws the points only, 2 draws the single selected point, anything else the line. */
	private int mStatus;

	private int mSelectColor;

	private float mSelectSize;

	/** When set, points outside the renderer's label range are left out and break the line. */
	private boolean mSpecifyValid;

	public XYSeries(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Adds a point after any point with the same x. */
	public synchronized void add(double x, double y) {
		int index = getIndexForKey(x);
		index = index < 0 ? -index - 1 : index;
		while (index < mX.size() && mX.get(index) == x) {
			index++;
		}
		mX.add(index, x);
		mY.add(index, y);
	}

	public synchronized void remove(int index) {
		mX.remove(index);
		mY.remove(index);
	}

	public synchronized void clear() {
		mX.clear();
		mY.clear();
	}

	/** The index of a point with this x, else -(insertion point) - 1. */
	public synchronized int getIndexForKey(double x) {
		int low = 0, high = mX.size() - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			double value = mX.get(mid);
			if (value < x) {
				low = mid + 1;
			} else if (value > x) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -low - 1;
	}

	public synchronized int getItemCount() {
		return mX.size();
	}

	public synchronized double getX(int index) {
		return mX.get(index);
	}

	public synchronized double getY(int index) {
		return mY.get(index);
	}

	/** Double.MAX_VALUE while the series is empty. */
	public synchronized double getMinX() {
		return mX.isEmpty() ? Double.MAX_VALUE : mX.get(0);
	}

	/** -Double.MAX_VALUE while the series is empty. */
	public synchronized double getMaxX() {
		return mX.isEmpty() ? -Double.MAX_VALUE : mX.get(mX.size() - 1);
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getSelectColor() {
		return mSelectColor;
	}

	public void setSelectColor(int selectColor) {
		mSelectColor = selectColor;
	}

	public float getSelectSize() {
		return mSelectSize;
	}

	public void setSelectSize(float selectSize) {
		mSelectSize = selectSize;
	}

	public boolean isSpecifyValid() {
		return mSpecifyValid;
	}

	public void setSpecifyValid(boolean specifyValid) {
		mSpecifyValid = specifyValid;
	}
}
