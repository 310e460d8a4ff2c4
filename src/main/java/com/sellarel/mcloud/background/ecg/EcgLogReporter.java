package com.sellarel.mcloud.background.ecg;

import android.util.Log;

/**
 * Log of the measuring service and the Holter monitor, one tag per stage.
 */
public class EcgLogReporter {
	private static final EcgLogReporter mInstance = new EcgLogReporter();

	public static EcgLogReporter getInstance() {
		return mInstance;
	}

	public void logConnect(String msg) {
		Log.i("EcgConnect", msg);
	}

	public void logMonitor(String msg) {
		Log.i("EcgMonitor", msg);
	}

	public void logReport(String msg) {
		Log.i("EcgReport", msg);
	}
}
