/*
 * Returns a new factory on every call rather than a shared one; unknown types give null.
 */
package com.sellarel.cloud.dialog;

/**
 * 按类型取对话框页面工厂：11分享页面，24全局对话框，30数字选择对话框。
 */
public class ProxyFactory {

	public static IDialogFactory<?> getFactory(int type) {
		switch (type) {
		case 11:
			return new CloudShareDialogFactory();
		case 24:
			return new CloudGlobalDialogFactory();
		case 30:
			return new CloudNumberPickDialogFactory();
		default:
			return null;
		}
	}
}
