package com.sellarel.cloud.base.defender;

import android.content.Context;
import android.content.Intent;

import com.sellarel.CloudApplication;
import com.sellarel.framework.util.NetUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送守护：管理JPush的连接，并在网络连接状态变化时发出广播，由{@link CloudCentreRootReceiver}处理。
 */
public class DefenderServiceManager {

	public static final String ACTION_NET_CONNECTED = "com.sellarel.cloud.defender.action_net_connected";

	public static final String ACTION_NET_DISCONNECTED = "com.sellarel.cloud.defender.action_net_disconnected";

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
		if (notify && now != connected) {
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
}
