/*
 * Holds two fixed version constants: a number and a release name.
 */
package com.sellarel.framework;

public final class CloudCore {

	public static final int version_code = 1;
	public static final String version_name = "rice";

}
