/*
 * Deprecated contract for a monthly indicator and for total and exception counts in a given year
 * and month.
 */
package com.sellarel.cloud.base.controller.module.inf.measure;

/**
 * 本接口已过时，请不要使用。
 */
@Deprecated
public interface IMonthlyStatInterface {
	public int getMonthlyIndicator();

	public int getMonthlyAllCounts(Integer year, Integer month);

	public int getMonthlyExceptionCounts(Integer year, Integer month);

}
