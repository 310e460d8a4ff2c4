/*
 * Builds ordered lists of raw audio resource ids so that a measurement can be read aloud. Each
 * prepare method queues fixed phrase clips, then the spoken form of each number from getRawList,
 * then a unit clip where one is added. getRawList splits a whole number into hundreds, tens and
 * units clips. The float version adds a "point" clip and one clip per fractional digit. The caller
 * plays the ids in list order.
 */
package com.sellarel.cloud.base.util;

import com.sellarel.mcloud.kidney.R;

import java.util.LinkedList;
import java.util.List;

public class VoiceMaterialUtil {

	/**
	 * 语音播报“您测量的血氧饱和度[值]%,脉率[值]。”
	 * 
	 * @param value1
	 *            血氧饱和度值
	 * @param value2
	 *            脉率值
	 * @return 音频资源id集合
	 * 
	 */
	public static List<Integer> prepareOxygenVoiceFiles(int value1, int value2) {
		// Example: values 98 and 72 give yours, blood_oxygen, the_result_is, oxygen_saturation,
		// percent, n_90, n_8, heart_rate, n_70, n_2.
		List<Integer> rawList = new LinkedList<Integer>();
		rawList.add(R.raw.yours);
		rawList.add(R.raw.blood_oxygen);
		rawList.add(R.raw.the_result_is);
		rawList.add(R.raw.oxygen_saturation);
		rawList.add(R.raw.percent);
		rawList.addAll(getRawList(value1));
		rawList.add(R.raw.heart_rate);
		rawList.addAll(getRawList(value2));
		return rawList;
	}

	/**
	 * Example: 5.6 gives yours, blood_glucose, the_result_is, n_5, point, n_6, mmol_per_l.
	 */
	public static List<Integer> prepareBloodGlucoseVoiceFiles(float value) {
		List<Integer> rawList = new LinkedList<Integer>();
		rawList.add(R.raw.yours);
		rawList.add(R.raw.blood_glucose);
		rawList.add(R.raw.the_result_is);
		rawList.addAll(getRawList(value));
		rawList.add(R.raw.mmol_per_l);
		return rawList;
	}

	public static List<Integer> prepareEarTemperatureVoiceFiles(String value) {
		List<Integer> rawList = new LinkedList<Integer>();
		rawList.add(R.raw.yours);
		rawList.add(R.raw.ear_temperature);
		rawList.add(R.raw.the_result_is);
		// Float.valueOf throws NumberFormatException for text that is not a number, so the value
		// must already be numeric.
		rawList.addAll(getRawList(Float.valueOf(value).floatValue()));
		rawList.add(R.raw.degree_celsius);
		return rawList;
	}

	/**
	 * The same unit clip, chosen by isKpa, follows both the systolic and the diastolic reading.
	 */
	public static List<Integer> preparePressureVoiceFiles(float value1, float value2, boolean isKpa) {
		List<Integer> rawList = new LinkedList<Integer>();
		rawList.add(R.raw.yours);
		rawList.add(R.raw.blood_pressure);
		rawList.add(R.raw.the_result_is);
		rawList.add(R.raw.systolic_pressure);
		rawList.addAll(getRawList(value1));
		if (isKpa)
			rawList.add(R.raw.kpa);
		else
			rawList.add(R.raw.mmhg);

		rawList.add(R.raw.diastolic_pressure);
		rawList.addAll(getRawList(value2));
		if (isKpa)
			rawList.add(R.raw.kpa);
		else
			rawList.add(R.raw.mmhg);
		return rawList;
	}

	public static void preparePressureGuideVoiceFiles() {

	}

