/*
 * Contract for a dialog page to supply its root View.
 */
package com.sellarel.cloud.dialog;

import android.view.View;

/**
 * 提供对话框视图的接口
 */
public interface IDialogView {

	View getView();

}
