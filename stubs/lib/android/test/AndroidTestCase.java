/*
 * Stand-in for android.test.AndroidTestCase (the android.test base classes are no longer in the Android jar and no
 * registry serves them): the JUnit 3 base of the first commit's own tests, given its context by the runner.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
