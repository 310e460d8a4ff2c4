/*
 * Groups values into lists per key in memory, behind one lock on the instance. get creates and
 * stores an empty list for an absent key and returns the stored list itself, so callers can change
 * it directly; snapshot flattens all lists into a new one.
 */
package com.sellarel.framework.data.model;

import com.sellarel.framework.util.Args;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按键分组的内存缓存：每个键对应一个列表，get 返回可直接修改的列表（不存在时建一个空的）。
 */
public abstract class AbstractMapCache<K, V> implements MapCache<K, V> {

	/**
	 * LinkedHashMap keeps key insertion order, so snapshot lists values key by key in that order.
	 */
	private final Map<K, List<V>> sMap = new LinkedHashMap<K, List<V>>();

	@Override
	public synchronized boolean containsKey(K key) {
		return sMap.containsKey(key);
	}

	@Override
	public synchronized List<V> get(K key) {
		// Because get stores a new empty list, containsKey(key) becomes true after any get, even
		// one that only reads.
		List<V> list = sMap.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			sMap.put(key, list);
		}
		// The live list is returned; changes made through it after this method returns are outside
		// the instance lock.
		return list;
	}

	@Override
	public synchronized void put(K key, V value) {
		// A null value throws IllegalArgumentException before anything is added; duplicates are
		// kept.
		Args.notNull(value, "value");
		get(key).add(value);
	}

	@Override
	public synchronized void remove(K key) {
		// Removes the whole list for the key; remove(key, value) below takes out one element and,
		// through get, creates an empty list for an absent key.
		sMap.remove(key);
	}

	/**
	 * 从 key 的列表中移除 value。
	 */
	public synchronized void remove(K key, V value) {
		get(key).remove(value);
	}

	@Override
	public synchronized int size(K key) {
		// Unlike get, this reads the map directly, so asking the size of an absent key creates no
		// entry and returns 0.
		List<V> list = sMap.get(key);
		return list == null ? 0 : list.size();
	}

	@Override
	public synchronized List<V> snapshot() {
		// New list each call; the value objects themselves are shared with the cache.
		List<V> all = new ArrayList<V>();
		for (List<V> list : sMap.values())
			all.addAll(list);
		return all;
	}

	@Override
	public synchronized void clear() {
		sMap.clear();
	}
}
