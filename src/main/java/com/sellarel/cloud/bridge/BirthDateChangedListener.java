/*
 * Date-change callback given to the birth date picker's init. It ignores every change, because the
 * field is only updated on submit.
 */
package com.sellarel.cloud.bridge;

import android.widget.DatePicker;

class BirthDateChangedListener implements DatePicker.OnDateChangedListener {

	final ThirdPerfectActivity activity;

	BirthDateChangedListener(ThirdPerfectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}

}
