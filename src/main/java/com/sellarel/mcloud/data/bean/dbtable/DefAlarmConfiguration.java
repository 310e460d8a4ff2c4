/*
 * Records, per account, a version number and a clock ID in an ORMLite table; the fields can only
 * be set here, not read back.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

/**
 * 记录某帐号已按哪一版本创建过默认闹钟，以及创建的闹钟。
 */
@DatabaseTable(tableName = "DefAlarmConfiguration")
public class DefAlarmConfiguration extends BaseIdDatabaseObject<Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a foreign reference, so the column holds the account's ID rather than the whole
	 * Account.
	 */
	@DatabaseField(foreign = true, columnName = "foreign_account_id")
	private Account account;
	@DatabaseField(columnName = "version")
	private int version;
	@DatabaseField(columnName = "clockID")
	private int clockID;

	public void setAccount(Account account) {
		this.account = account;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setClockID(int clockID) {
		this.clockID = clockID;
	}
}
