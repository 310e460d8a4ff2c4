/*
 * Sends a click on the add-chart screen's title back button to
 * AddKarteContainerActivity.onBackPressed.
 */
package com.sellarel.cloud.karte.ui;

import android.view.View;

/**
 * 标题栏的返回：与返回键相同。
 */
class AddKarteBackListener implements View.OnClickListener {

	final AddKarteContainerActivity activity;

	AddKarteBackListener(AddKarteContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
