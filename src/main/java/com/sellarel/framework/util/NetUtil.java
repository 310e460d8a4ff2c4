/*
 * Network helpers: connectivity through ConnectivityManager, AsyncTask status checks for BaseTask,
 * and the device's first non-loopback IPv4 address.
 */
package com.sellarel.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.sellarel.framework.task.BaseTask;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 有网络时才打开需要联网的任务页。
	 */
	public static boolean isTaskNetAvailable(Context context) {
		// Same result as isConnect.
		return isConnect(context);
	}

	/**
	 * 任务是否未在执行中（null 或未处于 RUNNING）。
	 */
	public static boolean isTaskUnExecution(BaseTask task) {
		// PENDING and FINISHED tasks both count as not executing, as does null.
		return task == null || task.getStatus() != AsyncTask.Status.RUNNING;
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有时为 127.0.0.1。
	 */
	public static String getHostIp() {
		try {
			// Interfaces and addresses are scanned in enumeration order; IPv6 addresses are
			// skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
		} catch (SocketException e) {
			// 没有网卡
		}
		// Also returned when only loopback or IPv6 addresses exist.
		return "127.0.0.1";
	}
}
