package com.sellarel.mcloud.background.idcard;

/**
 * What an ID card holds: number, name, address, sex ("Male" or "Female") and the portrait, if one
 * was decoded.
 */
public class IDInfo {
	public String id;
	public String name;
	public String addr;
	public String sex;
	public String headPortrait;
}
