package com.sellarel.framework.data.controller;

import android.support.v4.app.Fragment;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.model.Cache;

import java.util.Observable;

/**
 * 控制器：持有一个缓存和它所属的账号；缓存变化时通知观察者（适配器）。创建时登记到
 * {@link ControllerRootImpl}，移除时 {@link #onDetached()}。
 *
 * @param <C> 缓存类型
 */
public abstract class AbstractController<C> extends Observable {

	private C cache;

	private Account accountAttached;

	public AbstractController() {
		ControllerRootImpl.getInstance().addController(this);
	}

	protected abstract C createCache();

	/**
	 * 按类型创建界面，子类覆盖；默认为 null。
	 */
	protected Fragment createFragment(int type) {
		return null;
	}

	public Fragment getFragment(int type, boolean isSelf) {
		return createFragment(type);
	}

	public C getCache() {
		if (cache == null)
			cache = createCache();
		return cache;
	}

	public Account getAccountAttached() {
		return accountAttached;
	}

	public void setAccountAttached(Account account) {
		accountAttached = account;
		onAccountChanged(account);
	}

	protected void onAccountChanged(Account newAccount) {
	}

	/**
	 * 通知观察者缓存已变化。
	 */
	public void cacheChanged() {
		setChanged();
		notifyObservers();
	}

	public boolean isControllerValid() {
		return getAccountAttached() != null;
	}

	public void clearCache() {
		if (cache instanceof Cache)
			((Cache<?>) cache).clear();
		cacheChanged();
	}

	/**
	 * 控制器被移除时回调。
	 */
	protected void onDetached() {
		deleteObservers();
	}
}
