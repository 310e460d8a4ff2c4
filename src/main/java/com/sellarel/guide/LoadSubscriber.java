/*
 * Loads the team list into the guide activity's adapter and keeps a progress dialog up while the
 * request runs. The dialog opens in onStart and closes on completion or on error, whichever ends
 * the stream.
 */
package com.sellarel.guide;

import android.content.Context;

import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.profile.base.ProfileItem;

import org.json.JSONObject;

/**
 * 列出服务团队；请求期间显示进度。
 */
class LoadSubscriber extends ResultDispatchSubscriber<JSONObject> {

	final ServiceAddGuideActivity activity;
	final SimpleDialogProgress progress;

	LoadSubscriber(ServiceAddGuideActivity activity, Context context, SimpleDialogProgress progress) {
		super(context);
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void onStart() {
		super.onStart();
		progress.startProgress();
	}

	@Override
	public void onNext(JSONObject result) {
		// Replaces every adapter item with the profiles parsed from the reply's root array.
		activity.adapter.setItems(ProfileItem.parse(result.optJSONArray("root")));
	}

	@Override
	public void onCompleted() {
		super.onCompleted();
		progress.finishProgress();
	}

	@Override
	public void onError(Throwable e) {
		// The dialog is closed before the inherited error handling runs, so the dialog is gone
		// whatever that handling does.
		progress.finishProgress();
		super.onError(e);
	}
}
