/*
 * Positive-button handler for the birth date dialog that writes the picker's current date into the
 * activity's birthday field as year-month-day text.
 */
package com.sellarel.cloud.bridge;

import android.content.DialogInterface;
import android.widget.DatePicker;

class BirthDateSubmitListener implements DialogInterface.OnClickListener {
	final ThirdPerfectActivity activity;
	final DatePicker picker;

	BirthDateSubmitListener(final ThirdPerfectActivity activity,
			final DatePicker picker) {
		this.activity = activity;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// DatePicker months are zero-based, so index 2 becomes 3. A month or day below 10 gets a
		// leading zero (day 7 becomes "07"), which matches the yyyy-MM-dd parse in doNextAction.
		int month = picker.getMonth() + 1;
		int day = picker.getDayOfMonth();
		String date = picker.getYear()
				+ "-"
				+ (month > 9 ? month : "0" + month)
				+ "-"
				+ (day > 9 ? day : "0" + day);
		activity.editBirthday.setText(date);
	}
}
