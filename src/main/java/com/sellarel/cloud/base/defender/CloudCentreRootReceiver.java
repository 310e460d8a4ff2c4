/*
 * Broadcast receiver that routes push and network broadcasts by their action string. Login-related
 * actions post an auto-login event on the default EventBus. Contact, permission and chat pushes
 * are wrapped in a CloudPush built from the intent extras, then turned into cache updates and
 * PropertyCenter property-change notifications that listeners use to refresh. Network changes also
 * fire a connection-state property, and on disconnect the push connection is stopped first.
 * Actions matching no branch are ignored.
 */
package com.sellarel.cloud.base.defender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.UnreadMessageCenter;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.cloud.contact.ContactPersonModule;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.defender.CloudPush;

import de.greenrobot.event.EventBus;

/**
 * 在推送控制模块中，分发Jpush 的不同的消息，并根据不同的消息，来做出不同的响应。
 */
public class CloudCentreRootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Posting the auto-login event is the step the log describes as registering the id with
		// the cloud.
		if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_registration_id")) {
			Log.d(AccountProxy.class.getSimpleName(), "call:将RID 注册到云端");
			EventBus.getDefault().post(AccountProxy.EventLogin.obtainAutoLoginEvent());

		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_net_connected")) {
			Log.d(AccountProxy.class.getSimpleName(), "call:检测网络离线断开 有没有顶号事件发生");
			EventBus.getDefault().post(AccountProxy.EventLogin.obtainAutoLoginEvent());
			// Fired after the login event, with true as the new value of property_connect_state.
			this.notifierConnectionStateChanged(true);
		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_net_disconnected")) {
			// 移除JPUSH推送连接
			DefenderServiceManager.getInstance().stopJPush();
			// The push connection has already been stopped when listeners are told the state is
			// false.
			this.notifierConnectionStateChanged(false);
		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_push_login_invalid")) {
			Log.d(AccountProxy.class.getSimpleName(), "call:登陆失效推送校验");
			EventBus.getDefault().post(AccountProxy.EventLogin.obtainAutoLoginEvent());
		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_push_contact_invite")) {// 邀请添加联系人
			// Contact invites, permission applications and permission responses share one handler;
			// only perm_response gets extra handling inside it.
			this.receiveActionNotificationMessage(context, new CloudPush(intent.getExtras()));
		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_push_contact_chat")) {// 新私信（针对个人）
			this.receiveNewChatMessage(context, new CloudPush(intent.getExtras()));
		} else if (TextUtils.equals(action, "com.sellarel.cloud.definder.action_push_subscribe_admin_chat")) {// 新私信（针对管理员）
			// Admin and group subscription chats reach the same handler, which ignores the push
			// content and only fires a refresh.
			this.receiveNewSubChatMessage(context, new CloudPush(intent.getExtras()));
		} else if (TextUtils.equals(action, "com.sellarel.cloud.definder.action_push_subscribe_chat")) {// 新私信（针对关注团体）
			this.receiveNewSubChatMessage(context, new CloudPush(intent.getExtras()));
		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_push_perm_apply")) {// 权限申请
			this.receiveActionNotificationMessage(context, new CloudPush(intent.getExtras()));
		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_push_perm_response")) {// 权限反馈
			this.receiveActionNotificationMessage(context, new CloudPush(intent.getExtras()));
		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_push_contact_del")) {// 联系人解绑

			CloudPush pushDate = new CloudPush(intent.getExtras());
			Account account = AccountProxy.getInstance().getCurrentAccount();

			// The other party's id from the push is mapped to a contact id, and the session is
			// deleted only if it exists; a missing other id fails with NullPointerException at
			// intValue.
			boolean flag = MessageSessionCache.deleteSessionIfExist(account, ContactCache.queryForContactID(account, pushDate.getExtraOtherId().intValue()));
			// Chat room and contact list refresh only when a session was actually removed.
			if (flag) {
				PropertyCenter.getInstance().firePropertyChange("property_refresh_chatroom", null, null);
				PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
			}

		} else if (TextUtils.equals(action, "com.sellarel.cloud.defender.action_push_contact_response")) {// 反馈的推送
			CloudPush pushDate = new CloudPush(intent.getExtras());
			// Only a response of exactly "Y" refreshes the contact list; any other value, null
			// included, does nothing.
			if (TextUtils.equals(pushDate.getExtraResponse(), "Y")) {// 关联成功
				PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
			}

		}
	}

	private void receiveActionNotificationMessage(Context context, CloudPush cPush) {
		// Pushes without a message id are dropped before any server fetch or unread-count change.
		if (cPush == null || cPush.getExtraMsgId() == null)
			return;
		ContactController comtroller = ContactPersonModule.getInstance().getCacheController();
		// Every accepted notification asks the server for new contact items, with all three
		// arguments null.
		comtroller.getNewItemsFromServer(null, null, null);
		// 如果是认证通过了信息，就Refresh列表
		if (TextUtils.equals(cPush.getExtraType(), "perm_response")) {
			// Permission responses also show the push text as a toast and refresh the contact
			// list.
			ToastUtils.show(CloudApplication.getInstance().getApplicationContext(), cPush.getPushContent());
			PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);

		}
		// The message id is recorded as unread, then the notification list is told to refresh,
		// with the push itself as the new value.
		UnreadMessageCenter.addNotification(cPush.getExtraMsgId());
		PropertyCenter.getInstance().firePropertyChange("property_refresh_notify", null, cPush);
	}

	private void receiveNewChatMessage(Context context, CloudPush cPush) {
		// The push's group id serves as the other party's id, as the inline note says.
		Long otherId = cPush.getExtraGroupId();// 另一方的cid
		Long sendID = cPush.getExtraSendId();// 发送者cid
		Account account = AccountProxy.getInstance().getCurrentAccount();

		// Chat room refresh fires only when the session cache reports a change.
		boolean flag = MessageSessionCache.updateSessionByJpush(account, otherId, sendID);

		if (flag)
			PropertyCenter.getInstance().firePropertyChange("property_refresh_chatroom", null, null);

	}

	private void receiveNewSubChatMessage(Context context, CloudPush cPush) {
		// Context and push are unused, so every subscription chat push triggers the same refresh.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_subscribe_chat", null, null);
	}

	private void notifierConnectionStateChanged(boolean isFresh) {
		// isFresh is sent as the new value: true after a connect, false after a disconnect.
		PropertyCenter.getInstance().firePropertyChange("property_connect_state", null, isFresh);
	}
}
