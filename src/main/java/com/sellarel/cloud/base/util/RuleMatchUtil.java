/*
 * Finds advice text for a reading in a JSON rule table stored as a string in RuleListPreference,
 * keyed by measurement type. Each rule holds a "conds" array and a "description". The retquire*
 * methods walk the rules in order and return the description of the first rule with a condition
 * that the reading satisfies, or null when none matches or a JSONException occurs. Each condition
 * is a string such as ">= 7.0", tested by numMatch with the number extracted by requireMatchNum.
 */
package com.sellarel.cloud.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sellarel.mcloud.preference.RuleListPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遍历规则数据表
 */
public class RuleMatchUtil {

	private static final String TAG = "RuleMatchUtil";

	/**
	 * Codes 0–2 returned by convertEatState and compared with a condition's "value_period".
	 */
	private static final int BEFORE_DAWN = 0;

	private static final int BEFORE_MEAL = 1;

	private static final int AFTER_MEAL = 2;

	/**
	 * 将json转化为json数组
	 * 
	 * @param measureType
	 *            oxy/bp/et
	 * @param context
	 * @return
	 */
	private static JSONArray getMeasureType(String measureType, Context context) {
		// A parse failure or a missing key is logged and gives null, which analysisJsonList turns
		// into an empty list.
		RuleListPreference mRulePreference = RuleListPreference.getInstance(context);
		String rule = mRulePreference.getRuleList();
		JSONArray ruleList = null;
		try {
			JSONObject json = new JSONObject(rule);
			ruleList = json.getJSONArray(measureType);
		} catch (JSONException e) {
			Log.e(TAG, "解析异常");
			e.printStackTrace();
		}
		return ruleList;
	}

