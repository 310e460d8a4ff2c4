/*
 * Starts GlobalDialogActivity in a new task with title and content as extras. The confirm listener
 * cannot go into an intent, so it is left in TemporaryData under "dialog_positive_click".
 */
package com.sellarel.cloud.dialog.global;

import android.content.Context;
import android.content.Intent;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.GlobalDialogActivity;

/**
 * 在任何页面之上弹出对话框（{@link GlobalDialogActivity}），上下文可以不是页面。
 */
public class GlobalDialogUtil {

	public interface onGlobalClickListener {

		void onClick();
	}

	/**
	 * @param listener 确定时回调，可为null
	 */
	public static void showGlobalDialog(Context context, String title, String content, onGlobalClickListener listener) {
		TemporaryData.save("dialog_positive_click", listener);
		Intent intent = new Intent(context, GlobalDialogActivity.class);
		// Starting an activity from a context that is not an Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("dialog_title", title);
		intent.putExtra("dialog_content", content);
		context.startActivity(intent);
	}
}
