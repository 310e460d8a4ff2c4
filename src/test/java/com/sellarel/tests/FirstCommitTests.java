/*
 * Runs each listed JUnit 3 test class as one parameterised JUnit 4 case. Each class is loaded by
 * name under com.sellarel.tests and expanded into a TestSuite. Each test in the suite receives
 * Robolectric's application, through an Instrumentation subclass or through setContext, before it
 * runs. All failures and errors land in one TestResult and are reported together in a single
 * assertion, so one failing case shows every problem in its class. The default time zone is
 * switched for the run and restored afterwards.
 */
package com.sellarel.tests;

import android.app.Instrumentation;
import android.content.Context;
import android.test.AndroidTestCase;
import android.test.InstrumentationTestCase;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * Runs the first commit's own JUnit 3 tests (src/main/java/com/sellarel/tests) under Robolectric, handing each the
 * instrumentation or context its android.test base class expects. The README names the ones left out, with why.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FirstCommitTests {
    @Parameters(name = "{0}")
    public static Collection<Object[]> tests() {
        // Each entry is a class name relative to com.sellarel.tests, and name = {0} makes it the
        // case's display name.
        return Arrays.asList(new Object[][]{
                {"errorcode.TestCodeProxy"},
                {"test.TestInstrumentationTest"},
                {"utils.TestChartTools"},
                {"utils.TestZoomSelector"},
                {"utils.TestMultiClickUtil"},
                {"utils.TestTestTimeUtils"},
                {"fetalheart.TestFetalHeartResultDetailsController"},
                {"bloodoxygen.TestBloodOxygenDetailController"},
                {"bloodoxygen.TestBloodOxygenController"},
        });
    }

    /**
     * Set once per case by the runner from the entries of tests().
     */
    private final String name;

    public FirstCommitTests(String name) {
        this.name = name;
    }

    @org.junit.Test
    public void passes() throws Exception {
        // Written on a phone in China: TestTestTimeUtils' day numbers assume that time zone.
        TimeZone zone = TimeZone.getDefault();
        // Restored in finally so that later cases and other test classes see the original zone
        // even when a test throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void run() throws Exception {
        // The context and the target context are both the same Robolectric application.
        Instrumentation instrumentation = new Instrumentation() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public Context getTargetContext() {
                return RuntimeEnvironment.getApplication();
            }
        };
        // A listed name that does not resolve makes Class.forName throw, failing the case instead
        // of skipping it.
        TestSuite suite = new TestSuite(Class.forName("com.sellarel.tests." + name));
        TestResult result = new TestResult();
        for (Test test : Collections.list(suite.tests())) {
            // InstrumentationTestCase is checked first; a test of neither kind runs with nothing
            // injected.
            if (test instanceof InstrumentationTestCase) {
                ((InstrumentationTestCase) test).injectInstrumentation(instrumentation);
            } else if (test instanceof AndroidTestCase) {
                ((AndroidTestCase) test).setContext(RuntimeEnvironment.getApplication());
            }
            test.run(result);
        }
        StringBuilder failures = new StringBuilder();
        for (Object failure : Collections.list(result.failures())) failures.append(failure).append('\n');
        for (Object error : Collections.list(result.errors())) failures.append(error).append('\n');
        // The message lists every failure and error on its own line so the report shows them all,
        // while the check itself only compares their combined count with 0.
        assertEquals(failures.toString(), 0, result.failureCount() + result.errorCount());
    }
}
