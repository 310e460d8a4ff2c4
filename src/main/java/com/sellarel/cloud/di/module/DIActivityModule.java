/*
 * Wraps the Activity given at construction in a final, package-visible field.
 */
package com.sellarel.cloud.di.module;

import android.app.Activity;

/**
 * 页面级依赖的提供者。
 */
public class DIActivityModule {

	final Activity activity;

	public DIActivityModule(Activity activity) {
		this.activity = activity;
	}
}
