/*
 * Device link contract: open takes a DeviceType and MAC string, open and close return int results,
 * and the getters expose byte streams.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.DeviceType;

import java.io.InputStream;
import java.io.OutputStream;

public interface IChannel {
	public int open(DeviceType deviceType, String strMAC);
	
	public int close();
	
	public InputStream getInputStream();
	
	public OutputStream getOutputStream();
}
