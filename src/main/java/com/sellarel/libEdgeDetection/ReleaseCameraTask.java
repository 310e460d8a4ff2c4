/*
 * Timer job that closes the camera if, by the time it runs, the activity has lost window focus and
 * is not already finishing.
 */
package com.sellarel.libEdgeDetection;

import java.util.TimerTask;

/**
 * 离开相机界面后关闭它，相机随之释放；已在关闭的不再处理。
 */
class ReleaseCameraTask extends TimerTask {

	final PreviewCameraActivity activity;

	ReleaseCameraTask(PreviewCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked on the UI thread when the task fires, not when it was scheduled.
				if (!activity.isFinishing() && !activity.hasWindowFocus()) {
					activity.exitCamera();
				}
			}
		});
	}
}
