/*
 * Adds a contact on the server: the constructor keeps the token, the ContactPerson and the owner
 * ID, and since it extends BaseTask, none of BaseCloudTask's logout checks run on the result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 添加{@link ContactPerson}到服务器的任务。
 */
public class AddContactTask extends BaseTask {

	private String accessToken;
	private ContactPerson person;
	private Integer otherId;

	/**
	 * 任务构造函数
	 * 
	 * @param accessToken 令牌
	 * @param person 联系人对象
	 * @param otherId 联系人所有者ID
	 */
	public AddContactTask(String accessToken, ContactPerson person, Integer otherId) {
		super(0);
		this.accessToken = accessToken;
		this.person = person;
		this.otherId = otherId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// The person's fields are read when the task runs, not when it is built, so later changes
		// to person are the ones passed on.
		return NetworkClient.getInstance().addContact(accessToken, person.getRemark(), person.getPhone(), person.getIDCard(), person.getLocation(), person.getHeadPortraits(),
				person.getGender(), otherId);
	}
}
