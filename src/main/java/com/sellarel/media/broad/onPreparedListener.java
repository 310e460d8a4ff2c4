package com.sellarel.media.broad;

/**
 * A clip is loaded and starts playing.
 */
public interface onPreparedListener {
	void onPrepared();
}
