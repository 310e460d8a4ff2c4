/*
 * Builds a DI component from the application's component and an activity module wrapping this
 * activity. A subclass injects itself with that component, then calls attachView so the injected
 * presenter receives this activity as its view. The application context must be a BaseApplication,
 * or the cast in buildComponent throws.
 */
package com.sellarel.cloud.di;

import com.sellarel.cloud.BaseApplication;
import com.sellarel.cloud.di.component.DIComponent;
import com.sellarel.cloud.di.component.DIComponentBuilder;
import com.sellarel.cloud.di.module.DIActivityModule;
import com.sellarel.framework.mvp.BasePresenter;
import com.sellarel.framework.mvp.BaseView;
import com.sellarel.mcloud.BaseActivity;

/**
 * 基础DI活动类
 */
public class BaseDIActivity<T extends BasePresenter> extends BaseActivity
		implements BaseView {

	public T presenter;

	/**
	 * 构建组件
	 */
	public DIComponent buildComponent() {
		return DIComponentBuilder.builder()
				.appComponent(((BaseApplication) (getApplicationContext())).getComponent())
				.activityModule(new DIActivityModule(this))
				.build();
	}

	public void attachView() {
		// Before injection fills presenter, this does nothing.
		if (presenter != null)
			presenter.attachView(this);
	}

	/**
	 * 获取注入的presenter
	 *
	 * @return presenter
	 */
	public T getPresenter() {
		return presenter;
	}
}
