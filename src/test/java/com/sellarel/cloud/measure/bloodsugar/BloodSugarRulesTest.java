/*
 * Checks the local sugar rules in RuleMatchUtilForLocal without starting the app. requireEatState
 * maps each meal-state code from 0 to 7 to a category of 0, 1 or 2. sugarDiabetesJudge returns a
 * map whose STATE entry is the judgement code.
 */
package com.sellarel.cloud.measure.bloodsugar;

import com.sellarel.cloud.measure.bloodsugar.util.RuleMatchUtilForLocal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The meal states and the local judgement of a sugar value (1-3 low, 4 normal, 5-7 high). */
public class BloodSugarRulesTest {

	/**
	 * Returns only the STATE entry of the judgement for a value in mmol/L, a meal state and the
	 * diabetes flag.
	 */
	private static int judge(double mmol, int mealState, boolean diabetes) {
		return RuleMatchUtilForLocal.sugarDiabetesJudge(mmol, mealState, diabetes)
				.get(RuleMatchUtilForLocal.STATE);
	}

	@Test
	public void mealStatesFallIntoFastingOrAfterMeal() {
		// Indexed by meal state: states 0 and 1 give 0, states 3 and 5 give 1, and states 2, 4, 6
		// and 7 give 2.
		int[] expected = { 0, 0, 2, 1, 2, 1, 2, 2 };
		for (int state = 0; state < 8; state++)
			assertEquals("state " + state, expected[state], RuleMatchUtilForLocal.requireEatState(state));
	}

	@Test
	public void theSameValueIsNormalOnlyAfterAMeal() {
		// 7.0 is high (5) at state 3, which maps to 1, but normal (4) at state 2, which maps to 2.
		// With the diabetes flag set, 7.0 at state 3 is normal as well.
		assertEquals(5, judge(7.0, 3, false));
		assertEquals(4, judge(7.0, 2, false));
		assertEquals(4, judge(6.0, 5, false));
		assertEquals(4, judge(7.0, 3, true));
		assertEquals(3, judge(3.5, 4, false));
		// Going by the diabetes flag, 2.5 at state 4 gives the lowest code, 1, while 3.5 without
		// diabetes gives 3.
		assertEquals(1, judge(2.5, 4, true));
		// 33.8, the top of the range that typed values may take, is judged 7 at state 6.
		assertEquals(7, judge(33.8, 6, false));
	}
}
