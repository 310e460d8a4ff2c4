package com.sellarel.cloud.measure.weight.chart;

/**
 * One arc of a {@link FitChart}: a value and its colour.
 */
public class FitChartValue {

	private final float value;

	private final int color;

	public FitChartValue(float value, int color) {
		this.value = value;
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
}
