/*
 * Subclasses supply paged reads per key; the base cache's single-key read is routed through them
 * with a new Paging.
 */
package com.sellarel.mcloud.cache;

import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.navigation.Paging;

import java.util.List;

/**
 * 按分页条件从数据库读取各键数据的缓存。
 */
public abstract class AbstractPagingMapCache<K, T extends BaseIdDatabaseObject, S> extends AbstractBaseIdDBObjectMapCache<K, T> {

	/**
	 * 读取 key 在 paging 范围内的一页。
	 */
	public abstract List<T> read(K key, Paging<S> paging);

	@Override
	public List<T> read(K key) {
		// New Paging object per call, so no bounds are shared between reads.
		return read(key, new Paging<S>());
	}
}
