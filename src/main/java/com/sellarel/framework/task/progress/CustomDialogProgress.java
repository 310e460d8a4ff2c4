/*
 * Non-cancelable dialog with a spinner and an optional text label whose left icon is the given
 * drawable, built in code. startProgress and finishProgress show and dismiss it only when needed,
 * so repeated calls are harmless.
 */
package com.sellarel.framework.task.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellarel.framework.task.Progress;

/**
 * 带提示文字（和图标）的转圈进度对话框。
 */
public class CustomDialogProgress extends Dialog implements Progress {

	public CustomDialogProgress(Context context) {
		this(context, null, null);
	}

	public CustomDialogProgress(Context context, String message) {
		this(context, message, null);
	}

	public CustomDialogProgress(Context context, String message, Drawable drawable) {
		super(context);
		// Back press and outside touches cannot close it; only finishProgress or dismiss can.
		setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels, e.g. 32 px at density 2.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		// With only a drawable the label still appears, showing the icon with empty text.
		if (message != null || drawable != null) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setPadding(pad, 0, 0, 0);
			text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			layout.addView(text);
		}
		setContentView(layout);
	}

	@Override
	public void startProgress() {
		// The isShowing guards make start and finish idempotent.
		if (!isShowing())
			show();
	}

	@Override
	public void finishProgress() {
		if (isShowing())
			dismiss();
	}
}
