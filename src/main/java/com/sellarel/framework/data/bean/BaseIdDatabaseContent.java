/*
 * Adds the owning account as an ORMLite foreign field, stored as the account id in the
 * master_account_id column. The generated id is inherited from BaseIdDatabaseObject.
 */
package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * 归属某一帐号（列master_account_id）的数据库对象。
 */
public abstract class BaseIdDatabaseContent<K> extends BaseIdDatabaseObject<K> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(foreign = true, columnName = "master_account_id")
	private Account belongAccount;

	public Account getBelongAccount() {
		return belongAccount;
	}

	public void setBelongAccount(Account belongAccount) {
		this.belongAccount = belongAccount;
	}
}
