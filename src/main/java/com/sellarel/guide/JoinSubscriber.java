/*
 * Handles the answer to a join request. A success changes nothing on screen. A failure flips the
 * profile's selected flag back and redraws the list.
 */
package com.sellarel.guide;

import android.content.Context;

import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.profile.base.ProfileItem;

import org.json.JSONObject;

/**
 * 加入一个服务团队；不成时恢复它的选中状态。
 */
class JoinSubscriber extends LoadSubscriber {

	final ProfileItem profile;

	JoinSubscriber(ServiceAddGuideActivity activity, Context context, SimpleDialogProgress progress, ProfileItem profile) {
		super(activity, context, progress);
		this.profile = profile;
	}

	/**
	 * Left empty so a join reply keeps the list as it is; the inherited onNext would replace the
	 * adapter items with the reply's root array.
	 */
	@Override
	public void onNext(JSONObject result) {
	}

	@Override
	public void onError(Throwable e) {
		// Undoes the toggle made before the request, then refreshes the adapter so the row shows
		// the restored state.
		profile.setSelected(!profile.isSelected());
		activity.adapter.notifyDataSetChanged();
		super.onError(e);
	}
}
