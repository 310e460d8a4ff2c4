/*
 * Handles the answer to a quit request with the same behaviour as a join. A success is ignored,
 * and a failure reverts the profile's selection and refreshes the list.
 */
package com.sellarel.guide;

import android.content.Context;

import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.profile.base.ProfileItem;

/**
 * 退出一个服务团队；不成时恢复它的选中状态。
 */
class QuitSubscriber extends JoinSubscriber {

	QuitSubscriber(ServiceAddGuideActivity activity, Context context, SimpleDialogProgress progress, ProfileItem profile) {
		super(activity, context, progress, profile);
	}
}
