package com.sellarel.mcloud.chart;

/**
 * The shape drawn at each point of a series: a dot, a circle, or the renderer's custom image.
 */
public enum PointStyle {
	POINT, CIRCLE, IMAGE
}
