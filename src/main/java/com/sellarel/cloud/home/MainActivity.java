/*
 * Main tab screen. initUI hooks up the five tab buttons, registers with EventBus and
 * PropertyCenter, and shows the first tab. showTab replaces the container fragment and marks the
 * chosen tab selected. New-message counts are requested on resume and on notification or chat
 * property changes. NewMsgBean events set the contact and service badges.
 */
package com.sellarel.cloud.home;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.archive.ArchiveFragment;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.FragmentListFriend;
import com.sellarel.cloud.home.controller.MainTabController;
import com.sellarel.cloud.home.eventbean.NewMsgBean;
import com.sellarel.cloud.setting.SettingFragment;
import com.sellarel.cloud.subscribe.ServiceFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import de.greenrobot.event.EventBus;

/**
 * 主界面：底部标签切换首页、档案、服务、联系人、设置，标签页改写本界面的标题栏
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PropertyChangeListener {

	/**
	 * Parallel to TABS: index i here is the button for TABS[i], and index 0 is the tab shown at
	 * start.
	 */
	private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_archive, R.id.tab_service, R.id.tab_contact, R.id.tab_setting};
	/**
	 * 各标签的页面：FragmentHome、archive.ArchiveFragment、cloud.subscribe.ServiceFragment、联系人列表、
	 * setting.SettingFragment；每次显示一个新的页面，参数是当前帐号
	 */
	private static final Class<?>[] TABS = {FragmentHome.class, ArchiveFragment.class, ServiceFragment.class, FragmentListFriend.class,
			SettingFragment.class};

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_main_tabs);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		// Registered here and unregistered in onDestroy, so badge and refresh events keep arriving
		// while the activity is in the background.
		EventBus.getDefault().register(this);
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainTabController.reqNewMsg(AccountProxy.getInstance().getCurrentAccount().getAccessToken());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * 推送来了新的通知或私信，重新读取标签上的新消息数
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if (name.equals("property_refresh_notify") || name.equals("property_refresh_chatroom") || name.equals("property_refresh_subscribe_chat")) {
			MainTabController.reqNewMsg(AccountProxy.getInstance().getCurrentAccount().getAccessToken());
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
		// Compares classes, so a click on the tab already showing keeps its fragment and state and
		// only marks the selection again.
		if (shown == null || shown.getClass() != TABS[index]) {
			// 标题栏是本界面的：收回上一个标签留下的按钮和点击，新标签显示时再设它自己的
			findViewById(R.id.actionbar_title).setOnClickListener(null);
			for (int id : new int[] {R.id.actionbar_left, R.id.actionbar_left_message, R.id.actionbar_right}) {
				findViewById(id).setOnClickListener(null);
				findViewById(id).setVisibility(View.GONE);
			}
			Fragment tab = Fragment.instantiate(this, TABS[index].getName(), AccountProxy.getInstance().getAccessTokenBundle());
			// Uses commit rather than commitAllowingStateLoss, so a tab switch must happen before
			// state is saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, tab).commit();
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}

	/**
	 * 联系人和服务的新消息数标在标签上
	 */
	public void onEventMainThread(NewMsgBean bean) {
		showBadge((TextView) findViewById(R.id.tab_contact_badge), bean.contactMsgCount);
		showBadge((TextView) findViewById(R.id.tab_service_badge), bean.serviceMsgCount);
	}

	private void showBadge(TextView badge, int count) {
		badge.setText(String.valueOf(count));
		// Example: a count of 0 hides the badge, and 3 shows "3"; the text is set even when the
		// badge is hidden.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
