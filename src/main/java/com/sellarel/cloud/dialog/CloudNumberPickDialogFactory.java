/*
 * Builds number-pick dialog pages from a type flag passed as the first vararg: the flag
 * NORMAL_NUMBER_TYPE yields a NormalNumberPickDialogPage, and any other value yields null.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;

import com.sellarel.cloud.dialog.numberpick.CloudNumberPickDialogPage;
import com.sellarel.cloud.dialog.numberpick.NormalNumberPickDialogPage;

/**
 * 根据类型生产数字选择对话框的{@link CloudNumberPickDialogPage}视图
 */
public class CloudNumberPickDialogFactory implements IDialogFactory<CloudNumberPickDialogPage> {

	public static int NORMAL_NUMBER_TYPE = 1;

	protected CloudNumberPickDialogFactory() {
	}

	@Override
	public CloudNumberPickDialogPage createDetailPage(Context context, Object... args) {
		// args must hold at least one element whose first value is an Integer, otherwise this line
		// throws.
		int flag = (Integer) args[0];
		if (flag == NORMAL_NUMBER_TYPE) {
			return new NormalNumberPickDialogPage(context);
		}
		return null;
	}

}
