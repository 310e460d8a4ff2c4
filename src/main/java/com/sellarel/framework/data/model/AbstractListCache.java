/*
 * Keeps cache items in an in-memory ArrayList and checks arguments through Args before each list
 * operation. Positional inserts, clear and both removes then pass the list to processCache, while
 * set, add(T) and addAll(List) do not. The list form of addOrUpdate hands each item to the
 * single-item addOrUpdate, which is left to subclasses.
 */
package com.sellarel.framework.data.model;

import com.sellarel.framework.util.Args;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListCache<T> implements ListCache<T> {

	/**
	 * 缓存列表
	 */
	private final List<T> sList = new ArrayList<T>();

	/**
	 * @return 返回完整的缓存
	 */
	public abstract List<T> read();

	/**
	 * 在缓存发生变化时回调，子类应通过重写覆盖此方法。你也可以通过该方法实现缓存排序。
	 */
	@Deprecated
	protected void processCache(List<T> list) {

	}

	/**
	 * Only a negative index is checked here, and ArrayList.set itself rejects an index at or past
	 * the size.
	 */
	public void set(int index, T item) {
		Args.notNull(sList, "sList");
		Args.notNegative(index, "index");
		Args.notNull(item, "item");

		sList.set(index, item);
	}

	@Override
	public void add(T item) {
		Args.notNull(sList, "sList");
		Args.notNull(item, "item");

		sList.add(item);
	}

	@Override
	public void add(int index, T item) {
		Args.notNull(sList, "sList");
		Args.notNull(item, "item");
		// The index may equal the size, which appends: with 3 items, add(3, x) passes while get(3)
		// is rejected.
		Args.check(index >= 0 && index <= sList.size(), "index 必须在[0," + sList.size() + "]范围内");

		sList.add(index, item);
		processCache(sList);
	}

	@Override
	public void addOrUpdate(List<T> list) {
		Args.notNull(sList, "sList");
		Args.notNull(list, "list");
		for (T item : list) {
			addOrUpdate(item);
		}
	}

	@Override
	public void addAll(List<T> list) {
		Args.notNull(sList, "sList");
		Args.notNull(list, "list");

		sList.addAll(list);
	}

	@Override
	public void addAll(int index, List<T> list) {
		Args.notNull(sList, "sList");
		Args.notNull(list, "list");
		Args.check(index >= 0 && index <= sList.size(), "index 必须在[0," + sList.size() + "]范围内");

		sList.addAll(index, list);
		processCache(sList);
	}

	@Override
	public void clear() {
		Args.notNull(sList, "sList");

		sList.clear();
		processCache(sList);
	}

	@Override
	public T get(int index) {
		Args.notNull(sList, "sList");
		Args.check(index >= 0 && index < sList.size(), "index 必须在[0," + sList.size() + "]范围内");
		return sList.get(index);
	}

	@Override
	public int indexOf(T item) {
		Args.notNull(sList, "sList");
		Args.notNull(item, "item");
		// Matches by equals and returns -1 when no element matches.
		return sList.indexOf(item);
	}

	@Override
	public void remove(int index) {
		Args.notNull(sList, "sList");
		Args.check(index >= 0 && index < sList.size(), "index 必须在[0," + sList.size() + "]范围内");
		sList.remove(index);
		processCache(sList);
	}

	@Override
	public void remove(T item) {
		Args.notNull(sList, "sList");
		Args.notNull(item, "item");

		// Removes only the first equal element, and an absent item leaves the list unchanged, yet
		// processCache still runs.
		sList.remove(item);
		processCache(sList);
	}

	@Override
	public int size() {
		Args.notNull(sList, "sList");

		return sList.size();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List<T> snapshot() {
		Args.notNull(sList, "sList");
		// Holds the list's monitor while cloning, and the clone is a shallow copy, so callers may
		// reorder or resize it without touching the cache while sharing its elements.
		synchronized (sList) {
			return (List<T>) ((ArrayList) sList).clone();
		}

	}

}
