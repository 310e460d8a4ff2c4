/*
 * Maps measurement-related status codes to Android string resource IDs in initCodeCollect, after
 * the base class's entries. The codes span 41xxx, 45102, 11xxx (upload results and missing
 * readings such as heart rate, blood pressure, blood oxygen, temperature and blood sugar) and
 * 18xxx. The numbers 41800 and 45102 are shared with GroupCode, which maps them to its own
 * strings.
 */
package com.sellarel.mcloud.errorcode;

import android.annotation.SuppressLint;

import com.sellarel.mcloud_framework.R;

@SuppressLint("UseSparseArrays")
class MeasureCode extends AbstractCloudStausCode {

	/**
	 * Empty; the table is built only in initCodeCollect.
	 */
	public MeasureCode() {
	}

	@Override
	protected void initCodeCollect() {
		super.initCodeCollect();
		errorCodeMap.put(41300, R.string.MEASURE_CODE_41300);
		errorCodeMap.put(41301, R.string.MEASURE_CODE_41301);
		errorCodeMap.put(41302, R.string.MEASURE_CODE_41302);
		errorCodeMap.put(41400, R.string.MEASURE_CODE_41400);
		errorCodeMap.put(41401, R.string.MEASURE_CODE_41401);
		errorCodeMap.put(41500, R.string.MEASURE_CODE_41500);
		errorCodeMap.put(41501, R.string.MEASURE_CODE_41501);
		errorCodeMap.put(41502, R.string.MEASURE_CODE_41502);
		errorCodeMap.put(41600, R.string.MEASURE_CODE_41600);
		errorCodeMap.put(41700, R.string.MEASURE_CODE_41700);
		errorCodeMap.put(41800, R.string.MEASURE_CODE_41800);
		errorCodeMap.put(45102, R.string.MEASURE_CODE_45102);
		errorCodeMap.put(11401, R.string.MEASURE_CODE_11401);
		errorCodeMap.put(11403, R.string.MEASURE_CODE_11403);
		errorCodeMap.put(11404, R.string.MEASURE_CODE_11404);
		errorCodeMap.put(11405, R.string.MEASURE_CODE_11405);
		// The 11xxx entries include codes whose resources are named as successes (11611 and 11612
		// further down), so this map is not limited to failures.
		errorCodeMap.put(11451, R.string.MEASURE_CODE_DATA_UPLOAD_FAILURE);
		errorCodeMap.put(11455, R.string.MEASURE_CODE_CANNOT_DISPLAY_SUGGEST);
		errorCodeMap.put(11411, R.string.MEASURE_CODE_HEART_RATE_EMPTY);
		errorCodeMap.put(11412,
				R.string.MEASURE_CODE_SYSTOLIC_PRESSURE_EMPTY);
		errorCodeMap.put(11413,
				R.string.MEASURE_CODE_DIASTOLIC_PRESSURE_EMPTY);
		errorCodeMap.put(11410, R.string.MEASURE_CODE_BLOOD_OXYGEN_EMPTY);
		errorCodeMap.put(11414, R.string.MEASURE_CODE_TEMPERATURE_EMPTY);
		// 11415 concerns a relation between two readings, systolic below diastolic, rather than a
		// single empty field.
		errorCodeMap.put(11415, R.string.MEASURE_CODE_SYSTOLIC_LESS_THAN_DIASTOLIC);
		errorCodeMap.put(18100, R.string.MEASURE_CODE_18100);
		errorCodeMap.put(11450, R.string.MEASURE_CODE_SOMEONT_ELSE_IS_FINISED);
		errorCodeMap.put(11456, R.string.MEASURE_CODE_MEASUREMENT_FOR_OTHERS);
		errorCodeMap.put(18101, R.string.MEASURE_CODE_18101);
		errorCodeMap.put(11612, R.string.MEASURE_CODE_UPLOAD_OTHER_SUCCESS);
		errorCodeMap.put(11611, R.string.MEASURE_CODE_UPLOAD_SELF_SUCCESS);
		errorCodeMap.put(11418, R.string.MEASURE_CODE_BLOOD_SUGAR_EMPTY);
		errorCodeMap.put(11305, R.string.MEASURE_CODE_CORRUPT_MEDIA);
	}
}
