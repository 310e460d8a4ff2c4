package com.sellarel.mcloud.background.abHelper;

/**
 * One answer of a device: the command it answers, its status and its payload.
 */
public class Reply {
	public int command;
	public int status;
	public byte[] detail;
}
