/*
 * Click handler that asks the camera activity to take a photo.
 */
package com.sellarel.libEdgeDetection;

import android.view.View;

/**
 * 拍照。
 */
class SnapClickListener implements View.OnClickListener {

	final PreviewCameraActivity activity;

	SnapClickListener(PreviewCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.takePhoto();
	}
}
