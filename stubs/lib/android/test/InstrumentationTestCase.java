/*
 * Stand-in for android.test.InstrumentationTestCase (the android.test base classes are no longer in the Android
 * jar and no registry serves them): the JUnit 3 base of the first commit's own tests, given its instrumentation by
 * the runner that starts them.
 */
package android.test;

import android.app.Instrumentation;

import junit.framework.TestCase;

public class InstrumentationTestCase extends TestCase {
    private Instrumentation mInstrumentation;

    public void injectInstrumentation(Instrumentation instrumentation) {
        mInstrumentation = instrumentation;
    }

    public Instrumentation getInstrumentation() {
        return mInstrumentation;
    }
}
