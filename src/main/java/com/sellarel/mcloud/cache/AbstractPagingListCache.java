/*
 * Subclasses supply reads bounded by a Paging; the base cache's no-argument read is routed through
 * that paged read.
 */
package com.sellarel.mcloud.cache;

import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.navigation.Paging;

import java.util.List;

/**
 * 按分页条件从数据库读取的列表缓存。
 */
public abstract class AbstractPagingListCache<T extends BaseIdDatabaseObject, S> extends AbstractBaseIdDBObjectListCache<T> {

	/**
	 * 读取 paging 范围内的一页。
	 */
	public abstract List<T> read(Paging<S> paging);

	/**
	 * 读取不限范围的第一页。
	 */
	@Override
	public List<T> read() {
		return read(new Paging<S>());
	}
}
