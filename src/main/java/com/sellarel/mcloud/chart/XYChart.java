package com.sellarel.mcloud.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.sellarel.mcloud.model.SeriesSelection;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.DefaultRenderer;
import com.sellarel.mcloud.renderer.SimpleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer.Orientation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws a dataset on x/y axes as its renderer says: margins, background, y labels with the
 * horizontal grid, x labels with the vertical grid, axes, then each series in its own way. It
 * keeps the scale of the last drawing, so that a tap finds its point and a drag pans the x range.
 */
public abstract class XYChart {

	protected XYMultipleSeriesDataset mDataset;

	protected XYMultipleSeriesRenderer mRenderer;

	/** Scratch path for grid lines and series. */
	protected Path path = new Path();

	/** The dash of dashed grid lines. */
	protected PathEffect effect = new DashPathEffect(new float[] { 8, 6 }, 0);

	private ScatterChart mPointsChart;

	/** Pixels per x unit in the last drawing. */
	double mXPixelsPerUnit;

	/** Screen x, screen y and x value of each point drawn inside the plot. */
	private final List<double[]> mClickable = new ArrayList<double[]>();

	protected XYChart() {
	}

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		// the view hands the same paint to each drawing: the last series' line width would thicken the grid
		paint.setStrokeWidth(1);
		paint.setTextSize(mRenderer.getLabelsTextSize());
		int[] margins = mRenderer.getMargins();
		boolean labelsInTop = mRenderer.isXLabelInTop() || mRenderer.isXAxisInTop();
		int labelsHeight = Math.round(mRenderer.getLabelsTextSize() * 5 / 3 + mRenderer.getXLabelsPadding());
		String[] titles = new String[mDataset.getSeriesCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mDataset.getSeriesAt(i).getTitle();
		}
		int legendSize = mRenderer.isShowLegend() ? drawLegend(canvas, mRenderer, titles, x, x + width, y, width, height, 0, paint, true) : 0;
		int left = x + margins[1];
		int right = x + width - margins[3];
		int top = y + margins[0] + (labelsInTop ? Math.round(mRenderer.getXTopSpace()) + labelsHeight : 0);
		int bottom = y + height - margins[2] - legendSize - (labelsInTop ? 0 : labelsHeight);
		double minX = mRenderer.getXAxisMin();
		double maxX = mRenderer.getXAxisMax();
		double minY = mRenderer.getYAxisMin();
		double maxY = mRenderer.getYAxisMax();
		mXPixelsPerUnit = (right - left) / (maxX - minX);
		double yPixelsPerUnit = (bottom - top) / (maxY - minY);
		calcRealPos(top, bottom, left, right, new double[] { mXPixelsPerUnit }, new double[] { minX }, new double[] { yPixelsPerUnit }, new double[] { minY });

