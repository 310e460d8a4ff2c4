package com.sellarel.mcloud.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.renderer.SimpleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * Draws each point as a bar up from the x axis, of the renderer's custom width or else its slot
 * less the bar spacing.
 */
public class BarChart extends XYChart {

	/** DEFAULT sets the series side by side at each x; STACKED draws them over one another. */
	public enum Type {
		DEFAULT, STACKED
	}

	private final Type mType;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		mType = type;
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, int startIndex) {
		float width = mRenderer.getCustomWith() > 0 ? mRenderer.getCustomWith() : (float) (mXPixelsPerUnit * (1 - mRenderer.getBarSpacing()));
		int count = mType == Type.STACKED ? 1 : mDataset.getSeriesCount();
		paint.setColor(renderer.getColor());
		paint.setStyle(Style.FILL);
		for (int i = 0; i + 1 < points.size(); i += 2) {
			float left = points.get(i) - width / 2 + (mType == Type.STACKED ? 0 : width / count * seriesIndex);
			canvas.drawRect(left, points.get(i + 1), left + width / count, yAxisValue, paint);
		}
	}
}
