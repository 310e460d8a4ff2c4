/*
 * Checks AccountCache's index rules and Paging's bounds. rejects runs a call and passes only if it
 * throws IllegalArgumentException. The first test fills a two-element list, tries indexes outside
 * it and removes from the front. The second derives the up and down pages from a cached range of
 * 10 to 20.
 */
package com.sellarel.mcloud.cache;

import com.sellarel.cloud.base.account.AccountCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The list cache's index checks (Args.check) and the paging bounds the paging caches read by. */
public class CacheRulesTest {

	/**
	 * Any other exception type propagates and fails the test; returning normally fails with "index
	 * accepted".
	 */
	private static void rejects(Runnable r) {
		try {
			r.run();
			fail("index accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void indexesOutsideTheListAreRejected() {
		final AccountCache cache = new AccountCache();
		final Account a = new Account(), b = new Account();
		cache.add(0, a);
		cache.add(1, b);
		// With two elements, 3 lies past the end, as does -1.
		rejects(() -> cache.add(3, a));
		rejects(() -> cache.add(-1, a));
		// Valid get and remove indexes are 0 and 1.
		rejects(() -> cache.get(2));
		rejects(() -> cache.remove(2));
		// Removing index 0 shifts b down to 0.
		cache.remove(0);
		assertEquals(b, cache.get(0));
		assertEquals(Account.class, cache.parameterizedClazz);
	}

	@Test
	public void pagesStepPastTheCachedRange() {
		Paging<LongStepable> paging = new Paging<>();
		// An empty paging has no min for the up page and Long.MAX_VALUE as the down page's max.
		assertNull(paging.getUpPaging().getMin());
		assertEquals(Long.MAX_VALUE, LongStepable.getMaxValue(paging.getDownPaging()));
		paging.setMin(new LongStepable(10));
		paging.setMax(new LongStepable(20));
		paging.setPageSize(8);
		Paging<LongStepable> up = paging.getUpPaging(), down = paging.getDownPaging();
		// The up page starts one past the cached max: 20 + 1 = 21, and runs to Long.MAX_VALUE.
		assertEquals(21, LongStepable.getMinValue(up));
		assertEquals(Long.MAX_VALUE, LongStepable.getMaxValue(up));
		// The down page runs from 0 to one below the cached min: 10 - 1 = 9.
		assertEquals(0, LongStepable.getMinValue(down));
		assertEquals(9, LongStepable.getMaxValue(down));
		// The page size of 8 carries over to the derived page.
		assertEquals(8, down.getPageSize());
		paging.reset();
		// reset clears the stored bounds.
		assertNull(paging.getMax());
	}
}
