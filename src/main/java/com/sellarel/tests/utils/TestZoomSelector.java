/*
 * Checks which ZoomSelector.Operate getState picks for a value, given a selector built from two
 * numbers; null means neither zoom.
 */
package com.sellarel.tests.utils;

import com.sellarel.mcloud.tools.ZoomSelector;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestZoomSelector extends TestCase {

    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testGetState() {
        ZoomSelector selector = new ZoomSelector(480, 200);

        ZoomSelector.Operate result = selector.getState(100);
        Assert.assertEquals(ZoomSelector.Operate.ZoomIn, result);

        result = selector.getState(140);
        Assert.assertEquals(null, result);

        result = selector.getState(300);
        Assert.assertEquals(ZoomSelector.Operate.ZoomOut, result);

        // With the second argument lowered from 200 to 70, 30 yields no ZoomIn and 120 no change,
        // while 200 still yields ZoomOut.
        selector = new ZoomSelector(480, 70);
        result = selector.getState(30);
        Assert.assertEquals(null, result);

        result = selector.getState(120);
        Assert.assertEquals(null, result);

        result = selector.getState(200);
        Assert.assertEquals(ZoomSelector.Operate.ZoomOut, result);
    }

}
