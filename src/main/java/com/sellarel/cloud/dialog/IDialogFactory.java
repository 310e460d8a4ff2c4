package com.sellarel.cloud.dialog;

import android.content.Context;

/**
 * 对话框页面的简单工厂，调用者通过传入一个Context对象及类型参数，来创建页面。
 */
public interface IDialogFactory<T extends DialogPage> {

	/**
	 * 初始化一个dialog页面
	 * 
	 * @param context
	 * @param args
	 * @return 对应的页面，无匹配类型时可能为null
	 */
	T createDetailPage(Context context, Object... args);

}
