package com.sellarel.mcloud.background.bt;

/**
 * How classic Bluetooth connections are made. Bluetooth2Helper may change the socket modes for one
 * device kind; initRules puts the defaults back before the next search.
 */
public class BluetoothConfig {
	/** Socket kinds tried in this order; with none set the secure socket by UUID is used. */
	public static boolean mbUnsafeMode, mbUseFixedUnsecureChannel, mbUseFixedSecureChannel;

	/** After a link closes the adapter needs this long before the next one is opened. */
	private static final int CONNECT_DELAY = 1000;
	private static long mDisconnectedTS;

	public static void initRules(Object rules) {
		mbUnsafeMode = false;
		mbUseFixedUnsecureChannel = false;
		mbUseFixedSecureChannel = false;
	}

	/** What is left of CONNECT_DELAY since the last disconnection, in ms. */
	public static int getConnectDelay() {
		return (int) Math.max(0, CONNECT_DELAY - (System.currentTimeMillis() - mDisconnectedTS));
	}

	public static void setDisconnected() {
		mDisconnectedTS = System.currentTimeMillis();
	}

	/** A failed connection is retried without switching the adapter off and on. */
	public static boolean needRestartBluetooth() {
		return false;
	}

	/** The adapter is switched on directly, not through the system's request screen. */
	public static boolean useActivity() {
		return false;
	}

	/** Devices are not paired before connecting; the ID-card reader pairs when it is found. */
	public static boolean autoBind() {
		return false;
	}
}
