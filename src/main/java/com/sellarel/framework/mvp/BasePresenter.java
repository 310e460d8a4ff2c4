/*
 * Presenter side of MVP; view stays null until attachView is called and is replaced on each call.
 */
package com.sellarel.framework.mvp;

/**
 * MVP 的表现层：持有它所服务的视图。
 */
public class BasePresenter<V extends BaseView> {

	protected V view;

	public void attachView(V view) {
		this.view = view;
	}
}
