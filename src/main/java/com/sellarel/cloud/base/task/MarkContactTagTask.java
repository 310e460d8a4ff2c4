/*
 * Sends one tag request that carries the old tag, the new tag and the contacts' IDs. The IDs are
 * joined into a comma-separated string once, in the constructor, so later changes to the list do
 * not reach the request.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.List;

/**
 * 为联系人做标签
 * 
 */
public class MarkContactTagTask extends BaseCloudTask {

	private final String SEPARATOR = ",";

	private String accessToken;
	private String newTag;
	private String oldTag;

	private String contactIDs = "";

	public MarkContactTagTask(String accessToken, String oldTag, String newTag, List<ContactPerson> contactPersons) {
		super(0);
		this.accessToken = accessToken;
		this.oldTag = oldTag;
		this.newTag = newTag;
		// IDs 3, 5 and 8 become "3,5,8", with no trailing separator; a null or empty list leaves
		// contactIDs as the empty string.
		if (contactPersons != null && contactPersons.size() > 0) {
			StringBuilder contactID = new StringBuilder();
			for (int i = 0; i < contactPersons.size(); i++) {
				contactID.append(contactPersons.get(i).getContactPersonID());
				if (i != contactPersons.size() - 1) {
					contactID.append(SEPARATOR);
				}
			}
			contactIDs = contactID.toString();
		}
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().markContactTag(accessToken, newTag, oldTag, contactIDs);
	}

}
