package com.sellarel;

/**
 * Units and the device protocol versions shown on the measuring screens.
 */
public class Constants {

	public static final String UNIT_ch_KG = "公斤";
	public static final String UNIT_ch_CM = "厘米";

	public static final String V_BLOODOXYGEN = "V1.0";
	public static final String V_BLOODSUGAR = "V1.0";
	public static final String V_URINALYSIS = "V1.0";
	public static final String V_BLOODFETAL = "V1.0";
}
