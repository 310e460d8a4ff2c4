/*
 * Timer job that hides the snap tips view on the UI thread.
 */
package com.sellarel.libEdgeDetection;

import java.util.TimerTask;

/**
 * 过一会儿收起拍照提示。
 */
class HideHintTask extends TimerTask {

	final PreviewCameraActivity activity;

	HideHintTask(PreviewCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The timer runs on its own thread, and views may only be changed on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.snapTips.setVisibility(android.view.View.GONE);
			}
		});
	}
}
