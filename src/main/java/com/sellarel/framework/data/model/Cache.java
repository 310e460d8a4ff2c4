package com.sellarel.framework.data.model;

import java.util.List;

/**
 * Persistence contract for cached items. Flush and delete come in an asynchronous and a
 * synchronous form; delete(long) goes by database id, delete(T) by the item.
 */
public interface Cache<T> {

	/**
	 * 清空所有数据
	 *
	 */
	void clear();

	/**
	 * 异步将缓存数据持久化到磁盘。
	 */
	void asyncFlush();

	/**
	 * 异步刷新元素item对应的记录
	 */
	void asyncFlush(T item);

	/**
	 * 异步刷新item对应的记录
	 * 
	 * @param item
	 */
	void asyncFlush(List<T> item);

	/**
	 * 将数据刷新至数据库。
	 */
	void flush();

	/**
	 * 刷新item对应的记录
	 * 
	 * @param item
	 */
	void flush(T item);

	/**
	 * 刷新item对应的记录
	 * 
	 * @param item
	 */
	void flush(List<T> item);

	/**
	 * 根据数据库编码ID，异步删除数据库。
	 * 
	 * @param id
	 */
	void asyncDelete(long id);

	/**
	 * 根据集合中元素对应的数据库编码，异步删除该元素的存储记录。
	 * 
	 * @param t
	 */
	void asyncDelete(T t);

	/**
	 * 根据数据库编码ID，同步删除数据库。
	 * 
	 * @param id
	 */
	int delete(long id);

	/**
	 * 删除item对象对应数据。
	 * 
	 * @param t
	 * @return
	 */
	int delete(T t);

	/**
	 * 更新集合中的元素对应的数据记录
	 * 
	 * @param t
	 * @return
	 */
	int update(T t);

}
