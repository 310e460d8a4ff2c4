/*
 * Holds the abnormal state of one rule as a plain int, so unlike Rule's state it cannot be null.
 */
package com.sellarel.mcloud.data.bean.dbtable;

/**
 * 规则表中的一条规则，state为匹配时数据的异常状态（0正常）。
 */
public class RuleItem {

	private int state;

	public RuleItem(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
