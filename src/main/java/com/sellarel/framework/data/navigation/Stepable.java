/*
 * Ordered value that can move one smallest step either way, used by Paging to exclude the bound it
 * already holds.
 */
package com.sellarel.framework.data.navigation;

/**
 * 可按最小步长前后移动的有序值，用作分页边界。
 */
public interface Stepable<T> extends Comparable<T> {

	/**
	 * Next value after this one; Paging uses it to start just above max.
	 */
	T stepUp();

	/**
	 * Value just below this one; Paging uses it to end just below min.
	 */
	T stepDown();
}
