/*
 * Checks that ChartTool.processRange maps a y value back to an x value on a series given as
 * parallel arrays x and y. A y value between two points is interpolated linearly, and a y value
 * outside the y range returns the nearest end x.
 */
package com.sellarel.tests.utils;

import com.sellarel.mcloud.util.ChartTool;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestChartTools extends TestCase {

    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testProcessRange() {
        double[] x = new double[]{1, 2, 3, 4, 5};
        double[] y = new double[]{50, 70, 90, 110, 130};
        // 左方插值
        double result = ChartTool.processRange(x, y, 55);
        // 55 lies between y=50 and y=70, so x = 1 + (55-50)/(70-50) = 1.25.
        Assert.assertEquals(1.25, result);
        // 右方溢出
        result = ChartTool.processRange(x, y, 140);
        Assert.assertEquals(5.0, result);

        // 左方溢出
        result = ChartTool.processRange(x, y, 25);
        Assert.assertEquals(1.0, result);

        result = ChartTool.processRange(x, y, 25);
        Assert.assertEquals(1.0, result);

        //x值大小范围变换
        x = new double[]{100, 150, 200, 250, 300};
        y = new double[]{10, 20, 30, 40, 50};
        result = ChartTool.processRange(x, y, 45);
        // 45 lies between 40 and 50, giving 250 + 0.5*50 = 275.
        Assert.assertEquals(275.0, result);

        // 左溢出
        result = ChartTool.processRange(x, y, 6);
        Assert.assertEquals(100.0, result);

        // 右溢出
        result = ChartTool.processRange(x, y, 60);
        Assert.assertEquals(300.0, result);


        // 系列中溢出
        result = ChartTool.processRange(x, y, 325);
        Assert.assertEquals(300.0, result);

    }

}
