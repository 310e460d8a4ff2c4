/*
 * Passes a clicked team item to the guide activity, which decides whether to join or quit the
 * profile it stands for.
 */
package com.sellarel.guide;

import com.sellarel.profile.adapter.TeamAdapter;
import com.sellarel.profile.base.ProfileItem;

/**
 * 选中或取消一个服务团队时加入或退出它。
 */
class ItemClickListener implements TeamAdapter.OnItemClickListener {

	final ServiceAddGuideActivity activity;

	ItemClickListener(ServiceAddGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(ProfileItem item) {
		activity.handleProfileSelected(item);
	}
}
