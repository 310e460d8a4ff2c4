/*
 * Base of data controllers. Each controller registers itself with the ControllerRootImpl singleton
 * in its constructor, creates its cache on the first getCache call, and extends Observable so that
 * cacheChanged pushes changes to observers. Auto-update timing compares the time saved by
 * setUpdateEventInvalidate with an interval looked up for the current network level. onDetached
 * drops all observers when the registry removes the controller.
 */
package com.sellarel.framework.data.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.model.Cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 控制器：持有一个缓存和它所属的账号；缓存变化时通知观察者（适配器）。创建时登记到
 * {@link ControllerRootImpl}，移除时 {@link #onDetached()}。自动更新的间隔按网络等级（1 WIFI，2 移动网络，
 * 3 其他网络，4 无网络）设置，默认一分钟。
 *
 * @param <C> 缓存类型
 */
public abstract class AbstractController<C> extends Observable {

	private C cache;

	private Account accountAttached;

	private final AttachInfo attachInfo = new AttachInfo();

	private static final long DEFAULT_OVERDUE = 60 * 1000;

	private final Map<Integer, Long> overdues = new HashMap<Integer, Long>();

	private long lastUpdateEvent;

	public AbstractController() {
		// Each new controller is added at the tail of the registry while it is still being
		// constructed.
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
		// createCache runs on the first call, and again later only if it returned null.
		if (cache == null)
			cache = createCache();
		return cache;
	}

	/**
	 * 控制器所属的模块类别。
	 */
	public void setCategoryLabel(String categoryLabel) {
		attachInfo.categoryLabel = categoryLabel;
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
	protected void cacheChanged() {
		// setChanged must come first, because Observable.notifyObservers does nothing unless the
		// changed flag is set.
		setChanged();
		notifyObservers();
	}

	public boolean isControllerValid() {
		// A controller is valid only after an account has been attached.
		return getAccountAttached() != null;
	}

	public void clearCache() {
		// Only caches that implement Cache are emptied, but observers are notified either way.
		if (cache instanceof Cache)
			((Cache<?>) cache).clear();
		cacheChanged();
	}

	protected ControllerRootImpl getControllerManager() {
		return ControllerRootImpl.getInstance();
	}

	/**
	 * 设置网络等级 level 下自动更新的间隔。
	 */
	protected void updateOverdue(int level, long millis) {
		overdues.put(level, millis);
	}

	protected long getCurrentOverdueValue(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives level 4. A connected Wi-Fi
		// network gives 1, a mobile network 2 and any other type 3.
		int level = info == null || !info.isConnected() ? 4
				: info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
		Long millis = overdues.get(level);
		// Levels without an updateOverdue entry use 60000 ms. For example, after updateOverdue(2,
		// 300000), a mobile connection waits five minutes.
		return millis == null ? DEFAULT_OVERDUE : millis;
	}

	/**
	 * 距上次更新是否已过当前网络下的间隔。
	 */
	protected boolean isTimeOut(Context context) {
		// lastUpdateEvent starts at 0, so until setUpdateEventInvalidate is first called this is
		// true for any interval below the current time in milliseconds.
		return System.currentTimeMillis() - lastUpdateEvent >= getCurrentOverdueValue(context);
	}

	/**
	 * 记下本次更新的时刻。
	 */
	protected void setUpdateEventInvalidate() {
		lastUpdateEvent = System.currentTimeMillis();
	}

	/**
	 * 控制器被移除时回调。
	 */
	protected void onDetached() {
		deleteObservers();
	}
}
