/*
 * Wraps a long as a paging key. Stepping up never passes Long.MAX_VALUE - 1 and stepping down
 * never goes below 0, and the Paging bounds fall back to 0 and Long.MAX_VALUE.
 */
package com.sellarel.framework.data.navigation;

public class LongStepable implements Stepable<LongStepable> {

	protected static final long MAX_VALUE = Long.MAX_VALUE;

	private Long number;

	public LongStepable() {
	}

	public LongStepable(long number) {
		this.number = number;
	}

	@Override
	public LongStepable stepUp() {
		// For number = Long.MAX_VALUE, min gives MAX - 2 and adding 1 gives MAX - 1, so the sum
		// cannot overflow, while 5 simply steps to 6.
		return new LongStepable(Math.min(Long.MAX_VALUE - 2, number) + 1);
	}

	@Override
	public LongStepable stepDown() {
		// Floors at zero, so stepping down from 0 or from -5 gives 0.
		return new LongStepable(Math.max(0, number - 1));
	}

	@Override
	public int compareTo(LongStepable that) {
		return that == null ? 1 : this.number.compareTo(that.number);
	}

	public long getNumber() {
		return number;
	}

	public static long getMaxValue() {
		return Long.MAX_VALUE;
	}

	public static long getMinValue() {
		return 0;
	}

	public static long getMaxValue(Paging<LongStepable> paging) {
		if (paging != null && paging.getMax() != null) {
			return paging.getMax().getNumber();
		}

		return getMaxValue();
	}

	public static long getMinValue(Paging<LongStepable> paging) {
		if (paging != null && paging.getMin() != null) {
			return paging.getMin().getNumber();
		}

		return getMinValue();
	}

	public void setNumber(long number) {
		this.number = number;
	}
}
