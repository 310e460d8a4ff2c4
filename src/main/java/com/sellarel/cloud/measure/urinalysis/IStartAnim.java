/*
 * Contract for guide pages that restart their frame animation.
 */
package com.sellarel.cloud.measure.urinalysis;

public interface IStartAnim {
	public void startAnim(boolean isSlid);
}
