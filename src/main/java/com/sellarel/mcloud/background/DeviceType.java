/*
 * Device kinds passed to IChannel.open. Reordering the values changes their ordinal numbers.
 */
package com.sellarel.mcloud.background;

public enum DeviceType {
	BLOOD_PRESSURE, BLOOD_OXYGEN, TEMPERATURE, BLOOD_SUGURE, FETAL_HEART, HOLTER, URINE_ANALYSIS, BASE_TEMPERATURE, BODAY_FAT, ID_CARD, WELFARE_CARD, WELFARE_CARD2, OXYGEN_RING, BDE, SEARCH, HOLTER2
}