		paint.setStyle(Style.FILL);
		if (Color.alpha(mRenderer.getMarginsColor()) != 0) {
			paint.setColor(mRenderer.getMarginsColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		if (mRenderer.isApplyBackgroundColor()) {
			paint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		drawYLabels(canvas, paint, left, right, top, bottom, yPixelsPerUnit, minY, maxY);
		Double[] xTextLabels = mRenderer.getXTextLabelLocations();
		List<Double> xLabels = xTextLabels.length > 0 ? new ArrayList<Double>() : getXLabels(minX, maxX, mRenderer.getXLabels());
		drawXLabels(xLabels, xTextLabels, canvas, paint, left, top, bottom, mXPixelsPerUnit, minX, maxX);
		paint.setColor(mRenderer.getAxesColor());
		paint.setStrokeWidth(1);
		if (mRenderer.isShowXAxes()) {
			float axisY = mRenderer.isXAxisInTop() ? top : bottom;
			canvas.drawLine(left, axisY, right, axisY, paint);
		}
		if (mRenderer.isShowYAxes()) {
			float axisX = mRenderer.getYAxisAlign() == Align.RIGHT ? right : left;
			canvas.drawLine(axisX, top, axisX, bottom, paint);
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		mClickable.clear();
		for (int i = 0; i < titles.length && i < mRenderer.getSeriesRendererCount(); i++) {
			XYSeries series = mDataset.getSeriesAt(i);
			List<Float> points = new ArrayList<Float>();
			int start = 0;
			// Points may be added on another thread while the series is drawn.
			synchronized (series) {
				int count = series.getItemCount();
				for (int k = 0; k <= count; k++) {
					// A point outside the label range of a series that specifies validity breaks it.
					boolean valid = k < count && (!series.isSpecifyValid()
							|| series.getY(k) >= mRenderer.getMinLabelY() && series.getY(k) <= mRenderer.getMaxLabelY());
					// Points just outside the x range are kept so that lines run on to the edges.
					boolean near = k < count && (series.getX(k) >= minX || k + 1 < count && series.getX(k + 1) >= minX)
							&& (series.getX(k) <= maxX || k > 0 && series.getX(k - 1) <= maxX);
					if (valid && near) {
						if (points.isEmpty()) {
							start = k;
						}
						float pointX = (float) (left + (series.getX(k) - minX) * mXPixelsPerUnit);
						float pointY = (float) (bottom - (series.getY(k) - minY) * yPixelsPerUnit);
						points.add(pointX);
						points.add(pointY);
						if (pointX >= left && pointX <= right && pointY >= top && pointY <= bottom) {
							mClickable.add(new double[] { pointX, pointY, series.getX(k) });
						}
					} else if (!points.isEmpty()) {
						drawSeries(series, canvas, paint, points, mRenderer.getSeriesRendererAt(i), bottom, i, mRenderer.getOrientation(), start);
						points = new ArrayList<Float>();
					}
				}
			}
		}
		canvas.restore();
		if (mRenderer.isShowLegend()) {
			drawLegend(canvas, mRenderer, titles, left, right, y, width, height, legendSize, paint, false);
		}
	}

	/** Hands over the plot's bounds and scales after they are worked out for a drawing. */
	protected void calcRealPos(int contentTop, int contentBottom, int contentLeft, int contentRight, double[] xPixelsPerUnit, double[] minX,
			double[] yPixelsPerUnit, double[] minY) {
	}

	private void drawYLabels(Canvas canvas, Paint paint, int left, int right, int top, int bottom, double yPixels, double minY, double maxY) {
		List<Double> values = new ArrayList<Double>();
		int count = mRenderer.getYLabels();
		double min = mRenderer.getMinLabelY();
		double step = count > 1 ? (mRenderer.getMaxLabelY() - min) / (count - 1) : 0;
		for (int i = 0; i < count; i++) {
			values.add(min + i * step);
		}
		Map<Double, String> textLabels = mRenderer.getYTextLabels();
		for (Double value : textLabels.keySet()) {
			if (!values.contains(value)) {
				values.add(value);
			}
		}
		paint.setTextAlign(mRenderer.getYLabelsAlign());
		for (double value : values) {
			if (value < minY || value > maxY) {
				continue;
			}
			float pointY = (float) (bottom - (value - minY) * yPixels);
			if (mRenderer.isShowLabels()) {
				String text = textLabels.containsKey(value) ? textLabels.get(value) : format(value);
				float labelX = mRenderer.getYAxisAlign() == Align.RIGHT ? right + mRenderer.getYLabelsPadding() : left - mRenderer.getYLabelsPadding();
				paint.setColor(mRenderer.getYLabelsColor());
				drawString(canvas, text, labelX, pointY + paint.getTextSize() / 3, paint);
			}
			if (mRenderer.isShowGridX()) {
				drawGridLine(canvas, paint, left, pointY, right, pointY, mRenderer.isXGridDash());
			}
		}
	}

	private void drawGridLine(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, boolean dash) {
		paint.setColor(mRenderer.getGridColor());
		paint.setStyle(Style.STROKE);
		paint.setPathEffect(dash ? effect : null);
		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		canvas.drawPath(path, paint);
		paint.setPathEffect(null);
		paint.setStyle(Style.FILL);
	}

	/** Evenly spaced round values from start to end, about maxLabels of them. */
	protected List<Double> getXLabels(double start, double end, int maxLabels) {
		List<Double> labels = new ArrayList<Double>();
		if (maxLabels <= 0 || end <= start) {
			return labels;
		}
		double raw = (end - start) / maxLabels;
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = raw / magnitude > 5 ? 10 * magnitude : raw / magnitude > 2 ? 5 * magnitude : raw / magnitude > 1 ? 2 * magnitude : magnitude;
		for (long i = (long) Math.ceil(start / step); i * step <= end; i++) {
			labels.add(i * step);
		}
		return labels;
	}

	/** The text of an x label. */
	protected String getXLabelText(double value) {
		return format(value);
	}

	static String format(double value) {
		return value == Math.rint(value) ? String.valueOf(Math.round(value)) : new DecimalFormat("0.##").format(value);
	}

	protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas, Paint paint, int left, int top, int bottom, double xPixels, double minX,
			double maxX) {
		for (double value : xLabels) {
			drawXLabel(canvas, paint, getXLabelText(value), (float) (left + (value - minX) * xPixels), top, bottom);
		}
		drawXTextLabels(xTextLabels, canvas, paint, true, left, top, bottom, xPixels, minX, maxX);
	}

	protected void drawXTextLabels(Double[] xTextLabels, Canvas canvas, Paint paint, boolean showLabels, int left, int top, int bottom, double xPixels, double minX,
			double maxX) {
		for (Double value : xTextLabels) {
			if (value >= minX && value <= maxX) {
				drawXLabel(canvas, paint, showLabels ? mRenderer.getXTextLabel(value) : null, (float) (left + (value - minX) * xPixels), top, bottom);
			}
		}
	}

	/** One x label above or below the plot, with its grid line and its tick on a top axis. */
	private void drawXLabel(Canvas canvas, Paint paint, String text, float pointX, int top, int bottom) {
		if (text != null && mRenderer.isShowLabels()) {
			boolean inTop = mRenderer.isXLabelInTop() || mRenderer.isXAxisInTop();
			paint.setColor(mRenderer.getXLabelsColor());
			paint.setTextAlign(Align.CENTER);
			float labelY = inTop ? top - mRenderer.getLabelsTextSize() / 2 - mRenderer.getXLabelsPadding()
					: bottom + mRenderer.getLabelsTextSize() * 4 / 3 + mRenderer.getXLabelsPadding();
			drawText(canvas, text, pointX, labelY, paint, mRenderer.getXLabelsAngle());
		}
		if (mRenderer.isShowGridY()) {
			drawGridLine(canvas, paint, pointX, top, pointX, bottom, mRenderer.isYGridDash());
		}
		if (mRenderer.isXAxisInTop() && mRenderer.isShowXAxes()) {
			paint.setColor(mRenderer.getAxesColor());
			paint.setStrokeWidth(mRenderer.getTimeScatterLabelWidth());
			canvas.drawLine(pointX, top, pointX, top + mRenderer.getXScaleLength(), paint);
			paint.setStrokeWidth(1);
		}
	}

	/** Draws text turned by angle degrees about (x, y). */
	protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		canvas.save();
		canvas.rotate(angle, x, y);
		drawString(canvas, text, x, y, paint);
		canvas.restore();
	}

	/** Draws text, one line below the other where it holds line breaks. */
	protected void drawString(Canvas canvas, String text, float x, float y, Paint paint) {
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y + i * paint.getTextSize(), paint);
		}
	}

	/**
	 * Draws one run of a series: the run itself, its points where the chart adds them, and its
	 * values where the renderers ask for them.
	 */
	protected void drawSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex,
			Orientation orientation, int startIndex) {
		drawSeries(canvas, paint, points, renderer, yAxisValue, seriesIndex, startIndex);
		if (isRenderPoints(renderer)) {
			getPointsChart().drawSeries(canvas, paint, points, renderer, yAxisValue, seriesIndex, startIndex);
		}
		if (renderer.isDisplayChartValues() || mRenderer.isDisplayValues()) {
			paint.setTextSize(renderer.getChartValuesTextSize());
			paint.setTextAlign(renderer.getChartValuesTextAlign());
			drawChartValuesText(canvas, series, renderer, paint, points, seriesIndex, startIndex);
		}
	}

	/** Draws one run of a series from its screen points, x and y in turn. */
	public abstract void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, int startIndex);

	/** Whether points are drawn on top of what drawSeries draws. */
	public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		return false;
	}

	/** Draws the points of a series, in the renderer's point style. */
	protected ScatterChart getPointsChart() {
		if (mPointsChart == null) {
			mPointsChart = new ScatterChart(mDataset, mRenderer);
		}
		return mPointsChart;
	}

	/** Writes each point's y value above it. */
	protected void drawChartValuesText(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint, List<Float> points, int seriesIndex,
			int startIndex) {
		paint.setColor(renderer.getColor());
		paint.setStyle(Style.FILL);
		for (int i = 0; i + 1 < points.size(); i += 2) {
			drawString(canvas, format(series.getY(startIndex + i / 2)), points.get(i), points.get(i + 1) - paint.getTextSize() / 2, paint);
		}
	}

	/** Draws the legend, or with calculate only measures it; returns its height. */
	protected int drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int legendLeft, int legendRight, int y, int width, int height, int legendSize,
			Paint paint, boolean calculate) {
		float textSize = renderer.getLegendTextSize();
		if (!calculate) {
			float currentX = legendLeft;
			float currentY = y + height - legendSize + textSize;
			paint.setTextSize(textSize);
			paint.setTextAlign(Align.LEFT);
			for (int i = 0; i < titles.length && i < renderer.getSeriesRendererCount(); i++) {
				paint.setColor(renderer.getSeriesRendererAt(i).getColor());
				drawLegendShape(canvas, renderer.getSeriesRendererAt(i), currentX, currentY, i, paint);
				currentX += getLegendShapeWidth(i) + 5;
				drawString(canvas, titles[i], currentX, currentY, paint);
				currentX += paint.measureText(titles[i]) + 10;
			}
		}
		return Math.round(textSize * 2);
	}

	/** A short line in the series colour, ending a little left of (x, y). */
	protected void drawLegendShape(Canvas canvas, SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
		paint.setColor(renderer.getColor());
		canvas.drawLine(x, y - paint.getTextSize() / 3, x + getLegendShapeWidth(seriesIndex), y - paint.getTextSize() / 3, paint);
	}

	protected int getLegendShapeWidth(int seriesIndex) {
		return 30;
	}

	/** Whether a legend item reaching currentWidth runs past the legend's right end. */
	protected boolean getExceed(float currentWidth, DefaultRenderer renderer, int right, int width) {
		return currentWidth > (isVertical(renderer) ? width : right);
	}

	protected boolean isVertical(DefaultRenderer renderer) {
		return renderer instanceof XYMultipleSeriesRenderer && ((XYMultipleSeriesRenderer) renderer).getOrientation() == Orientation.VERTICAL;
	}

	/** The x value of the drawn point nearest to the screen point within the selectable buffer. */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
		double[] nearest = null;
		double best = mRenderer.getSelectableBuffer();
		for (double[] point : mClickable) {
			double distance = Math.hypot(point[0] - x, point[1] - y);
			if (distance <= best) {
				best = distance;
				nearest = point;
			}
		}
		return nearest == null ? null : new SeriesSelection(nearest[2]);
	}

	/**
	 * Moves the x range by a drag of dx pixels, no further than the pan limits allow; returns
	 * whether it moved.
	 */
	public boolean pan(float dx) {
		double shift = mXPixelsPerUnit == 0 ? 0 : -dx / mXPixelsPerUnit;
		double min = mRenderer.getXAxisMin();
		double max = mRenderer.getXAxisMax();
		double[] limits = mRenderer.getPanLimits();
		if (limits != null) {
			shift = limits[0] - min > limits[1] - max ? 0 : Math.max(limits[0] - min, Math.min(limits[1] - max, shift));
		}
		if (shift == 0) {
			return false;
		}
		mRenderer.setXAxisMin(min + shift);
		mRenderer.setXAxisMax(max + shift);
		return true;
	}
}
