/*
 * AsyncTaskLoader that shows an optional Progress while loading. onStartLoading starts the
 * progress and forces a load; deliverResult closes the progress before passing the result on.
 */
package com.sellarel.framework.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * 后台加载器：startLoading 时显示 {@link Progress} 并开始加载，交付结果时关闭进度。
 */
public abstract class BaseAsyncLoader extends AsyncTaskLoader<BaseResult> {

	private Progress progress;

	public BaseAsyncLoader(Context context) {
		super(context);
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	@Override
	protected void onStartLoading() {
		if (progress != null)
			progress.startProgress();
		// forceLoad on every start means each start reloads instead of reusing an earlier result.
		forceLoad();
	}

	@Override
	public void deliverResult(BaseResult data) {
		// Closed before delivery so the host sees the result with the progress already gone.
		if (progress != null)
			progress.finishProgress();
		super.deliverResult(data);
	}
}
