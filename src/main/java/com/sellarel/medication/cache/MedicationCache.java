/*
 * A paging list cache of Medication records; its read ignores the paging argument and returns
 * null, so it never loads a page itself.
 */
package com.sellarel.medication.cache;

import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.data.bean.dbtable.Medication;

import java.util.List;

public class MedicationCache extends AbstractPagingListCache<Medication, LongStepable> {

	@Override
	public List<Medication> read(Paging<LongStepable> paging) {
		return null;
	}
}
