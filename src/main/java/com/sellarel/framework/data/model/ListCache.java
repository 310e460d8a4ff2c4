package com.sellarel.framework.data.model;

import java.util.List;

/**
 * An ordered cache. Positions are set by add and addAll, and items can be found by index, by
 * equality, or by in-memory id when they have no database id yet.
 */
public interface ListCache<T> extends Cache<T> {

	/**
	 * 向指定列表元素的index位置中插入一个新的元素。插入的元素指向列表新的元素，index对应的元素指向删除之前的元素。
	 * 
	 * @param index
	 *            插入的位置
	 * @param item
	 *            插入元素
	 */
	void add(int index, T item);

	/**
	 * 在列表末尾向列表中添加一个元素
	 * 
	 * @param item
	 *            添加的元素
	 */
	void add(T item);

	/**
	 * 添加一个元素，如果该元素在列表中已存在，则更新该元素内容。
	 * 
	 * @param item
	 */
	void addOrUpdate(T item);

	/**
	 * 批量添加元素，如果该元素已存在，则更新元素内容。
	 * 
	 * @param list
	 *            将添加进Cache中的集合
	 */
	void addOrUpdate(List<T> list);

	/**
	 * 向指定列表元素的index位置中插入多个新的元素。 插入的元素指向列表新的元素，index对应的元素指向删除之前的元素。
	 * 
	 * @param index
	 *            插入的位置
	 * @param list
	 *            待插入的集合
	 */
	void addAll(int index, List<T> list);

	/**
	 * 在列表末尾添加多个的元素
	 * 
	 * @param list
	 *            待插入的集合
	 */
	void addAll(List<T> list);

	/**
	 * 返回index处的元素
	 * 
	 * @param index
	 */
	T get(int index);

	/**
	 * 根据内存ID在不具备数据库编码情况下，获得对应缓存引用。
	 * 
	 * @param id
	 */
	T hitMemoryId(int id);

	/**
	 * 返回该元素在列表中的索引。
	 * 
	 * @param item
	 * @return
	 * @see {@link #get(int)}
	 */
	int indexOf(T item);

	/**
	 * 根据索引删除缓存。
	 * 
	 * @param index
	 * @see {@link #delete(Object)}
	 */
	void remove(int index);

	/**
	 * 删除列表中的指定元素
	 * 
	 * @param item
	 */
	void remove(T item);

	/**
	 * @return 列表元素数量
	 */
	int size();

	/**
	 * 获取列表数据
	 * 
	 * @return
	 */
	List<T> snapshot();

}
