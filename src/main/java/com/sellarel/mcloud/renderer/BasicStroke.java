package com.sellarel.mcloud.renderer;

import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;

/**
 * How a series line is stroked: cap, join, miter and an optional dash pattern.
 */
public class BasicStroke {

	/** A plain line with round ends and corners. */
	public static final BasicStroke SOLID = new BasicStroke(Cap.ROUND, Join.ROUND, 4, null, 0);

	private final Cap mCap;

	private final Join mJoin;

	private final float mMiter;

	private final float[] mIntervals;

	private final float mPhase;

	public BasicStroke(Cap cap, Join join, float miter, float[] intervals, float phase) {
		mCap = cap;
		mJoin = join;
		mMiter = miter;
		mIntervals = intervals;
		mPhase = phase;
	}

	public Cap getCap() {
		return mCap;
	}

	public Join getJoin() {
		return mJoin;
	}

	public float getMiter() {
		return mMiter;
	}

	public float[] getIntervals() {
		return mIntervals;
	}

	public float getPhase() {
		return mPhase;
	}
}
