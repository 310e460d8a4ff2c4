/*
 * Holds a single public, mutable nextPage counter and nothing else.
 */
package com.sellarel.cloud.measure.urinalysis.cache;

public class UlsAnimBean {

	public int nextPage;

}
