package com.sellarel.framework.data.model;

import java.util.List;

/**
 * Groups values into one list per key. The flush, delete and snapshot methods act on values, not
 * keys.
 */
public interface MapCache<K, V> extends Cache<V> {

	/**
	 * 判断key是否存在对象集合
	 * 
	 * @param key
	 * @return
	 */
	boolean containsKey(K key);

	/**
	 * 根据key获得key对应的集合
	 * 
	 * @param key
	 * @return
	 */
	List<V> get(K key);

	/**
	 * 读取key对应的集合
	 * 
	 * @param key
	 * @return
	 */
	List<V> read(K key);

	/**
	 * 添加key，value对
	 * 
	 * @param key
	 * @param value
	 */
	void put(K key, V value);

	/**
	 * 删除key对应的集合
	 * 
	 * @param key
	 */
	void remove(K key);

	/**
	 * 获取key对应的集合大小
	 * 
	 * @param key
	 * @return
	 */
	int size(K key);

	/**
	 * 获得Map缓存数据快照
	 * 
	 * @return
	 */
	List<V> snapshot();

}
