/*
 * Adds the sync columns uptime, actionFlag and stateFlag to account-owned rows. This class only
 * stores the flag values and does not check them against the meanings listed in its comment.
 */
package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * 与服务器同步的数据库对象。stateFlag：1本地，2已同步；actionFlag：1000无操作，1001待上传，1201待删除。
 */
public abstract class BaseIdSyncDatabaseObject<K> extends BaseIdDatabaseContent<K> {

	private static final long serialVersionUID = 1L;

	/**
	 * All three columns are boxed, so null means the value was never set.
	 */
	@DatabaseField(columnName = "uptime")
	private Long uptime;

	@DatabaseField(columnName = "actionFlag")
	private Integer actionFlag;

	@DatabaseField(columnName = "stateFlag")
	private Integer stateFlag;

	public Long getUptime() {
		return uptime;
	}

	public void setUptime(Long uptime) {
		this.uptime = uptime;
	}

	public Integer getActionFlag() {
		return actionFlag;
	}

	public void setActionFlag(Integer actionFlag) {
		this.actionFlag = actionFlag;
	}

	public Integer getStateFlag() {
		return stateFlag;
	}

	public void setStateFlag(Integer stateFlag) {
		this.stateFlag = stateFlag;
	}
}
