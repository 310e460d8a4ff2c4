/*
 * Checks two lookups on the result-details controller: chart data by an int value, and a
 * measurement by a string id, both before and after account id 1 is attached to the controller's
 * cache.
 */
package com.sellarel.tests.fetalheart;

import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartResultDetailsController;
import com.sellarel.framework.data.bean.Account;

import java.util.List;

/**
 * 1、SampleType值是否正确
 */
public class TestFetalHeartResultDetailsController extends InstrumentationTestCase {

    FetalHeartResultDetailsController controller;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        controller = new FetalHeartResultDetailsController();
    }

    public List<Integer> getSampleChartData(int value) {
        return controller.getSampleChartDataSource(value);
    }

    public void testSampleType() {
        // A value of 4097 must give a list and 4085 must give null; the first argument here is a
        // null message, not the value checked.
        assertNotNull(null, getSampleChartData(4097));
        assertNull(getSampleChartData(4085));
    }

    public void testGetMeasureFetalHeart() {

        assertNull(controller.getMeasureFetalHeart(""));
        assertNull(controller.getMeasureFetalHeart("-123"));

        Account account = new Account();
        account.setId(1);
        // The account is attached to the cache the controller exposes; an empty or negative id
        // must still give null.
        controller.getCache().setAccountAttached(account);

        assertNull(controller.getMeasureFetalHeart(""));
        assertNull(controller.getMeasureFetalHeart("-123"));
    }

}
