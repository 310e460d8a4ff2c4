/*
 * Adds one medication code, 100001, mapped to a stop-before-start time message, after base
 * entries.
 */
package com.sellarel.mcloud.errorcode;

import com.sellarel.mcloud_framework.R;

public class MedicationCode extends AbstractCloudStausCode {

	@Override
	protected void initCodeCollect() {
		super.initCodeCollect();
		errorCodeMap.put(100001,
				R.string.medication_code_stop_time_before_start_time);

	}

}
