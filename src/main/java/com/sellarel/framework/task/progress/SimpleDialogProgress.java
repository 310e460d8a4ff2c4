/*
 * Spinner-only variant: no message and no icon, so no label is added.
 */
package com.sellarel.framework.task.progress;

import android.content.Context;

/**
 * 只转圈、不带文字的进度对话框。
 */
public class SimpleDialogProgress extends CustomDialogProgress {

	public SimpleDialogProgress(Context context) {
		super(context);
	}
}
