/*
 * Contract for a number-pick dialog to supply its root View.
 */
package com.sellarel.cloud.dialog;

import android.view.View;

/**
 * 提供数字选择对话框视图的接口
 */
public interface INumberPickDialogView {

	View getView();

}
