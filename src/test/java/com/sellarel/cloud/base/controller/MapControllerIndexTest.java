/*
 * Fills a check-list controller's cache under one key with two items, removes by index, and checks
 * that an index past the end throws IllegalArgumentException and leaves the cache unchanged.
 */
package com.sellarel.cloud.base.controller;

import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** Removing by index from a keyed cache takes a valid index and refuses one out of range. */
@RunWith(RobolectricTestRunner.class)
public class MapControllerIndexTest {

	@Test
	public void removeByIndexTakesTheItemAtAValidIndexOnly() {
		CheckListController controller = new CheckListController();
		CheckListFactor first = new CheckListFactor(), second = new CheckListFactor();
		controller.getCache().get("RB").addAll(Arrays.asList(first, second));
		// Removing index 1 of two takes the second item and keeps the first at index 0.
		controller.removeItemInCache("RB", 1);
		assertEquals(1, controller.getCache().size("RB"));
		assertSame(first, controller.getCache().get("RB").get(0));
		try {
			// With one item left, index 1 is out of range.
			controller.removeItemInCache("RB", 1);
			fail("index 1 of one item was taken");
		} catch (IllegalArgumentException expected) {
			assertEquals(1, controller.getCache().size("RB"));
		}
	}
}
