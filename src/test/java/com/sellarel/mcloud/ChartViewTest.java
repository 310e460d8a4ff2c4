/*
 * Builds a red three-point line chart with ChartFactory, measures and lays it out at 400 x 200
 * without a window, and checks it through drawn pixels and dispatched touches. The renderer
 * configured in setUp is shared by drawing and panning, and the pan test reads the x range back
 * from it. Each touch test draws once before touching.
 */
package com.sellarel.mcloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A line chart on a 400 x 200 view: the plot takes the whole width and the height above the x
 * labels (12 px text leaves 180 px), over x 0..4 and y 0..40, so point (x, y) lies at
 * (100 x, 180 - 4.5 y).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {

	/**
	 * Kept as a field so the pan test can read the x axis range the drag writes back.
	 */
	private XYMultipleSeriesRenderer renderer;

	private GraphicalView view;

	/**
	 * An array so the pan listener lambda can increment it.
	 */
	private int[] panned = new int[1];

	@Before
	public void setUp() {
		XYSeries series = new XYSeries("sugar");
		// Points are added out of x order; the drawing test expects the line to join them sorted
		// by x.
		series.add(3, 20);
		series.add(1, 10);
		series.add(2, 30);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(Color.RED);
		seriesRenderer.setLineWidth(3);
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesRenderer.setFillPoints(true);
		renderer.addSeriesRenderer(seriesRenderer);
		// Zero margins make the plot span the full 400 px, which gives 100 px per x unit.
		renderer.setMargins(new int[] { 0, 0, 0, 0 });
		renderer.setShowLegend(false);
		renderer.setLabelsTextSize(12);
		renderer.setPointSize(5);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(4);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(40);
		// The x range may pan only within -1..4.5.
		renderer.setPanLimits(new double[] { -1, 4.5, 0, 0 });
		view = ChartFactory.getLineChartView(RuntimeEnvironment.getApplication(), dataset, renderer);
		view.addPanListener(() -> panned[0]++);
		// Measure and layout must run by hand because the view is never attached to a window.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 200);
	}

	private Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void drawsThePointsAndTheLinesBetweenThemInXOrder() {
		Bitmap bitmap = draw();
		// (1,10) maps to (100,135), (2,30) to (200,45) and (3,20) to (300,90).
		assertEquals(Color.RED, bitmap.getPixel(100, 135));
		assertEquals(Color.RED, bitmap.getPixel(200, 45));
		assertEquals(Color.RED, bitmap.getPixel(300, 90));
		// (150,90) is the midpoint of the first segment, and (250,67) lies near (250,67.5), the
		// midpoint of the second.
		assertEquals(Color.RED, bitmap.getPixel(150, 90));
		assertEquals(Color.RED, bitmap.getPixel(250, 67));
		// Below point 2 and off both segments nothing is drawn, so the pixel stays transparent 0.
		assertEquals(0, bitmap.getPixel(200, 135));
	}

	@Test
	public void aTapSelectsTheNearestPointAndAMissSelectsNone() {
		draw();
		// 203,48 lies 3 px from point (200,45), close enough to select x 2.
		touch(MotionEvent.ACTION_DOWN, 203, 48);
		touch(MotionEvent.ACTION_UP, 203, 48);
		assertEquals(2.0, view.getCurrentSeriesAndPoint().getXValue(), 0);
		// 150,180 is on the x axis, far from every point, so the selection is cleared.
		touch(MotionEvent.ACTION_DOWN, 150, 180);
		touch(MotionEvent.ACTION_UP, 150, 180);
		assertNull(view.getCurrentSeriesAndPoint());
	}

	@Test
	public void aDragPansTheXRangeNoFurtherThanItsLimits() {
		draw();
		// Dragging 50 px left moves the range by 0.5 units, from 0..4 to 0.5..4.5.
		touch(MotionEvent.ACTION_DOWN, 300, 100);
		touch(MotionEvent.ACTION_MOVE, 250, 100);
		assertEquals(0.5, renderer.getXAxisMin(), 1e-9);
		assertEquals(4.5, renderer.getXAxisMax(), 1e-9);
		// Moving 150 px right from 250 shifts the range back by 1.5 units, to -1..3, which reaches
		// the lower pan limit.
		touch(MotionEvent.ACTION_MOVE, 400, 100);
		touch(MotionEvent.ACTION_UP, 400, 100);
		assertEquals(-1, renderer.getXAxisMin(), 1e-9);
		assertEquals(3, renderer.getXAxisMax(), 1e-9);
		// Each of the two moves fires the pan listener once.
		assertEquals(2, panned[0]);
	}
}
