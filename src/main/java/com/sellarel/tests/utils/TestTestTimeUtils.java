/*
 * Checks that TestTimeUtils.getMeasureDay formats a long timestamp as a two-digit day followed by
 * 日, inside the CloudApplication test harness.
 */
package com.sellarel.tests.utils;

import android.test.ApplicationTestCase;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.util.TestTimeUtils;

import junit.framework.Assert;

public class TestTestTimeUtils extends ApplicationTestCase<CloudApplication> {
    /**
     * The no-argument constructor binds the test to CloudApplication.
     */
    public TestTestTimeUtils() {
        super(CloudApplication.class);
    }

    public TestTestTimeUtils(Class<CloudApplication> applicationClass) {
        super(applicationClass);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testApplicationTestGetMeasureDay() {
        Assert.assertEquals(true, "30日".equals(TestTimeUtils.getMeasureDay(1422578179L)));
        Assert.assertEquals(true, "01日".equals(TestTimeUtils.getMeasureDay(0L)));
        // Zero and a negative input both give 01日 rather than failing.
        Assert.assertEquals(true, "01日".equals(TestTimeUtils.getMeasureDay(-100L)));
    }

}
