/*
 * Shared decoder constants: a version label, long and short pulse lengths, a threshold ratio and
 * two smoothing window widths.
 */
package com.sellarel.mcloud.acl.decode.audio;

public class Parameter {

	public static final String version = "VA2";

	public static final int PULSE_LONG = 80;
	public static final int PULSE_SHORT = 24;

	public static final float thresholdRatio = 0.8f;

	public static final int firstSmoothWindowWidth = 7;
	public static final int secondSmoothWindowWidth = 5;
}
