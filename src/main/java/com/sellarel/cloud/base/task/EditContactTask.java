/*
 * Sends a contact's edited settings to the server: the constructor turns the ContactPerson into
 * strings, with each Boolean flag as "Y" or "N" and the tags joined by commas, and doInBackground
 * passes them all to editContact. Fields whose source value is null stay null.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.List;

/**
 * 编辑电子档案
 */
public class EditContactTask extends BaseCloudTask {

	private String accessToken, contactId, remark, iscare, allowedit, allowtest, allowchat, allowpush, allowview, labels;

	private Integer substype;

	// 标签之间的分隔符
	private final String SEPARATOR =",";
	/**
	 * 编辑联系人
	 * 
	 * @param accessToken 令牌
	 * @param person 联系人实体
	 */
	public EditContactTask(String accessToken, ContactPerson person) {
		super(0);
		this.accessToken = accessToken;
		this.contactId = String.valueOf(person.getContactPersonID());

		if (person.getRemark() != null) {
			this.remark = person.getRemark();
		}
		if (person.isCare() != null) {
			this.iscare = person.isCare() ? "Y" : "N";
		}

		if (person.getAllowedit() != null) {
			this.allowedit = person.getAllowedit() ? "Y" : "N";
		}

		if (person.getAllowgauge() != null) {
			this.allowtest = person.getAllowgauge() ? "Y" : "N";
		}

		if (person.getAllowchat() != null) {
			this.allowchat = person.getAllowchat() ? "Y" : "N";
		}

		if (person.getAllowpush() != null) {
			this.allowpush = person.getAllowpush() ? "Y" : "N";
		}

		if (person.getAllowViewType() != null) {
			// Only view type 2 maps to "Y"; any other non-null type, such as 1, gives "N".
			this.allowview = person.getAllowViewType() == 2 ? "Y" : "N";
		}

		if (person.getSubsType() != null) {
			this.substype = person.getSubsType();
		}

		List<String> tagsList = person.getTagsList();
		// An empty or null tag list leaves labels null rather than an empty string.
		if (tagsList != null && tagsList.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < tagsList.size(); i++) {
				builder.append(tagsList.get(i));
				// The separator goes between tags only, so ["a", "b", "c"] becomes "a,b,c" with no
				// trailing comma.
				if (i != tagsList.size() - 1) {
					builder.append(SEPARATOR);
				}
			}
			this.labels = builder.toString();
		}
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().editContact(accessToken, contactId, remark, iscare, allowedit, allowtest, allowchat, allowpush, allowview, substype, labels);
	}

}
