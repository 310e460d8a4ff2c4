/*
 * Gives the report types a user can pick from, as one list with all inspect types first and all
 * check types after them.
 */
package com.sellarel.cloud.archive.factor;

import com.sellarel.cloud.archive.factor.bean.CheckFactor;
import com.sellarel.cloud.archive.factor.checkitembean.CheckItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选的报告单类型：全部检验类型，再全部检查类型。
 */
public class CheckFactorManager {

	private static CheckFactorManager instance;

	/**
	 * Synchronized so that two threads calling this for the first time cannot create two
	 * instances.
	 */
	public static synchronized CheckFactorManager getInstance() {
		if (instance == null)
			instance = new CheckFactorManager();
		return instance;
	}

	public List<CheckFactor> getCheckFactors() {
		// Builds a new list on each call, so callers may change the result without affecting later
		// calls.
		List<CheckFactor> factors = new ArrayList<CheckFactor>(CheckItemInfo.getAllInspectListType());
		factors.addAll(CheckItemInfo.getAllCheckListType());
		return factors;
	}
}
