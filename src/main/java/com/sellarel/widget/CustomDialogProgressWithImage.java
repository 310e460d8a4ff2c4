package com.sellarel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sellarel.framework.task.progress.CustomDialogProgress;

/**
 * The progress dialog with a message and an image.
 */
public class CustomDialogProgressWithImage extends CustomDialogProgress {

	public CustomDialogProgressWithImage(Context context, String message, Drawable image) {
		super(context, message, image);
	}
}
