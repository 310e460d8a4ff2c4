/*
 * Application subclass that stores itself in a static field and builds the dependency component
 * from an AppModule given this application. getComponent returns that component, building it first
 * if it is still null.
 */
package com.sellarel.cloud;

import android.app.Application;

import com.sellarel.cloud.di.component.AppComponent;
import com.sellarel.cloud.di.component.ComponentBuilder;
import com.sellarel.cloud.di.module.AppModule;

public class BaseApplication extends Application {

	private AppComponent component;
	protected static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initComponent();
	}

	private void initComponent() {
		component = ComponentBuilder.builder()
		.appModule(new AppModule(this))
		.build();
	}

	public AppComponent getComponent() {
		if (component == null) {
			initComponent();
		}
		return component;
	}
}
