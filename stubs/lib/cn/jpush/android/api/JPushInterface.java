package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): no push service can be
 * reached here, so it keeps what the app asks of it — a registration id made once per install and
 * whether pushing is stopped — and stands in for JPush's servers with deliver(): a custom message
 * sent to this install's registration id reaches the app as JPush hands it over, a broadcast
 * ACTION_MESSAGE_RECEIVED to the app's package, unless pushing is stopped.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** The app's context, as last handed to any call. */
	private static Context app;

	private static SharedPreferences prefs(Context context) {
		app = context.getApplicationContext();
		return app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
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

	/**
	 * JPush's servers pushing a custom message (text and extras JSON) to registrationId: handed to
	 * the app on its main thread when that is this install's id and pushing is on.
	 *
	 * @return whether the message reached this install
	 */
	public static boolean deliver(String registrationId, String message, String extras) {
		final Context context = app;
		if (context == null || !getRegistrationID(context).equals(registrationId) || isPushStopped(context))
			return false;
		final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
				.putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extras);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
		return true;
	}
}
