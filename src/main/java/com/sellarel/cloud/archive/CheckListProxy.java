/*
 * Holds one process-wide CheckListModule and a table of per-account factory-module lists keyed by
 * account id. getInstance and getCheckModule create their objects on first use. obtain(account)
 * returns the account's list when it has entries; otherwise it registers an empty list for a valid
 * account and returns that. obtain(account, key) searches that list for a module whose id equals
 * key. unit clears the module and the table, so the next getCheckModule builds a new module.
 */
package com.sellarel.cloud.archive;

import android.util.SparseArray;

import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.archive.AbstractInterfaceCheckListFactoryModule;
import com.sellarel.framework.data.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class CheckListProxy {

	/**
	 * 实例
	 */
	private static CheckListProxy instance;
	/**
	 * Static, so every caller of getCheckModule shares the same module until unit is called.
	 */
	public static CheckListModule module;
	private static SparseArray<List<AbstractInterfaceCheckListFactoryModule<?>>> map;

	static {
		map = new SparseArray<List<AbstractInterfaceCheckListFactoryModule<?>>>();
	}

	/**
	 * 获得CheckListProxy实例对象。
	 */
	public static CheckListProxy getInstance() {
		if (instance == null)
			instance = new CheckListProxy();
		return instance;
	}

	public synchronized CheckListModule getCheckModule() {
		if (module == null) {
			module = new CheckListModule();
		}
		return module;
	}

	private boolean isAccountValid(Account account) {
		// An id of -1 counts the same as no account.
		if (account == null || account.getId() == -1) {
			return false;
		}
		return true;
	}

	private boolean check(Account account) {
		return contains(account);
	}

	public AbstractInterfaceCheckListFactoryModule<?> obtain(Account account, String factorKey) {
		List<AbstractInterfaceCheckListFactoryModule<?>> set = obtain(account);

		// A null list gives zero passes and a null result; null entries are skipped.
		for (int i = 0; i < (set == null ? 0 : set.size()); i++) {
			if (set.get(i) != null && set.get(i).getId().equals(factorKey)) {
				return set.get(i);
			}
		}

		return null;
	}

	public List<AbstractInterfaceCheckListFactoryModule<?>> obtain(Account account) {
		// check is true only for a non-empty list, so an empty list goes through create again,
		// which keeps the existing list.
		if (check(account)) {
			return getSet(account);
		} else {
			return create(account);
		}
	}

	private void initSet(Account account) {
		if (isAccountValid(account)) {
			List<AbstractInterfaceCheckListFactoryModule<?>> set = map.get(account.getId());
			// An existing list is kept; a new one is created only when the account has none.
			if (set == null) {
				set = new ArrayList<AbstractInterfaceCheckListFactoryModule<?>>();
			}
			map.put(account.getId(), set);
		}
	}

	private List<AbstractInterfaceCheckListFactoryModule<?>> create(Account account) {
		if (!isAccountValid(account)) {
			return null;
		}
		initSet(account);

		createAndCacheModules(account);

		return getSet(account);
	}

	private void createAndCacheModules(Account account) {
		if (getSet(account) != null) {
			getSet(account).size();
		}
	}

	private boolean contains(Account account) {
		if (!isAccountValid(account)) {
			return false;
		}
		// True only when the key is present and its list is non-null with at least one entry.
		if (map != null && map.indexOfKey(account.getId()) >= 0 && map.get(account.getId()) != null
				&& map.get(account.getId()).size() != 0) {
			return true;
		}
		return false;
	}

	private List<AbstractInterfaceCheckListFactoryModule<?>> getSet(Account account) {
		if (isAccountValid(account)) {
			List<AbstractInterfaceCheckListFactoryModule<?>> list = map.get(account.getId());
			if (list != null) {
				return list;
			} else {
				return null;
			}
		}
		return null;
	}

	private void setSet(Account account, List<AbstractInterfaceCheckListFactoryModule<?>> set) {
		if (isAccountValid(account)) {
			map.put(account.getId(), set);
		}
	}

	/**
	 * After this, getCheckModule creates a fresh module and obtain starts again from empty
	 * per-account lists.
	 */
	public void unit() {
		if (module != null) {
			module.clear();
		}
		map.clear();
		module = null;
	}
}
