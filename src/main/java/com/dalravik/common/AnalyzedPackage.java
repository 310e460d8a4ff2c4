/*
 * Mutable holder for one analyzed result; its text fields start empty, not null.
 */
package com.dalravik.common;

public class AnalyzedPackage {
	public int type;
	public String info;
	public short function;
	public String result;
	public short status;
	
	public AnalyzedPackage(){
		this.info = "";
		this.result = "";
	}
}
