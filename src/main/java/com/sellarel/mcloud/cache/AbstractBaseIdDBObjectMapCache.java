/*
 * Keyed cache whose data lives in the map base class, while lookups by id, MeasureUID and RecordID
 * and the down series are run by an inner list cache that never loads data itself.
 */
package com.sellarel.mcloud.cache;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.List;

/**
 * 按键分组、以整数 id 为主键的缓存；按 id、MeasureUID、RecordID 的查询与
 * {@link AbstractBaseIdDBObjectListCache} 相同（委托给它）。
 */
public abstract class AbstractBaseIdDBObjectMapCache<K, T extends BaseIdDatabaseObject> extends AbstractMemoryMapCache<K, T> {

	/**
	 * Its read returns null, so this inner cache holds no loaded list and is used only to run
	 * queries.
	 */
	private final AbstractBaseIdDBObjectListCache<T> table = new AbstractBaseIdDBObjectListCache<T>() {
		@Override
		public List<T> read() {
			return null;
		}
	};

	public AbstractBaseIdDBObjectMapCache() {
		// At its own first level, the inner cache's type lookup sees only the variable T, so the
		// class already resolved by the super constructor is copied in.
		table.parameterizedClazz = itemClass;
	}

	@Override
	public void setAccountAttached(Account account) {
		super.setAccountAttached(account);
		// Both this cache and the inner one must share the account, so that delegated queries use
		// the same one.
		table.setAccountAttached(account);
	}

	public void setProxyPerson(ContactPerson contactPerson) {
		table.setProxyPerson(contactPerson);
	}

	public ContactPerson getProxyPerson() {
		return table.getProxyPerson();
	}

	public T queryForPrimaryId(long id) {
		return table.queryForPrimaryId(id);
	}

	public T queryForMeasureUID(T item) {
		return table.queryForMeasureUID(item);
	}

	public T queryForMeasureUID(String measureUID) {
		return table.queryForMeasureUID(measureUID);
	}

	public T queryForMeasureRID(String measureRID) {
		return table.queryForMeasureRID(measureRID);
	}

	public long getDownSeries() {
		return table.getDownSeries();
	}

	/**
	 * 内存中 id 相同的元素。
	 */
	public T hitMemoryId(int id) {
		// Null ids are skipped, so items not yet saved never match and unboxing cannot throw.
		for (T item : snapshot())
			if (item.getId() != null && item.getId() == id)
				return item;
		return null;
	}
}
