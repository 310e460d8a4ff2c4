package com.sellarel.mcloud.tools;

/**
 * Tells from the distance between two fingers whether a pinch asks for a longer or a shorter
 * range: a change by a fifth of the view's width counts, less does not.
 */
public class ZoomSelector {

	public enum Operate {
		/** The fingers came together: show a longer range. */
		ZoomIn,
		/** The fingers moved apart: show a shorter range. */
		ZoomOut
	}

	private final int mStep;

	private final double mStartDist;

	public ZoomSelector(int width, double startDist) {
		mStep = width / 5;
		mStartDist = startDist;
	}

	/** The operation the fingers at distance dist ask for, or null for none yet. */
	public Operate getState(double dist) {
		if (dist - mStartDist >= mStep) {
			return Operate.ZoomOut;
		}
		if (mStartDist - dist >= mStep) {
			return Operate.ZoomIn;
		}
		return null;
	}
}
