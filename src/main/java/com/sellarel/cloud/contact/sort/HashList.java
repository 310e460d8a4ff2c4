/*
 * Groups values under keys that keySort derives from each value. keyArr holds the group order and
 * map holds each group's list; add, putCollect and clear each update both together.
 */
package com.sellarel.cloud.contact.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 按键分组的有序列表：值由{@link KeySort}得出所属的键，组的顺序即键的顺序。
 */
public class HashList<K, V> {

	private final KeySort<K, V> keySort;
	private final List<K> keyArr = new ArrayList<K>();
	private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	/**
	 * 把值加入它所属键的组，没有该组时在末尾新建。
	 */
	public boolean add(V value) {
		K key = keySort.getKey(value);
		if (!map.containsKey(key)) {
			keyArr.add(key);
			map.put(key, new ArrayList<V>());
		}
		// Example: adding values whose keys are A, B, A yields the groups [A, B], with A holding
		// two values in insertion order.
		return map.get(key).add(value);
	}

	/**
	 * 以list作为键key的整组，没有该组时在末尾新建。
	 */
	public void putCollect(K key, List<V> list) {
		if (!map.containsKey(key)) {
			keyArr.add(key);
		}
		// An existing key keeps its place, and its group is replaced rather than merged.
		map.put(key, list);
	}

	public void clear() {
		keyArr.clear();
		map.clear();
	}

	/** 组数 */
	public int size() {
		return keyArr.size();
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		// Reorders only the groups; values inside each group keep their insertion order.
		Collections.sort(keyArr, comparator);
	}

	public List<V> getValueListIndex(int index) {
		return map.get(keyArr.get(index));
	}

	public V getValueIndex(int index, int valueIndex) {
		return getValueListIndex(index).get(valueIndex);
	}

	public K getKeyIndex(int index) {
		return keyArr.get(index);
	}

	/** 键所在的组位置，没有时为-1 */
	public int indexOfKey(K key) {
		return keyArr.indexOf(key);
	}

	/**
	 * Returns the key list itself, not a copy.
	 */
	public List<K> getKeyArr() {
		return keyArr;
	}
}
