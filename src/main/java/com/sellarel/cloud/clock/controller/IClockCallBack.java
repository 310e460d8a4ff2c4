/*
 * Receives the next-reminder text after a switched-on clock is saved.
 */
package com.sellarel.cloud.clock.controller;

public interface IClockCallBack {
	
	public void currentInfo(String desc);
	
}
