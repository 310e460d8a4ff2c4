package com.sellarel.media.broad;

import com.sellarel.media.service.ServiceManager;

/**
 * The player in use and the screen's listeners; ServiceManager reports to these listeners only
 * while it is the one held here.
 */
public class Controller {

	public static ServiceManager service;
	public static onCompletedListener onCompletedListener;
	public static onErrorListener errorListener;
	public static onPreparedListener onPreparedListener;
}
