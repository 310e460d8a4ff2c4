/*
 * Fluent builder: set appModule, then call build. build passes whatever was set, so skipping
 * appModule gives a component holding null.
 */
package com.sellarel.cloud.di.component;

import com.sellarel.cloud.di.module.AppModule;

/**
 * 构建{@link AppComponent}。
 */
public class ComponentBuilder {

	private AppModule appModule;

	public static ComponentBuilder builder() {
		return new ComponentBuilder();
	}

	public ComponentBuilder appModule(AppModule appModule) {
		this.appModule = appModule;
		return this;
	}

	public AppComponent build() {
		return new AppComponent(appModule);
	}
}
