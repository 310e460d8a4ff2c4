package com.sellarel.media.inf;

/**
 * The player of a ServiceManager is ready to take a list.
 */
public interface IOnServiceConnectComplete {
	void OnServiceConnectComplete();
}
