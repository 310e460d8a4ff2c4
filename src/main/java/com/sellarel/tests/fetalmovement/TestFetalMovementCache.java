/*
 * Exercises the fetal-movement cache against the database with account id 2585. Once the account
 * is attached, yearly statistics, monthly data and first measure time must be non-null, even for
 * year 0, -11 or 2036 and month 0. A new cache is made for each test, so each test attaches the
 * account itself.
 */
package com.sellarel.tests.fetalmovement;

import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

/**
 * <p>
 * 胎动测量读取缓存测试
 * </p>
 */
public class TestFetalMovementCache extends InstrumentationTestCase {

    private Account account;
    private FetalMovementCache cache;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // This must run before any cache read, so the queries have a database behind them.
        CloudDatabaseHelper.init(getInstrumentation().getContext());
        account = new Account();
        account.setId(2585);
        cache = new FetalMovementCache();
    }

    public void testReadStatListByYear() {

        cache.setAccountAttached(account);
        assertNotNull("readStatListByYear", cache.readStatListByYear(0));
        assertNotNull("readStatListByYear", cache.readStatListByYear(-11));
        assertNotNull("readStatListByYear", cache.readStatListByYear(2036));
        assertNotNull("readStatListByYear", cache.readStatListByYear(2015));
    }

    public void testReadMonthlyAllData() {
        cache.setAccountAttached(account);
        assertNotNull("readStatListByYear", cache.readMonthlyAllData(2015, 3));
        assertNotNull("readStatListByYear", cache.readMonthlyAllData(2005, 3));
        assertNotNull("readStatListByYear", cache.readMonthlyAllData(0, 0));
    }

    public void testReadMonthMeasureCounts() {

        cache.setAccountAttached(account);
        assertNotNull("readStatListByYear", cache.readMonthlyAllData(2015, 3));
        assertNotNull("readStatListByYear", cache.readMonthlyAllData(2005, 3));
    }

    public void testReadFirstMeasureTime() {

        cache.setAccountAttached(account);
        assertNotNull(cache.readFirstMeasureTime());
        // Detaching the account makes monthly reads return null, the same rule the fetal-heart
        // cache follows.
        cache.setAccountAttached(null);
        assertNull("readStatListByYear", cache.readMonthlyAllData(2005, 3));

    }
}
