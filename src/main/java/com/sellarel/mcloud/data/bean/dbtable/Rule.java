/*
 * Holds the abnormal state a measurement matched, as an Integer that may be null.
 */
package com.sellarel.mcloud.data.bean.dbtable;

/**
 * 测量数据匹配到的规则，state为数据的异常状态（0正常）。
 */
public class Rule {

	private Integer state;

	public Rule(Integer state) {
		this.state = state;
	}

	public Integer getState() {
		return state;
	}
}
