/*
 * Describes one page request by the bounds of what is already held, min and max, plus a page size.
 * getUpPaging and getDownPaging derive a fresh Paging for the next page in either direction,
 * stepping the bound one unit past the held data through Stepable, and reset clears the bounds.
 */
package com.sellarel.framework.data.navigation;

/**
 * 分页条件：已缓存数据的边界 [min, max] 与每页条数。向上翻页取比 max 新的数据，向下翻页取比 min 旧的数据；
 * 边界为 null 表示不限。
 *
 * @param <S> 边界类型，翻页时须为 {@link Stepable}
 */
public class Paging<S> {

	/**
	 * Defaults to 20 and is copied into every derived Paging.
	 */
	private int pageSize = 20;

	/**
	 * Relative page counter: each up step subtracts 1 and each down step adds 1, starting from 0.
	 */
	private int page;

	private S min;

	private S max;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public S getMin() {
		return min;
	}

	public void setMin(S min) {
		this.min = min;
	}

	public S getMax() {
		return max;
	}

	public void setMax(S max) {
		this.max = max;
	}

	public int getPage() {
		return page;
	}

	/**
	 * 比 max 新的一页：(max, ∞)。
	 */
	@SuppressWarnings("unchecked")
	public Paging<S> getUpPaging() {
		// From page 0 this gives page -1; only min is set on the new object, so its max stays null
		// and the range is open above.
		Paging<S> up = next(page - 1);
		// max must implement Stepable or the cast throws ClassCastException; a null max gives an
		// unbounded page.
		up.min = max == null ? null : ((Stepable<S>) max).stepUp();
		return up;
	}

	/**
	 * 比 min 旧的一页：(-∞, min)。
	 */
	@SuppressWarnings("unchecked")
	public Paging<S> getDownPaging() {
		Paging<S> down = next(page + 1);
		// Mirror of getUpPaging: from page 0 gives page 1 with max = min.stepDown() and min left
		// null.
		down.max = min == null ? null : ((Stepable<S>) min).stepDown();
		return down;
	}

	private Paging<S> next(int page) {
		Paging<S> next = new Paging<S>();
		// Only pageSize and page are carried over; the caller's min and max are not.
		next.pageSize = pageSize;
		next.page = page;
		return next;
	}

	/**
	 * pageSize is kept, so a reset request still uses the last page size.
	 */
	public void reset() {
		min = null;
		max = null;
		page = 0;
	}
}
