package com.sellarel.media.broad;

/**
 * The whole list has been played.
 */
public interface onCompletedListener {
	void onComplete();
}
