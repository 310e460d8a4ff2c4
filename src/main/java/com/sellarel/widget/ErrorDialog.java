package com.sellarel.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Error or confirm dialog: type 0 has one button, which calls restart; type 1 adds a second one,
 * which calls exit.
 */
public class ErrorDialog {

	public interface ErrorDialogListener {

		void restart();

		void exit();
	}

	private final Context context;
	private final int type;
	private final ErrorDialogListener listener;
	private final String title, message, positive, negative;

	public ErrorDialog(Context context, int type, ErrorDialogListener listener, String title, String message,
			String positive, String negative) {
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.title = title;
		this.message = message;
		this.positive = positive;
		this.negative = negative;
	}

	/**
	 * Builds the dialog unshown; it closes only through its buttons.
	 */
	public Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton(positive, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.restart();
					}
				});
		if (type == 1) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.exit();
				}
			});
		}
		return builder.create();
	}
}
