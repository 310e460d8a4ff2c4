package com.sellarel.mcloud;

/**
 * Told when a drag starts panning a chart, and when the finger lifts.
 */
public interface IDetectedSlideListener {

	/** The way the finger moves. */
	enum Orientation {
		LEFT, RIGHT
	}

	void startSlide(Orientation orientation);

	void finish();
}
