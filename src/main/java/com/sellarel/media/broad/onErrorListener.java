package com.sellarel.media.broad;

/**
 * A clip could not be played.
 */
public interface onErrorListener {
	void onError();
}
