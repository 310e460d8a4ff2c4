package com.sellarel.mcloud.background.test;

import com.sellarel.cloud.measure.electrocardiogram.test.LogFile;

/**
 * Times (ms) of the last classic Bluetooth connection to the device at address to; save() appends
 * them to the service log.
 */
public class Performance {
	public static String to;
	public static long tsConnectStart, tsConnectSucceed, tsConnectedFailed, tsQueryFailed;
	private static LogFile mLogger = new LogFile();

	public static void save() {
		mLogger.openFile(LogFile.SERVICE_FILE_PATH);
		mLogger.writeFile(to + ": connect " + tsConnectStart + ", connected " + tsConnectSucceed
				+ ", failed " + tsConnectedFailed + ", query failed " + tsQueryFailed);
	}
}
