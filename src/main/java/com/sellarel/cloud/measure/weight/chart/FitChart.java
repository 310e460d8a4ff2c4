/*
 * Custom view that draws a ring: a full light grey circle, then each value's arc laid end to end
 * clockwise from the top, each sized by its share of the minValue to maxValue range. setValues
 * copies the list and redraws, but the min and max setters don't redraw, so call them before
 * setValues.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A ring filled clockwise from the top by its values, one arc each in its colour, over a grey
 * track that stands for the range from the minimum to the maximum value.
 */
public class FitChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float minValue;

	private float maxValue = 100;

	private List<FitChartValue> values = new ArrayList<FitChartValue>();

	public FitChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setValues(Collection<FitChartValue> values) {
		this.values = new ArrayList<FitChartValue>(values);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side. The oval is inset by that stroke, then
		// squared so the ring stays round in a non-square view.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		float size = Math.min(oval.width(), oval.height());
		oval.inset((oval.width() - size) / 2, (oval.height() - size) / 2);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.rgb(230, 230, 230));
		canvas.drawArc(oval, 0, 360, false, paint);
		float start = 270;
		for (FitChartValue value : values) {
			// The sweep is capped at the full range: with min 0 and max 100, a value of 25 sweeps
			// 90 degrees and a value of 150 sweeps 360.
			float sweep = Math.min(value.getValue() - minValue, maxValue - minValue) / (maxValue - minValue) * 360;
			paint.setColor(value.getColor());
			canvas.drawArc(oval, start, sweep, false, paint);
			start += sweep;
		}
	}
}
