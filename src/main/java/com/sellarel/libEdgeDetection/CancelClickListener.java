/*
 * Forwards each click on the view it is set on to the given PreviewCameraActivity's exitCamera.
 */
package com.sellarel.libEdgeDetection;

import android.view.View;

/**
 * 取消：关闭相机。
 */
class CancelClickListener implements View.OnClickListener {

	final PreviewCameraActivity activity;

	/**
	 * The activity must not be null, since onClick calls it without a check.
	 */
	CancelClickListener(PreviewCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitCamera();
	}
}
