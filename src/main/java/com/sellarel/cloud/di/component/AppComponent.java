/*
 * Keeps the AppModule handed over by ComponentBuilder. The package-private constructor keeps
 * creation inside this package.
 */
package com.sellarel.cloud.di.component;

import com.sellarel.cloud.di.module.AppModule;

/**
 * 应用级组件，由{@link ComponentBuilder}构建，持有应用级的依赖。
 */
public class AppComponent {

	final AppModule appModule;

	AppComponent(AppModule appModule) {
		this.appModule = appModule;
	}
}
