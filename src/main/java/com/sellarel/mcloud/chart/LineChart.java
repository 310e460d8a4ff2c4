package com.sellarel.mcloud.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.renderer.SimpleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * Draws series as lines, or each series in its own type: "Line", "Cubic" (smoothed), "Scatter"
 * (points only) or "InContinue" (a line broken where a step is over twice the smallest one).
 * Points other than plain dots are drawn on the lines.
 */
public class LineChart extends XYChart {

	/** The type of each series; null draws lines. */
	private String[] mTypes;

	LineChart() {
	}

	public LineChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		super(dataset, renderer);
		mTypes = types;
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, int startIndex) {
		String type = mTypes == null || seriesIndex >= mTypes.length ? "Line" : mTypes[seriesIndex];
		if ("Scatter".equals(type)) {
			getPointsChart().drawSeries(canvas, paint, points, renderer, yAxisValue, seriesIndex, startIndex);
			return;
		}
		float minStep = Float.MAX_VALUE;
		for (int i = 2; i < points.size(); i += 2) {
			float step = points.get(i) - points.get(i - 2);
			if (step > 0) {
				minStep = Math.min(minStep, step);
			}
		}
		path.reset();
		path.moveTo(points.get(0), points.get(1));
		for (int i = 2; i + 1 < points.size(); i += 2) {
			float lastX = points.get(i - 2);
			float x = points.get(i);
			float y = points.get(i + 1);
			if ("InContinue".equals(type) && x - lastX > 2 * minStep) {
				path.moveTo(x, y);
			} else if ("Cubic".equals(type)) {
				path.cubicTo((lastX + x) / 2, points.get(i - 1), (lastX + x) / 2, y, x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setColor(renderer.getColor());
		paint.setStrokeWidth(((XYSeriesRenderer) renderer).getLineWidth());
		paint.setStyle(Style.STROKE);
		canvas.drawPath(path, paint);
		paint.setStyle(Style.FILL);
	}

	@Override
	public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		return ((XYSeriesRenderer) renderer).getPointStyle() != PointStyle.POINT;
	}
}
