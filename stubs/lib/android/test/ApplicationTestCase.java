/*
 * Stand-in for android.test.ApplicationTestCase (the android.test base classes are no longer in the Android jar and
 * no registry serves them): the JUnit 3 base of the first commit's application tests.
 */
package android.test;

import android.app.Application;

public class ApplicationTestCase<T extends Application> extends AndroidTestCase {
    /** The application under test is the one the runner started; its class is not needed again. */
    public ApplicationTestCase(Class<T> applicationClass) {
    }
}
