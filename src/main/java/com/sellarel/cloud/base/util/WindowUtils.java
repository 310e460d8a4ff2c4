/*
 * Shows an app-update prompt as a full-screen system overlay built from a JSON message with a
 * title, content and two buttons. showPopupWindow inflates the view through setUpView and adds it
 * to the WindowManager. On MIUI it only stores the message in TemporaryData. Static fields hold
 * the overlay view, the window manager, and the URL and event strings that the click listeners
 * read later. The isShown flag stops a second overlay from being added and makes hiding a no-op
 * when nothing is shown. isMIUI detects MIUI by running getprop through getSystemProperty.
 */
package com.sellarel.cloud.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.mcloud.kidney.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the app update prompt as a system overlay window.
 * 
 */
public class WindowUtils {

	// -----------------------------------------------------APP升级弹框-------------------------------------------------------------------

	private static final String LOG_TAG = "WindowUtils";
	/**
	 * Shared static state: showPopupWindow sets these and hidePopupWindow uses them, so only one
	 * overlay is tracked at a time.
	 */
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	/**
	 * setUpView fills these and the button listeners read them on click, so a later setUpView call
	 * replaces the values that an existing view's listeners use.
	 */
	static String url = null;
	static String updateEvent = null;
	static String ignoreUpdateEvent = null;
	/**
	 * This becomes true only after addView returns and false after removeView.
	 */
	public static Boolean isShown = false;

	public static void showPopupWindow(final Context context, JSONObject message) {
		if (isShown) {
			Log.i(LOG_TAG, "return cause already shown");
			return;
		}
		// On MIUI the message is saved under "update_message" and nothing is added, so isShown
		// stays false.
		if (isMIUI()) {
			TemporaryData.save("update_message", message);
			return;
		}
		Log.i(LOG_TAG, "showPopupWindow");
		// The window manager comes from the application context, while the view is inflated with
		// the caller's context. The listeners also start activities with the caller's context.
		mContext = context.getApplicationContext();// 获取应用的Context
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);// 获取WindowManager
		mView = setUpView(context, message);
		// setUpView returns null when the JSON is incomplete. In that case no window is added and
		// isShown stays false.
		if (mView == null) {
			return;
		}

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Adding a TYPE_SYSTEM_ALERT window needs the system-alert-window permission.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		// FLAG_NOT_FOCUSABLE is not set, so the overlay can take key focus and receive the back
		// key that the view's key listener handles.
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.format = PixelFormat.TRANSLUCENT;// 背景透明
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		params.gravity = Gravity.CENTER;

		mWindowManager.addView(mView, params);
		isShown = true;
		Log.i(LOG_TAG, "add view");
	}

	public static void hidePopupWindow() {

		Log.i(LOG_TAG, "hide " + isShown + ", " + mView);
		// Both checks are needed: the flag keeps a second call from removing the view twice, and
		// the null check covers the case where nothing was ever set up.
		if (isShown && null != mView) {
			Log.i(LOG_TAG, "hidePopupWindow");

			mWindowManager.removeView(mView);
			isShown = false;

		}
	}

	private static String eventMessage(JSONObject jsonObject) throws JSONException {
		String event = null;
		// This returns null when "event" is missing or JSON null. A null event matches none of the
		// string comparisons in the listeners.
		if (!jsonObject.isNull("event") && jsonObject.has("event")) {
			event = jsonObject.getString("event");
		}
		return event;
	}

	private static View setUpView(final Context context, JSONObject message) {
		Log.i(LOG_TAG, "setUp view");
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_app, null);
		TextView btnUpdate = (TextView) view.findViewById(R.id.tv_update);
		TextView btnIgnore = (TextView) view.findViewById(R.id.tv_ignore_update);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_hint_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_hint_content);

		try {
			// A missing "content", "title" or "buttons" key throws JSONException, which makes
			// setUpView return null.
			tvContent.setText(message.getString("content"));
			tvTitle.setText(message.getString("title"));
			JSONArray buttons = message.getJSONArray("buttons");
			JSONObject jsonObject0 = buttons.getJSONObject(0);
			JSONObject jsonObject1 = buttons.getJSONObject(1);
			// The button with non-null "data" becomes the update button and supplies the URL. With
			// fewer than two buttons, the JSONException is caught below and no view is returned.
			if (jsonObject0.isNull("data")) {
				jsonObject0 = buttons.getJSONObject(1);
				jsonObject1 = buttons.getJSONObject(0);
			}
			url = jsonObject0.getString("data");
			btnUpdate.setText(jsonObject0.getString("label"));
			btnIgnore.setText(jsonObject1.getString("label"));
			updateEvent = eventMessage(jsonObject0);
			ignoreUpdateEvent = eventMessage(jsonObject1);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// 设定确认按钮
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			// "view" and "view_exit" open the URL, hide the overlay and exit the app.
			// "view_cancel" opens the URL and then hides. Any other event only hides the overlay
			// without opening the URL.
			public void onClick(View v) {
				Log.i(LOG_TAG, "ok on click");
				Intent mIntent = new Intent("android.intent.action.VIEW");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.setData(Uri.parse(url));

				if ("view".equals(updateEvent)) {
					context.startActivity(mIntent);
					hidePopupWindow();
					CloudApplication.getInstance().exit(true);
					return;
				} else if ("view_cancel".equals(updateEvent)) {
					context.startActivity(mIntent);
				} else if ("view_exit".equals(updateEvent)) {
					context.startActivity(mIntent);
					hidePopupWindow();
					CloudApplication.getInstance().exit(true);
					return;
				}
				hidePopupWindow();
			}
		});

		// 设定取消按钮
		btnIgnore.setOnClickListener(new View.OnClickListener() {

			// Every branch hides the overlay; only "exit" also exits the app.
			public void onClick(View v) {
				Log.i(LOG_TAG, "cancel on click");

				if ("cancel".equals(ignoreUpdateEvent)) {
					hidePopupWindow();
				} else if ("exit".equals(ignoreUpdateEvent)) {
					hidePopupWindow();
					CloudApplication.getInstance().exit(true);
				} else {
					hidePopupWindow();
				}
			}
		});

		// the back key dismisses the popup
		view.setOnKeyListener(new View.OnKeyListener() {
			// Only the back key is consumed. It arrives as both a down and an up event, and the
			// second hide is a no-op because isShown is already false.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean temp = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					hidePopupWindow();
					temp = true;
					break;
				}
				return temp;
			}
		});

		return view;
	}

	/**
	 * Whether the device runs MIUI.
	 */
	public static boolean isMIUI() {
		// TextUtils.isEmpty treats null as empty, so a failed read counts as not MIUI.
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	/**
	 * Reads a system property through getprop.
	 * 
	 * @param propName
	 * @return the first output line, or null if it could not be read
	 */
	public static String getSystemProperty(final String propName) {
		String line;
		BufferedReader input = null;
		Process process = null;
		try {
			// This starts a getprop process and keeps only its first output line. An unset
			// property gives an empty or null line.
			process = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (final IOException ex) {
			android.util.Log.e(LOG_TAG, "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			// The finally block runs on both the success path and the IOException path. It closes
			// the reader and destroys the child process.
			if (input != null) {
				try {
					input.close();
				} catch (final IOException e) {
					android.util.Log.e(LOG_TAG, "Exception while closing InputStream", e);
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return line;
	}

}
