/*
 * Host that loads its main view off the UI thread between a pre and post step.
 */
package com.sellarel.framework.task;

import android.view.View;

/**
 * 可在后台加载界面的宿主（见 LoadMainInBackgroundTask）。
 */
public interface BackgroundLoadable {

	void onPreLoad();

	View loadInBackground();

	void onPostLoad(View container);
}
