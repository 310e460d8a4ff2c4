/*
 * Empty fixture for fetal-heart measure controller tests, with no test methods.
 */
package com.sellarel.tests.fetalheart;

import android.test.InstrumentationTestCase;

public class TestFetalHeartMeasureController extends InstrumentationTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
