/*
 * Exercises MultiClickUtil.doFilterMultiClick, which takes a key and a callback, by counting how
 * often the callbacks run. Repeated calls with one key in quick succession should run the callback
 * once, and a call after a 500 ms pause should run again.
 */
package com.sellarel.tests.utils;

import android.test.InstrumentationTestCase;

import com.sellarel.mcloud.util.MultiClickUtil;

import junit.framework.Assert;

public class TestMultiClickUtil extends InstrumentationTestCase {

    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Counters bumped inside the callbacks. Each assertion sits in its callback, so an extra or
     * early run fails the test there.
     */
    int runTimes = 0;
    int runTimesS = 0;

    public void test_doFilterMultiClick() {
        MultiClickUtil.IMultiClickEvent listenerOne = new MultiClickUtil.IMultiClickEvent() {
            @Override
            public void onValidEventRunning() {
                runTimes++;
                Assert.assertEquals(runTimes, 1);
            }
        };
        MultiClickUtil.IMultiClickEvent listenerTwo = new MultiClickUtil.IMultiClickEvent() {
            @Override
            public void onValidEventRunning() {
                runTimes++;
                Assert.assertEquals(runTimes, 2);
            }
        };

        MultiClickUtil.doFilterMultiClick("001", listenerOne);

        // This second immediate call with the same key must be filtered out. If it ran, runTimes
        // would be 2 and listenerOne's check for 1 would fail.
        MultiClickUtil.doFilterMultiClick("001", listenerOne);

        sleep(500);

        MultiClickUtil.doFilterMultiClick("001", listenerTwo);
    }

    public void testDoFiterSecond() {
        MultiClickUtil.IMultiClickEvent listenerOne = new MultiClickUtil.IMultiClickEvent() {
            @Override
            public void onValidEventRunning() {
                runTimesS++;
                Assert.assertEquals(runTimesS, 1);
            }
        };
        // Uses key 003 and makes four back-to-back calls, expecting only the first to run.
        MultiClickUtil.doFilterMultiClick("003", listenerOne);

        MultiClickUtil.doFilterMultiClick("003", listenerOne);

        MultiClickUtil.doFilterMultiClick("003", listenerOne);

        MultiClickUtil.doFilterMultiClick("003", listenerOne);

    }

    public void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
