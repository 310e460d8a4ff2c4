/*
 * Holds the start and end indices of a framed command; both default to zero.
 */
package com.dalravik.common;

public class CmdInfo {
	
	public int start;
	public int end;
	
	public CmdInfo(){
		this.start = 0;
		this.end = 0;
	}
}
