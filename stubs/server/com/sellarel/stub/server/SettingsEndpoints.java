package com.sellarel.stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for the app's server (host side): the device shop's page (/site/buy) and the pushes. The
 * settings screens' calls (editAccount, getAppModule, doLogout) are served by AccountEndpoints and
 * RecordEndpoints. Each
 * login tells which device the account is on now (the JPush registration id the app sends as
 * "pushid"); a push to an account goes through JPush (its stand-in) to the device of its live
 * session, as a custom message whose extras carry "type" and the ids the app reads.
 */
public final class SettingsEndpoints {

	/** JPush registration id -> {account id, its access token} of the last login there. */
	private static final Map<String, Object[]> DEVICES = new ConcurrentHashMap<>();

	private SettingsEndpoints() {
	}

	public static void register() {
		StubServer.page("/site/buy", (path, c) -> ("<html><body><h2>心云设备商城</h2><ul>"
				+ "<li>血压计</li><li>血氧仪</li><li>血糖仪</li><li>耳温枪</li><li>体脂秤</li><li>尿液分析仪</li><li>心电记录仪</li><li>胎心仪</li>"
				+ "</ul></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static void reset() {
		DEVICES.clear();
	}

	static void login(String pushId, int account, String token) {
		if (pushId != null)
			DEVICES.put(pushId, new Object[] {account, token});
	}

	/**
	 * Pushes message to the account's devices where it is still logged in; keysAndValues are further
	 * extras, e.g. "msg_id", 12.
	 *
	 * @return whether a device took it
	 */
	public static boolean push(int account, String message, String type, Object... keysAndValues) {
		JsonObject extras = new JsonObject();
		extras.addProperty("type", type);
		for (int i = 0; i < keysAndValues.length; i += 2)
			extras.addProperty((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
		boolean sent = false;
		for (Map.Entry<String, Object[]> e : DEVICES.entrySet()) {
			if ((Integer) e.getValue()[0] != account)
				continue;
			try {
				Store.byToken((String) e.getValue()[1]);
			} catch (Failure f) {
				continue;
			}
			sent |= JPushInterface.deliver(e.getKey(), message, extras.toString());
		}
		return sent;
	}
}
