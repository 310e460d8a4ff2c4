/*
 * Requests a permission on a contact: doInBackground reads the token from the Account and the ID
 * from the ContactPerson at run time, so both must be non-null then, and passes them with the
 * stored permission and code.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 申请对象
 */
public class ApplyPermTask extends BaseTask {
	private Account account;
	private ContactPerson person;
	private String perm;
	private String code;

	public ApplyPermTask(Account account, ContactPerson person, String perm, String code) {
		super(0);
		this.account = account;
		this.person = person;
		this.perm = perm;
		this.code = code;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().applyPerm(account.getAccessToken(), person.getContactPersonID(), perm, code);
	}
}
