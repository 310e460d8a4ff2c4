/*
 * Maps a minute of the day (0–1439) to one of eight measurement periods and turns a period code
 * into a string resource id. requireState tests the minute against the period upper bounds in
 * ascending order and returns the first period whose bound is not below it; getStateDisplay chains
 * that into getMeasureStateDisplay.
 */
package com.sellarel.cloud.base.util;

import com.sellarel.widget.R;

public class BloodSugarUtil {

    /** 空腹的时间 */
	private static final int BEFORE_BREAKFAST = 479;

	/**
	 * Upper bound of period 0; it is checked first, so BEFORE_BREAKFAST covers only minutes
	 * 300–479.
	 */
	private static final int BEFORE_DAWN = 299;

	/** 早餐后时间 */
	private static final int AFTER_BREAKFAST = 629;

	/** 午餐前过时间 */
	private static final int BEFORE_LUNCH = 749;

	/** 午餐后过时间 */
	private static final int AFTER_LUNCH = 959;

	/** 晚餐前过时间 */
	private static final int BEFORE_DINNER = 1139;

	/** 晚餐后过时间 */
	private static final int AFTER_DINNER = 1259;

	/** 睡前 */
	private static final int BEFORE_SLEEP = 1439;

	
	@Deprecated
	public static int getMeasureStateDisplay(Integer dataType) {

		// Returned for null and for any code outside 0–7, including the -1 from requireState.
		int result = R.string.todo;
		if (dataType == null)
			return result;

		switch (dataType) {
		case 0:
			result = com.sellarel.profile.R.string.early_in_the_morning;
			break;
		case 1:
			result = com.sellarel.profile.R.string.before_breakfast;
			break;
		case 2:
			result = com.sellarel.profile.R.string.after_breakfast;
			break;
		case 3:
			result = com.sellarel.profile.R.string.before_lunch;
			break;
		case 4:
			result = com.sellarel.profile.R.string.after_lunch;
			break;
		case 5:
			result = com.sellarel.profile.R.string.before_dinner;
			break;
		case 6:
			result = com.sellarel.profile.R.string.after_dinner;
			break;
		case 7:
			result = com.sellarel.profile.R.string.bedtime;
			break;
		}
		return result;
	}
	
	public static int getStateDisplay(int state) {
		// state is treated as a minute of the day, e.g. 415 gives period 1 and so the
		// before-breakfast string.
		return getMeasureStateDisplay(requireState(state));
	}

	/**
	 * 根据传入的Int时间，计算该时间处于一天的哪个阶段
	 * 
	 * @param minuteOfDay
	 *            如6:55，计为(60*6+55)=415
	 * @return (0)清晨空腹,(1)早餐前,(2)早餐后,(3)午餐前,(4)午餐后,(5)晚餐前,(6)晚餐后,(7)睡前
	 */
	public static int requireState(int minuteOfDay) {

		// Bounds are inclusive and tested in rising order: 415 (6:55) fails 299, passes 479 and
		// gives 1, while 480 gives 2. Negative minutes give 0, and minutes above 1439 give -1.
		if (isInState(BEFORE_DAWN, minuteOfDay))
			return 0;
		if (isInState(BEFORE_BREAKFAST, minuteOfDay))
			return 1;
		if (isInState(AFTER_BREAKFAST, minuteOfDay))
			return 2;
		if (isInState(BEFORE_LUNCH, minuteOfDay))
			return 3;
		if (isInState(AFTER_LUNCH, minuteOfDay))
			return 4;
		if (isInState(BEFORE_DINNER, minuteOfDay))
			return 5;
		if (isInState(AFTER_DINNER, minuteOfDay))
			return 6;
		if (isInState(BEFORE_SLEEP, minuteOfDay))
			return 7;
		return -1;
	}

	/**
	 * True when minuteOfDay is at or below the bound, so 299 itself still gives period 0.
	 */
	private static boolean isInState(int state, int minuteOfDay) {
		int thisState = state - minuteOfDay;
		return thisState >= 0;
	}
}
