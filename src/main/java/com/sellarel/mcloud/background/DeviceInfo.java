/*
 * Plain holder pairing a device's type and measurement state with its address and filter strings.
 */
package com.sellarel.mcloud.background;

public class DeviceInfo {
	public DeviceType mDeviceType;
	public MMeasureService.State mDeviceState;
	public String mDeviceAddr;
	public String mDeviceFilter;
}
