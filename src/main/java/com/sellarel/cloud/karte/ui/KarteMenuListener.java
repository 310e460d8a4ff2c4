/*
 * Reloads the chart list through the activity's presenter for the type picked; (position + 1) % 4
 * turns position 3 into 4 % 4 = 0, all.
 */
package com.sellarel.cloud.karte.ui;

import com.sellarel.mcloud.util.PopupMenuHelper;

/**
 * 病历类型的筛选菜单，依次为手术记录(1)、出院小结(2)、其他记录(3)、全部(0)。
 */
class KarteMenuListener implements PopupMenuHelper.OnItemClickListener {

	final KarteActivity activity;

	KarteMenuListener(KarteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int position) {
		activity.getPresenter().loadKartes(activity, (position + 1) % 4);
	}
}
