/*
 * Contract for a file sink: a creation check, string writes, close, and a counter kept by the
 * caller.
 */
package com.dalravik.savedata;

public interface SaveFileInterface {
	
	public boolean isFileCreated();
	public void write(String str);
	public void close();
	public int getWritedNumbers();
	public void setWritedNumbers(int writedNumbers);

}
