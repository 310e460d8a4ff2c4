/*
 * The divider field has no DatabaseField annotation, so it is not stored and starts as false.
 */
package com.sellarel.framework.data.bean;

/**
 * 分页列表中的条目。divider只在内存中，标记列表里的分隔条目。
 */
public abstract class BasePagingContent<K> extends BaseIdSyncDatabaseObject<K> {

	private static final long serialVersionUID = 1L;

	private boolean divider;

	public boolean isDivider() {
		return divider;
	}

	public void setDivider(boolean divider) {
		this.divider = divider;
	}
}