	/**
	 * 解析JSONArray字段
	 * 
	 * @param jsonArray
	 * @return
	 */
	private static ArrayList<JSONObject> analysisJsonList(JSONArray jsonArray) {
		ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
		// The null check sits in the loop condition, so a null array yields an empty list;
		// elements that are not objects are logged and skipped.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(i);
				jsonList.add(jsonObject);
			} catch (JSONException e) {
				Log.e("JSONObject", "JSONObject解析失败");
				e.printStackTrace();
			}
		}
		return jsonList;
	}

	/**
	 * 将测量餐别转化为对应字段
	 * 
	 * @param eatName
	 * @return
	 */
	public static int convertEatState(String eatName) {
		int eatSeason = -1;
		if (!TextUtils.isEmpty(eatName)) {
			// The exact names are tested first because "睡前" also contains "前". "早餐前" gives 1,
			// "午餐后" gives 2, and an empty name or one with neither character gives -1.
			if (eatName.equals("凌晨") || eatName.equals("睡前"))
				eatSeason = RuleMatchUtil.BEFORE_DAWN;
			else if (eatName.contains("前"))
				eatSeason = RuleMatchUtil.BEFORE_MEAL;
			else if (eatName.contains("后"))
				eatSeason = RuleMatchUtil.AFTER_MEAL;
		}
		return eatSeason;
	}

	/**
	 * 根据表达式来于实际比较字段是否满足条件
	 * 
	 * @param value
	 *            实测数值
	 * @param range
	 *            表达式
	 * @return
	 */
	private static boolean numMatch(double value, String range) {
		boolean isMatch = false;
		// Two-character operators are tested before the one-character ones they contain: "<= 7"
		// would otherwise take the "<" branch and leave "= 7" to parse. A string with no operator
		// gives false.
		if (range.contains("<="))
			isMatch = value <= requireMatchNum("<=", range);
		else if (range.contains(">="))
			isMatch = value >= requireMatchNum(">=", range);
		else if (range.contains("<>"))
			isMatch = value != requireMatchNum("<>", range);
		else if (range.contains(">"))
			isMatch = value > requireMatchNum(">", range);
		else if (range.contains("<"))
			isMatch = value < requireMatchNum("<", range);
		else if (range.contains("="))
			isMatch = value == requireMatchNum("=", range);
		return isMatch;
	}

	/**
	 * 根据匹配表达式来进行字符串的数字截取
	 * 
	 * @param compare
	 * @param value
	 * @return
	 */
	private static double requireMatchNum(String compare, String value) {
		// split treats compare as a regex, and none of these operators is special in one. The
		// number after the first operator is kept, e.g. ">= 6.1" splits to ["", " 6.1"] and gives
		// 6.1. Text that is not a number throws NumberFormatException, which is not a
		// JSONException.
		String valuses[] = value.split(compare);
		return Double.valueOf(valuses[1].trim());
	}

	/**
	 * 根据表达式转换是否患病
	 * 
	 * @param isSick
	 * @return
	 */
	private static String matchSick(boolean isSick) {
		// "Y" or "N" is compared case-insensitively with a condition's "sick_diabetes".
		String str = "N";
		if (isSick)
			str = "Y";
		return str;
	}

	/**
	 * 临检规则遍历
	 * 
	 * @param currentValue
	 *            当前测量值
	 * @param measureState
	 *            QueryIntervalTaskDefaultResult.getState()
	 * @param isSick
	 * @param testType
	 * @param context
	 * @return 返回符合的建议
	 */
	@SuppressWarnings("deprecation")
	public static String retquireSugarDoctorSuggest(double currentValue, String measureState, boolean isSick, String testType, Context context) {

		String sickState = matchSick(isSick);
		JSONArray jsonArray = getMeasureType(testType, context);
		ArrayList<JSONObject> ruleList = analysisJsonList(jsonArray);
		int eatState = convertEatState(measureState);
		try {
			for (int j = 0; j < ruleList.size(); j++) {
				JSONObject jsonObject = ruleList.get(j);
				// A rule without "conds" throws JSONException, which ends the whole search and
				// returns null.
				JSONArray condArray = jsonObject.getJSONArray("conds");
				for (int i = 0; i < condArray.length(); i++) {
					JSONObject cond = condArray.getJSONObject(i);
					// A condition with "sick_diabetes" applies only when it equals the patient's
					// Y/N. A condition without it applies when its "value_period" equals eatState,
					// or always if it has no "value_period". Only an applicable condition has its
					// "value1" tested.
					if (cond.has("sick_diabetes") && sickState.equalsIgnoreCase(cond.getString("sick_diabetes"))) {
						boolean isMatch = numMatch(currentValue, cond.getString("value1"));
						if (isMatch) {
							String sugestion = ruleList.get(j).getString("description");
							return sugestion;
						}
					} else {
						if (!cond.has("sick_diabetes")) {
							if (cond.has("value_period")) {
								if (cond.getInt("value_period") == eatState) {
									boolean isMatch = numMatch(currentValue, cond.getString("value1"));
									if (isMatch) {
										String sugestion = ruleList.get(j).getString("description");
										return sugestion;
									}
								}
							} else {
								boolean isMatch = numMatch(currentValue, cond.getString("value1"));
								if (isMatch) {
									String sugestion = ruleList.get(j).getString("description");
									return sugestion;
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 计算血氧规则表后返回建议
	 * 
	 * @param value
	 * @param testType
	 * @param context
	 * @return
	 */
	public static String retquireDoctorOxySuggest(double value, String testType, Context context) {
		// Always reads the "oxy" table; testType is not used.
		JSONArray jsonArray = getMeasureType("oxy", context);
		ArrayList<JSONObject> ruleList = analysisJsonList(jsonArray);
		try {
			for (int i = 0; i < ruleList.size(); i++) {
				JSONArray condArray = ruleList.get(i).getJSONArray("conds");
				// Conditions are tested from last to first within each rule, while rules are still
				// taken in order.
				for (int j = condArray.length() - 1; j >= 0; j--) {
					JSONObject cond = condArray.getJSONObject(j);
					boolean matchSpo2 = numMatch(value, cond.getString("value1"));
					if (matchSpo2) {
						String sugestion = ruleList.get(i).getString("description");
						return sugestion;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 血压的规则表
	 * 
	 * @param systolicPressure
	 * @param diastolicPressure
	 * @param context
	 * @return 返回相应的建议 null为找不到相应匹配内容
	 */
	public static String retquireDoctorBpSuggest(double systolicPressure, double diastolicPressure, Context context) {
		JSONArray jsonArray = getMeasureType("bp", context);
		ArrayList<JSONObject> ruleList = analysisJsonList(jsonArray);
		try {
			for (int j = 0; j < ruleList.size(); j++) {
				JSONArray condArray = ruleList.get(j).getJSONArray("conds");
				for (int i = 0; i < condArray.length(); i++) {
					JSONObject cond = condArray.getJSONObject(i);
					// isNull is also true when the key is absent. A condition with only value1
					// tests systolic, one with only value2 tests diastolic, and one with both
					// needs both to hold.
					if (cond.isNull("value2")) {
						boolean matchPre = numMatch(systolicPressure, cond.getString("value1"));
						if (matchPre) {
							String sugestion = ruleList.get(j).getString("description");
							return sugestion;
						}
					}
					if (cond.isNull("value1")) {
						if (numMatch(diastolicPressure, cond.getString("value2"))) {
							String sugestion = ruleList.get(j).getString("description");
							return sugestion;
						}
					}
					// E.g. value1 ">= 140" and value2 ">= 90" with 150/85 fails, because the
					// diastolic value is below 90.
					if (!cond.isNull("value1") && !cond.isNull("value2") && numMatch(systolicPressure, cond.getString("value1")) && numMatch(diastolicPressure, cond.getString("value2"))) {
						String suggestion = ruleList.get(j).getString("description");
						return suggestion;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 额温规则表
	 * 
	 * @param eT
	 * @param testType
	 *            et,et1 额温测量类型(自测/他测)
	 * @param context
	 * @return
	 */
	public static String retquireDoctorEtSuggest(double eT, String testType, Context context) {
		// testType picks the table, e.g. "et" or "et1", and the first rule with any matching
		// "value1" wins.
		JSONArray jsonArray = getMeasureType(testType, context);
		ArrayList<JSONObject> ruleList = analysisJsonList(jsonArray);
		try {
			for (int j = 0; j < ruleList.size(); j++) {
				JSONArray condArray = ruleList.get(j).getJSONArray("conds");
				for (int i = 0; i < condArray.length(); i++) {
					JSONObject cond = condArray.getJSONObject(i);
					boolean matchEt = numMatch(eT, cond.getString("value1"));
					if (matchEt) {
						String sugestion = ruleList.get(j).getString("description");
						return sugestion;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
