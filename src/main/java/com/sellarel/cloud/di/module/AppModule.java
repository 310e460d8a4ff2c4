/*
 * Wraps the Application given at construction in a final, package-visible field.
 */
package com.sellarel.cloud.di.module;

import android.app.Application;

/**
 * 应用级依赖的提供者。
 */
public class AppModule {

	final Application application;

	public AppModule(Application application) {
		this.application = application;
	}
}
