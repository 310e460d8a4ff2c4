/*
 * Makes the global dialog page only when args[0] is the Integer NORMAL_GLOBAL_TYPE; any other type
 * gives null.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

import com.sellarel.cloud.dialog.global.CloudGlobalDialogPage;

/**
 * 根据类型生产全局对话框的{@link CloudGlobalDialogPage}视图
 */
public class CloudGlobalDialogFactory implements IDialogFactory<CloudGlobalDialogPage> {

	public static int NORMAL_GLOBAL_TYPE = 1;

	protected CloudGlobalDialogFactory() {
	}

	@Override
	public CloudGlobalDialogPage createDetailPage(Context context, Object... args) {
		// args[0] must be an Integer. An empty args, or another type in that slot, fails before
		// the comparison.
		return (Integer) args[0] == NORMAL_GLOBAL_TYPE ? new CloudGlobalDialogPage(context) : null;
	}
}
