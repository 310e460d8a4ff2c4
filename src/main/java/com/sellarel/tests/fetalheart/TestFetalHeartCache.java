/*
 * Exercises the fetal-heart cache's read methods against the database. Each read returns null
 * while no account is attached and non-null once one is, even for out-of-range years and months.
 * setUp builds a fresh cache for each test, so the first asserts in each test see a cache with no
 * account. The database helper is initialised before any read.
 */
package com.sellarel.tests.fetalheart;

import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

/**
 * <p>
 * 胎心测量数据读取缓存测试
 * </p>
 */
public class TestFetalHeartCache extends InstrumentationTestCase {

    private Account account;
    private FetalHeartCache cache;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Initialised with the instrumentation's own context before the cache is built, so the
        // reads have a database to query.
        CloudDatabaseHelper.init(getInstrumentation().getContext());
        account = new Account();
        account.setId(1);
        cache = new FetalHeartCache();
    }

    public void testReadStateByYear() {
        assertNull("readStateByYear", cache.readStatListByYear(0));
        assertNull("readStateByYear", cache.readStatListByYear(-23));
        assertNull("readStateByYear", cache.readStatListByYear(2302));
        assertNull("readStateByYear", cache.readStatListByYear(2014));
        // After account id 1 is attached, years such as 0, -12 and 2302 still give non-null lists,
        // so the cache does not reject odd years.
        cache.setAccountAttached(account);
        assertNotNull("readStateByYear", cache.readStatListByYear(0));
        assertNotNull("readStateByYear", cache.readStatListByYear(2302));
        assertNotNull("readStateByYear", cache.readStatListByYear(2014));
        assertNotNull("readStateByYear", cache.readStatListByYear(-12));
    }

    public void testReadFirstTime() {
        cache.setAccountAttached(null);
        assertNull(cache.readFirstMeasureTime());

        cache.setAccountAttached(account);
        assertNotNull(cache.readFirstMeasureTime());
    }

    public void testReadMonthlyData() {
        cache.setAccountAttached(null);
        assertNull(cache.readMonthlyAllData(2011, 123));
        assertNull(cache.readMonthlyAllData(-123, 123));
        assertNull(cache.readMonthlyAllData(2013, 12));
        assertNull(cache.readMonthlyAllData(2012, -21));
        assertNull(cache.readMonthlyAllData(0, 0));

        // Months 123 and -21 likewise give non-null results once the account is attached.
        cache.setAccountAttached(account);
        assertNotNull(cache.readMonthlyAllData(2011, 123));
        assertNotNull(cache.readMonthlyAllData(-123, 123));
        assertNotNull(cache.readMonthlyAllData(2013, 12));
        assertNotNull(cache.readMonthlyAllData(2012, -21));
        assertNotNull(cache.readMonthlyAllData(0, 0));

    }

}
