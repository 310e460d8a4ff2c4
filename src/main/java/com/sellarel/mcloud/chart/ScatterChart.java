/*
 * Takes each x,y pair from the flat points list and draws there either the series' image, centred,
 * or a circle that may be gradient-filled.
 */
package com.sellarel.mcloud.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;

import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.SimpleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * Draws series as points: dots, circles or the renderer's image. A selected series (status 2)
 * draws its points at its select size.
 */
public class ScatterChart extends XYChart {

	ScatterChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, int startIndex) {
		XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer;
		XYSeries series = mDataset.getSeriesAt(seriesIndex);
		// One radius covers all points of the series. A selected series uses its own select size;
		// otherwise the renderer's point size is used, which is shared by all series.
		float size = series.getStatus() == 2 ? series.getSelectSize() : mRenderer.getPointSize();
		Bitmap image = seriesRenderer.getPointStyle() == PointStyle.IMAGE ? seriesRenderer.getCustomImage() : null;
		paint.setColor(renderer.getColor());
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		// POINT is filled even when fill is off, so dots show as solid discs; circles are outlined
		// unless fill is on.
		paint.setStyle(seriesRenderer.isFillPoints() || seriesRenderer.getPointStyle() == PointStyle.POINT ? Style.FILL : Style.STROKE);
		// Pairs are read two at a time, so a trailing odd value is ignored.
		for (int i = 0; i + 1 < points.size(); i += 2) {
			float x = points.get(i);
			float y = points.get(i + 1);
			if (image != null) {
				// Subtracting half the width and height centres the bitmap on the point.
				canvas.drawBitmap(image, x - image.getWidth() / 2f, y - image.getHeight() / 2f, paint);
			} else {
				if (seriesRenderer.isGradientEnabled()) {
					// The gradient is white at the point and reaches the series colour at the
					// radius; CLAMP keeps that colour at the edge.
					paint.setShader(new RadialGradient(x, y, size, Color.WHITE, renderer.getColor(), TileMode.CLAMP));
				}
				canvas.drawCircle(x, y, size, paint);
				// The shader is cleared after each circle, so the shared paint does not carry it
				// into later drawing.
				paint.setShader(null);
			}
		}
	}
}
