package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): no push service can be
 * reached here, so it keeps only what the app asks of it — a registration id made once per
 * install and whether pushing is stopped. No message is ever pushed.
 */
public class JPushInterface {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}

	/**
	 * The client's own logging; there is none here.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static String getRegistrationID(Context context) {
		String id = prefs(context).getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString("registration_id", id).apply();
		}
		return id;
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}
}
