/*
 * Turns an error area and code into text and shows it as a toast or a dialog. Toasts and dialogs
 * both get their text from getMessage. Dialogs switch to the global dialog when the context is not
 * an Activity.
 */
package com.sellarel.cloud.dialog.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.mcloud.errorcode.CloudStatusCodeProxy;
import com.sellarel.mcloud.kidney.R;

/**
 * 按错误类别（area）与错误码显示提示文字，文字由{@link CloudStatusCodeProxy}查得。
 */
public class ErrorDialogUtil {

	/**
	 * 未定义的错误码显示类别与错误码；args用于格式化文字中的占位符
	 */
	private static String getMessage(Context context, int area, int code, Object... args) {
		int resId = CloudStatusCodeProxy.getInstance().getStatusCodeMessage(area, code);
		String text = context.getString(resId);
		// Example: area 3 with an unknown code 12 yields the undefined text formatted with 3 and
		// 12, and any args are dropped.
		if (resId == R.string.STATUS_CODE_UNDEFINED) {
			return String.format(text, area, code);
		}
		// Without args the text is used raw, so a literal % in it is never treated as a format.
		return args.length == 0 ? text : String.format(text, args);
	}

	public static void showErrorToast(Context context, int area, int code) {
		showErrorToast(context, area, code, false);
	}

	/**
	 * @param isLong 是否长时间显示
	 */
	public static void showErrorToast(Context context, int area, int code, boolean isLong) {
		Toast.makeText(context, getMessage(context, area, code), isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param cancelable 是否可按返回键关闭
	 */
	public static void showErrorDialog(Context context, int area, int code, boolean cancelable) {
		showDialog(context, getMessage(context, area, code), cancelable);
	}

	/**
	 * @param arg 填入提示文字的参数，如验证码发送到的账号
	 */
	public static void showErrorDialog(Context context, int area, int code, String arg) {
		showDialog(context, getMessage(context, area, code, arg), true);
	}

	/**
	 * 在页面上显示对话框；不是页面的上下文时显示全局对话框
	 */
	private static void showDialog(Context context, String message, boolean cancelable) {
		// AlertDialog needs an Activity window. Other contexts, such as a service or the
		// application, go through the global dialog activity instead, and cancelable is not passed
		// on there.
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setTitle(R.string.alert_title).setMessage(message)
					.setPositiveButton(R.string.confirm_text, null).setCancelable(cancelable).show();
		} else {
			GlobalDialogUtil.showGlobalDialog(context, context.getString(R.string.alert_title), message, null);
		}
	}

	public static void useToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
