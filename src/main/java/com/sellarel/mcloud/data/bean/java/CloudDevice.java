/*
 * Holds a device's communication way and tag, and maps the tag to a numeric device code.
 */
package com.sellarel.mcloud.data.bean.java;

/**
 * 测量设备：通讯方式与设备标签（"mCloud-P"等）。
 */
public class CloudDevice {

	private String deviceCommWay;
	private String deviceTag;

	public void setDeviceCommWay(String deviceCommWay) {
		this.deviceCommWay = deviceCommWay;
	}

	public String getDeviceTag() {
		return deviceTag;
	}

	public void setDeviceTag(String deviceTag) {
		this.deviceTag = deviceTag;
	}

	/**
	 * 设备标签对应的设备编号（与测量服务BFactory的编号一致），未知标签为0。
	 */
	public int getDeviceTagIntValue() {
		if (deviceTag == null) {
			return 0;
		}
		// Exact, case-sensitive match: mCloud_ECG and mCloud_UR use an underscore, so mCloud-ECG
		// maps to 0. No tag maps to 8.
		switch (deviceTag) {
			case "mCloud-P":
				return 1;
			case "mCloud-O":
				return 2;
			case "mCloud-ET":
				return 3;
			case "mCloud-S":
				return 4;
			case "mCloud-FH":
				return 5;
			case "mCloud_ECG":
				return 6;
			case "mCloud_UR":
				return 7;
			case "mCloud-W":
				return 9;
			default:
				return 0;
		}
	}
}
