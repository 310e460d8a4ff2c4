package com.sellarel.widget;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * TimePickerDialog that changes a time already set, such as a reminder's; any time of day can
 * be picked.
 */
public class TimeUpdateDialog extends TimePickerDialog {

	public TimeUpdateDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	/**
	 * Opens the picker on hm (hour, minute), null keeping the constructor's time; the day ymd does
	 * not limit it.
	 */
	public void setYMDHHMM(int[] ymd, int[] hm) {
		if (hm != null) {
			updateTime(hm[0], hm[1]);
		}
	}
}
