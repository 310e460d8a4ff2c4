/*
 * Negative-button handler for the birth date dialog. It does nothing, so the birthday field keeps
 * its earlier text.
 */
package com.sellarel.cloud.bridge;

import android.content.DialogInterface;

class BirthDateCancelListener implements DialogInterface.OnClickListener {
	final ThirdPerfectActivity activity;

	BirthDateCancelListener(ThirdPerfectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
