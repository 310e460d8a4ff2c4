/*
 * Holds one command code with its byte parameters and an overlap flag; the two-argument
 * constructor sets overlap to false.
 */
package com.sellarel.mcloud.background.abHelper;

public class Request {
	public int command;
	public byte[] params;
	public boolean overlap;

	public Request(int command, byte[] params, boolean overlap) {
		this.command = command;
		this.params = params;
		this.overlap = overlap;
	}

	public Request(int command, byte[] params) {
		this.command = command;
		this.params = params;
		this.overlap = false;
	}
}
