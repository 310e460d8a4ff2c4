/*
 * Loads an activity's view on an AsyncTask background thread and pads the elapsed time up to a
 * minimum before handing the view back, with onPreLoad and onPostLoad run on the UI thread around
 * it.
 */
package com.sellarel.cloud.base.task;

import android.os.AsyncTask;
import android.view.View;

import com.sellarel.framework.task.BackgroundLoadable;

/**
 * 用于在后台加载Activity Views,并保证最短加载时间。
 */
public class LoadMainInBackgroundTask extends AsyncTask<Void, Object, View> {

	BackgroundLoadable activity;
	int minLoadTime;

	public LoadMainInBackgroundTask(BackgroundLoadable activity, int minLoadTime) {
		this.activity = activity;
		this.minLoadTime = minLoadTime;
	}

	@Override
	protected void onPreExecute() {
		activity.onPreLoad();
	}

	@Override
	protected View doInBackground(Void... params) {

		long t1 = System.currentTimeMillis();

		View view = activity.loadInBackground();

		long t2 = System.currentTimeMillis();
		long t = t2 - t1;

		// Example: with minLoadTime 500 and a load taking 120 ms, the task sleeps 380 ms; a load
		// of 500 ms or more returns at once.
		if (t < minLoadTime) {
			try {
				Thread.sleep(this.minLoadTime - t);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return view;
	}

	@Override
	protected void onPostExecute(View result) {
		activity.onPostLoad(result);
	}
}
