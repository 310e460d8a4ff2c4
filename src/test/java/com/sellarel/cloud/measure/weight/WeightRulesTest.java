package com.sellarel.cloud.measure.weight;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The states of the scale's eight values by sex, age, height and weight (1 low, 2 normal, 3-5 high). */
public class WeightRulesTest {

	/** Order of the values: fat, muscle, water, BMI, BMR, bone, visceral fat; of the person: age, height, weight. */
	private static int[] states(boolean male, float age, float height, float weight, float... values) {
		return WeightRule.getState(values, new float[] { age, height, weight }, male);
	}

	@Test
	public void theSameValuesAreJudgedBySex() {
		assertArrayEquals(new int[] { 3, 3, 1, 2, 2, 2, 2 }, states(true, 30, 175, 70, 18, 60, 50, 22.9f, 1450, 3, 6));
		assertArrayEquals(new int[] { 1, 3, 2, 2, 2, 3, 2 }, states(false, 30, 175, 70, 18, 60, 50, 22.9f, 1450, 3, 6));
	}

	@Test
	public void bodyFatBoundsRiseWithAge() {
		assertEquals(3, WeightRule.getBodyFatState(17.5f, 39, true));
		assertEquals(2, WeightRule.getBodyFatState(17.5f, 40, true));
		assertEquals(2, WeightRule.getBodyFatState(19, 60, true));
		assertEquals(1, WeightRule.getBodyFatState(23, 60, false));
		assertEquals(2, WeightRule.getBodyFatState(0, 30, false));
	}

	@Test
	public void muscleAndBoneBandsFollowHeightAndWeight() {
		assertEquals(2, WeightRule.getMuscleContent(45, 155, true));
		assertEquals(1, WeightRule.getMuscleContent(45, 175, true));
		assertEquals(3, WeightRule.getBoneContentState(2.6f, 55, false));
		assertEquals(2, WeightRule.getBoneContentState(2.6f, 65, false));
		assertEquals(5, WeightRule.getBMIState(28, true));
		assertEquals(3, WeightRule.getvisceralFatState(10, false));
	}
}
