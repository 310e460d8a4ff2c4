/*
 * Base for row view holders that are kept as a row view's tag: the constructor finds child views
 * through init, adapters then call a fillFromItem overload, and recycle runs when the row is
 * scrapped. Every fillFromItem overload and recycle does nothing unless a subclass overrides it.
 */
package com.sellarel.cloud.base;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 列表行的视图持有者，作为行视图的tag。构造时调用{@link #init(View)}查找子视图，随后由适配器填充数据。
 */
public abstract class BaseViewHolder {

	/**
	 * init runs inside this constructor, before a subclass's field initializers; any field that
	 * init sets and that also has an initializer is overwritten by that initializer afterwards.
	 */
	public BaseViewHolder(View view) {
		init(view);
	}

	public abstract void init(View view);

	public void fillFromItem(Object item) {
	}

	public void fillFromItem(Object item, Object extra) {
	}

	public void fillFromItem(Object item, BaseAdapter adapter) {
	}

	/**
	 * 行视图移入回收堆时调用
	 */
	public void recycle() {
	}
}
