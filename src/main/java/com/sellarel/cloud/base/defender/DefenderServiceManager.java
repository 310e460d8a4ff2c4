/*
 * Wraps JPush calls with the application context and tracks the last known network state,
 * broadcasting a connect or disconnect action, limited to this package, when a notifying check
 * sees a change. JPushReceiver turns each custom message into either a push dialog or a broadcast
 * whose action is built from the message's type.
 */
package com.sellarel.cloud.base.defender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.dialog.PushDialogActivity;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.defender.CloudPush;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送守护：管理JPush的连接，并在网络连接状态变化时发出广播，由{@link CloudCentreRootReceiver}处理。
 */
public class DefenderServiceManager {

	public static final String ACTION_NET_CONNECTED = "com.sellarel.cloud.defender.action_net_connected";

	public static final String ACTION_NET_DISCONNECTED = "com.sellarel.cloud.defender.action_net_disconnected";

	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final DefenderServiceManager instance = new DefenderServiceManager();

	/**
	 * 最近一次检测到的网络连接状态
	 */
	private boolean connected = true;

	public static DefenderServiceManager getInstance() {
		return instance;
	}

	private Context getContext() {
		return CloudApplication.getInstance().getApplicationContext();
	}

	/**
	 * 连接推送服务
	 *
	 * @param checkState 是否随即检测网络连接状态
	 */
	public void connectService(boolean checkState) {
		// Push is resumed before any network check.
		JPushInterface.resumePush(getContext());
		if (checkState) {
			checkConnectState(true);
		}
	}

	/**
	 * 检测网络连接状态，与上次不同且notify为true时发出连接或断开的广播
	 */
	public synchronized void checkConnectState(boolean notify) {
		boolean now = NetUtil.isConnect(getContext());
		// connected starts as true, so a first notifying check while offline sends DISCONNECTED
		// and one while online sends nothing; a check without notify still updates the state.
		if (notify && now != connected) {
			// setPackage limits delivery to this app's receivers.
			getContext().sendBroadcast(new Intent(now ? ACTION_NET_CONNECTED : ACTION_NET_DISCONNECTED).setPackage(getContext().getPackageName()));
		}
		connected = now;
	}

	public void stopJPush() {
		JPushInterface.stopPush(getContext());
	}

	public boolean isJpushStopped() {
		return JPushInterface.isPushStopped(getContext());
	}

	/**
	 * @return JPush的注册id，登录时交给服务器
	 */
	public String getRegisterID() {
		return JPushInterface.getRegistrationID(getContext());
	}

	/**
	 * JPush的自定义消息：附加字段（JSON）都作为广播的extras，消息正文为content；字段type决定发出的推送广播
	 * （action_push_&lt;type&gt;，由{@link CloudCentreRootReceiver}处理）。type为dialog时在任何页面之上弹出推送对话框，
	 * 带url时确定打开该网页。
	 */
	public static class JPushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			Intent push = new Intent().setPackage(context.getPackageName()).putExtra(CloudPush.EXTRA_CONTENT, message);
			try {
				// A missing extra is treated as an empty object, so only the content is forwarded.
				JSONObject extras = new JSONObject(extra == null ? "{}" : extra);
				for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
					String key = keys.next();
					// Every extra is stored as a string.
					push.putExtra(key, extras.getString(key));
				}
			} catch (JSONException e) {
				// Malformed extras drop the whole message: no dialog and no broadcast.
				return;
			}
			// type is taken from the extras copied above, under the CloudPush.EXTRA_TYPE key.
			String type = push.getStringExtra(CloudPush.EXTRA_TYPE);
			if ("dialog".equals(type)) {
				String url = push.getStringExtra("url");
				// Without a url, the dialog variant with the true flag is shown.
				if (url == null) {
					PushDialogActivity.callMe(context, message, true);
				} else {
					PushDialogActivity.callMe(context, message, url);
				}
			} else if (type != null) {
				// 服务号的两种私信，接收方的action拼写为definder
				String prefix = type.startsWith("subscribe_") ? "com.sellarel.cloud.definder" : "com.sellarel.cloud.defender";
				// For example, type "subscribe_x" gives
				// com.sellarel.cloud.definder.action_push_subscribe_x; a message with no type is
				// dropped.
				context.sendBroadcast(push.setAction(prefix + ".action_push_" + type));
			}
		}
	}
}
