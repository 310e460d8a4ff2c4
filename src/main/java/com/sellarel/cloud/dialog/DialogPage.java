/*
 * Base dialog page that stores the Context before calling prepareData, so subclasses can use
 * mContext there.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

public abstract class DialogPage implements IDialogView {

	protected Context mContext;

	public DialogPage(Context context) {
		mContext = context;
		prepareData();
	}

	public abstract void prepareData();

}
