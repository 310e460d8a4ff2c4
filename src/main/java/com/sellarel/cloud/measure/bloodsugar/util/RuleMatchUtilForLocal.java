package com.sellarel.cloud.measure.bloodsugar.util;

import com.sellarel.mcloud.kidney.R;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class RuleMatchUtilForLocal {

	private static final String TAG = "RuleMatchUtilForLocal";

	public static final String STATE = "state";
	public static final String SUGGESTION_RES_ID = "suggestion";

	/**
	 * 
	 * @param pValue
	 *            当前测量数据
	 * @param pState
	 *            当前测量状态
	 */
	private static Map<String, Integer> sugarWithoutDiabetesRule(double pValue, int pState) {
		// A new map is built on every call, and it always holds both the STATE and
		// SUGGESTION_RES_ID keys.
		Map<String, Integer> map = new HashMap<String, Integer>();
		// Branches are tested in order, so each one's lower bound comes from the one before it
		// failing. There is no state 1 here, and exactly 2.8 gives state 2.
		if (pValue <= 2.8) {
			// 低血糖
			map.put(STATE, 2);
			map.put(SUGGESTION_RES_ID, R.string.no_diabetes_low_sugar);
		} else if (pValue < 3.9) {
			// 轻微低血糖
			map.put(STATE, 3);
			map.put(SUGGESTION_RES_ID, R.string.no_diabetes_light_low_sugar);
		} else if (pState == 1 && pValue <= 6.1) {
			map.put(STATE, 4);
			map.put(SUGGESTION_RES_ID, R.string.no_diabetes_normal_sugar);
		} else if (pState == 2 && pValue <= 7.7) {
			map.put(STATE, 4);
			map.put(SUGGESTION_RES_ID, R.string.no_diabetes_normal_sugar);
		} else if (pValue < 16.7) {
			// 轻微高血糖
			map.put(STATE, 5);
			map.put(SUGGESTION_RES_ID, R.string.no_diabetes_light_high_sugar);
		} else if (pValue < 33.3) {
			// 过高血糖
			map.put(STATE, 6);
			map.put(SUGGESTION_RES_ID, R.string.no_diabetes_over_high_sugar);
		} else {
			// 极高血糖
			map.put(STATE, 7);
			map.put(SUGGESTION_RES_ID, R.string.no_diabetes_polar_high_sugar);
		}
		return map;
	}

	/**
	 * 
	 * @param pValue
	 *            当前测量的数据值
	 * @param pState
	 *            当前测量状态
	 */
	private static Map<String, Integer> sugarDiabetesRule(double pValue, int pState) {

		Map<String, Integer> map = new HashMap<String, Integer>();
		// Bounds differ from the non-diabetic rule. 2.8 is exclusive here and 3.9 is inclusive, so
		// 3.9 gives state 2 here but not there.
		if (pValue < 2.8) {
			map.put(STATE, 1);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_polar_low_sugar);
		} else if (pValue <= 3.9) {
			// 极低血糖到平值
			map.put(STATE, 2);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_low_sugar);
		} else if (pValue < 4.4) {
			// 到正常
			map.put(STATE, 3);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_flat_low_sugar);
		} else if (pState == 1 && pValue <= 7.0) {
			map.put(STATE, 4);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_normal_sugar);
		} else if (pState == 2 && pValue <= 10.0) {
			map.put(STATE, 4);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_normal_sugar);
		} else if (pValue < 16.7) {
			map.put(STATE, 5);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_light_high_sugar);
		} else if (pValue < 33.3) {
			map.put(STATE, 6);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_over_high_sugar);
		} else {
			map.put(STATE, 7);
			map.put(SUGGESTION_RES_ID, R.string.have_diabetes_polar_high_sugar);
		}

		return map;
	}

	/**
	 * <p>
	 * 根据血糖的测量状态，计算判断条件应该采取空腹或餐后算法
	 * </p>
	 * 
	 * @param state
	 *            血糖测量状态
	 * @return int 0:状态0和1；1:空腹血糖；2:餐后血糖
	 */
	public static int requireEatState(int state) {
		// Maps 0 and 1 to 0, and 2, 4, 6 and 7 to 2. Every other value, including 3, 5 and
		// negatives, falls through to 1.
		switch (state) {
		case 0:
			return 0;
		case 1:
			return 0;
		case 2:
			return 2;
		case 4:
			return 2;
		case 6:
			return 2;
		case 7:
			return 2;
		default:
			break;
		}
		return 1;
	}

	/**
	 * <p>
	 * 血糖测量后，会根据测量值，判断并映射成一个综合的数值，帮助用户了解自己的测量结果是什么级别。
	 * </p>
	 * 
	 * 
	 * @param pValue
	 *            当前测量的血糖值
	 * @param state
	 *            当前测量状态
	 * @param pIsDiabetes
	 *            是否是糖尿病用户：true|false
	 * 
	 * 
	 * @return 不论是否是糖尿病用户，返回值均是一张表中的状态代码。
	 * 
	 * @example <table>
	 *          <tr>
	 *          <td>状态代码</td>
	 *          <td>血糖值类型</td>
	 *          <td>建议</td>
	 *          </tr>
	 *          <tr>
	 *          <td>1</td>
	 *          <td>极低血糖</td>
	 *          <td>医护</td>
	 *          </tr>
	 *          <tr>
	 *          <td>2</td>
	 *          <td>低血糖</td>
	 *          <td>医护</td>
	 *          </tr>
	 *          <tr>
	 *          <td>3</td>
	 *          <td>平值血糖</td>
	 *          <td>注意观察</td>
	 *          </tr>
	 *          <tr>
	 *          <td>4</td>
	 *          <td>正常血糖</td>
	 *          <td>注重保持</td>
	 *          </tr>
	 *          <tr>
	 *          <td>5</td>
	 *          <td>高血糖</td>
	 *          <td>注意观察</td>
	 *          </tr>
	 *          <tr>
	 *          <td>6</td>
	 *          <td>过高血糖</td>
	 *          <td>医护</td>
	 *          </tr>
	 *          <tr>
	 *          <td>7</td>
	 *          <td>极高血糖</td>
	 *          <td>医护</td>
	 *          </tr>
	 *          </table>
	 */
	public static Map<String, Integer> sugarDiabetesJudge(double pValue, int pState, boolean pIsDiabetes) {
		// 将测量状态归入空腹、餐后等判断条件
		pState = requireEatState(pState);
		// pState has already been replaced by its eat state, so the rules never see the raw
		// measure state.
		return pIsDiabetes ? sugarDiabetesRule(pValue, pState) : sugarWithoutDiabetesRule(pValue, pState);
	}
}
