/*
 * Keeps the application context in a static field, set by init and held for the life of the
 * process.
 */
package com.sellarel.framework.data.controller.module;

import android.content.Context;

/**
 * 模块配置文件所在的应用上下文，启动时设置。
 */
public class ModuleSpecificationXMLUtil {

	private static Context context;

	public static void init(Context ctx) {
		// ctx must be non-null; storing the application context rather than ctx itself keeps no
		// activity alive.
		context = ctx.getApplicationContext();
	}
}
