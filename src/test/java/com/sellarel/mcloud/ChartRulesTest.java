/*
 * Plain JUnit checks of two chart helpers. ChartTool.processRange maps a y value back to x by
 * linear interpolation between neighbouring points and clamps outside the y range. ZoomSelector
 * sorts a position into zoom in, zoom out or no operation.
 */
package com.sellarel.mcloud;

import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of the first commit's TestChartTools and TestZoomSelector. */
public class ChartRulesTest {

	@Test
	public void processRangeInterpolatesAndClampsToTheEnds() {
		double[] x = { 1, 2, 3, 4, 5 };
		double[] y = { 50, 70, 90, 110, 130 };
		// 55 lies a quarter of the way from 50 to 70, so x = 1 + 0.25 = 1.25; 140 and 25 lie
		// outside 50..130 and clamp to 5 and 1.
		assertEquals(1.25, ChartTool.processRange(x, y, 55), 0);
		assertEquals(5.0, ChartTool.processRange(x, y, 140), 0);
		assertEquals(1.0, ChartTool.processRange(x, y, 25), 0);
		x = new double[] { 100, 150, 200, 250, 300 };
		y = new double[] { 10, 20, 30, 40, 50 };
		// 45 is halfway between 40 and 50, so x = 250 + 25 = 275; 6 clamps low, and 60 and 325
		// clamp to the last x.
		assertEquals(275.0, ChartTool.processRange(x, y, 45), 0);
		assertEquals(100.0, ChartTool.processRange(x, y, 6), 0);
		assertEquals(300.0, ChartTool.processRange(x, y, 60), 0);
		assertEquals(300.0, ChartTool.processRange(x, y, 325), 0);
	}

	@Test
	public void zoomSelectorCountsOnlyAFifthOfTheWidth() {
		// With 480 and 200, a position of 100 zooms in, 140 gives null and 300 zooms out; with 70,
		// only 200 of the three tested positions gives an operation.
		ZoomSelector selector = new ZoomSelector(480, 200);
		assertEquals(ZoomSelector.Operate.ZoomIn, selector.getState(100));
		assertNull(selector.getState(140));
		assertEquals(ZoomSelector.Operate.ZoomOut, selector.getState(300));
		selector = new ZoomSelector(480, 70);
		assertNull(selector.getState(30));
		assertNull(selector.getState(120));
		assertEquals(ZoomSelector.Operate.ZoomOut, selector.getState(200));
	}
}
