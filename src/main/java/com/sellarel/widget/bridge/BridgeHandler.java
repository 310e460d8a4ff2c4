package com.sellarel.widget.bridge;

/**
 * Handles one named call that a page makes through the JS bridge.
 */
public interface BridgeHandler {

	/**
	 * @param data     what the page sent
	 * @param function answers the page
	 */
	void handler(String data, CallBackFunction function);
}
