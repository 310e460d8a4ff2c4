/*
 * Page-level component made by DIComponentBuilder from an app component and an activity module.
 * Each call to inject sets a new KartePresenter on the activity's presenter field.
 */
package com.sellarel.cloud.di.component;

import com.sellarel.cloud.di.module.DIActivityModule;
import com.sellarel.cloud.karte.presenter.KartePresenter;
import com.sellarel.cloud.karte.ui.KarteActivity;

/**
 * 页面级组件：向页面注入它的presenter。
 */
public class DIComponent {

	final AppComponent appComponent;

	final DIActivityModule activityModule;

	DIComponent(AppComponent appComponent, DIActivityModule activityModule) {
		this.appComponent = appComponent;
		this.activityModule = activityModule;
	}

	public void inject(KarteActivity activity) {
		activity.presenter = new KartePresenter();
	}
}