	/**
	 * Any value missing from the table, such as 11 or 400, returns 0 rather than a clip id.
	 * Callers therefore pass only single digits, whole tens from 10 to 90, or 100, 200 or 300.
	 */
	private static Integer getRawIdByDigital(int digitalLive) {
		Integer rawID = 0;
		switch (digitalLive) {
		case 0:
			rawID = R.raw.n_0;
			break;
		case 1:
			rawID = R.raw.n_1;
			break;
		case 2:
			rawID = R.raw.n_2;
			break;
		case 3:
			rawID = R.raw.n_3;
			break;
		case 4:
			rawID = R.raw.n_4;
			break;
		case 5:
			rawID = R.raw.n_5;
			break;
		case 6:
			rawID = R.raw.n_6;
			break;
		case 7:
			rawID = R.raw.n_7;
			break;
		case 8:
			rawID = R.raw.n_8;
			break;
		case 9:
			rawID = R.raw.n_9;
			break;
		case 10:
			rawID = R.raw.n_10;
			break;
		case 20:
			rawID = R.raw.n_20;
			break;
		case 30:
			rawID = R.raw.n_30;
			break;
		case 40:
			rawID = R.raw.n_40;
			break;
		case 50:
			rawID = R.raw.n_50;
			break;
		case 60:
			rawID = R.raw.n_60;
			break;
		case 70:
			rawID = R.raw.n_70;
			break;
		case 80:
			rawID = R.raw.n_80;
			break;
		case 90:
			rawID = R.raw.n_90;
			break;
		case 100:
			rawID = R.raw.n_100;
			break;
		case 200:
			rawID = R.raw.n_200;
			break;
		case 300:
			rawID = R.raw.n_300;
			break;
		}
		return rawID;
	}

	/**
	 * Negative values and values of 1000 or more produce an empty list. Examples: 7 gives n_7, 45
	 * gives n_40 and n_5, and 40 gives n_40 alone.
	 */
	private static List<Integer> getRawList(int dataLive) {
		List<Integer> rawList = new LinkedList<Integer>();
		if (dataLive >= 0) {
			if (dataLive < 10) {
				rawList.add(getRawIdByDigital(dataLive));
			} else if (dataLive < 100) {
				int number10 = dataLive / 10 * 10;
				int number1 = dataLive % 10;
				rawList.add(getRawIdByDigital(number10));
				if (number1 != 0) {
					rawList.add(getRawIdByDigital(number1));
				}
			} else if (dataLive < 1000) {
				int number100 = dataLive / 100 * 100;
				int number10 = dataLive / 10 % 10 * 10;
				int number1 = dataLive % 10;
				rawList.add(getRawIdByDigital(number100));
				// The tens clip is added whenever either lower digit is non-zero. A zero tens
				// digit is then spoken as n_0: 105 gives n_100, n_0, n_5, while 120 gives n_100,
				// n_20 and 200 gives n_200 alone.
				if ((number10 != 0) | (number1 != 0)) {
					rawList.add(getRawIdByDigital(number10));
				}
				if (number1 != 0) {
					rawList.add(getRawIdByDigital(number1));
				}
			}
		}
		return rawList;
	}

	/**
	 * The whole part comes from the (int) cast, which truncates. The fraction is read from
	 * String.valueOf text, so 36.5 gives "5" and 7.0 gives "0". A fraction of "0" adds no point
	 * clip.
	 */
	private static List<Integer> getRawList(float dataLive) {
		List<Integer> rawList = getRawList((int) dataLive);
		String[] dotNumberArray = String.valueOf(dataLive).split("[.]");
		String dotNumber = null;
		if (dotNumberArray.length > 1)
			dotNumber = String.valueOf(dataLive).split("[.]")[1];
		if (dotNumber != null && !dotNumber.equals("0")) {
			rawList.add(R.raw.point);
			for (int i = 0; i < dotNumber.length(); i++) {
				// Each fractional character becomes its own digit clip: 12.25 gives n_10, n_2,
				// point, n_2, n_5.
				rawList.add(getRawIdByDigital(Integer.valueOf("" + dotNumber.charAt(i))));
			}
		}
		return rawList;
	}

	/**
	 * The double is narrowed to float first, so its digits come from the float's text form.
	 */
	private static List<Integer> getRawList(double dataLive) {
		return getRawList((float) dataLive);
	}
}
