/*
 * Fluent builder for DIComponent. appComponent and activityModule may be set in any order, and
 * each returns the builder. build passes whatever was set, with null for any part left unset.
 */
package com.sellarel.cloud.di.component;

import com.sellarel.cloud.di.module.DIActivityModule;

/**
 * 构建{@link DIComponent}。
 */
public class DIComponentBuilder {

	private AppComponent appComponent;

	private DIActivityModule activityModule;

	public static DIComponentBuilder builder() {
		return new DIComponentBuilder();
	}

	public DIComponentBuilder appComponent(AppComponent appComponent) {
		this.appComponent = appComponent;
		return this;
	}

	public DIComponentBuilder activityModule(DIActivityModule activityModule) {
		this.activityModule = activityModule;
		return this;
	}

	public DIComponent build() {
		return new DIComponent(appComponent, activityModule);
	}
}
