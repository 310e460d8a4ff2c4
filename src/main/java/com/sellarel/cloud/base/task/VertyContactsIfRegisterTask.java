/*
 * Background task that sends a comma-joined list of phone numbers with an access token to
 * NetworkClient.vertyContactsIfRegister. combPhones builds that list from contacts.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.List;
import java.util.Map;

public class VertyContactsIfRegisterTask extends BaseCloudTask {

	private String accessToken;
	private String phones;
	private static final String separator = ",";

	public VertyContactsIfRegisterTask(String access_token, String phones) {
		super(0);
		this.accessToken = access_token;
		this.phones = phones;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().vertyContactsIfRegister(accessToken, phones);
	}

	/**
	 * Joins the keys of every contact's phone-state map with commas; flag suppresses a leading
	 * comma, e.g. maps {a, b} and {c} give "a,b,c". A null or empty list, or contacts with empty
	 * maps, give "", and key order follows each map's iteration order.
	 */
	public static String combPhones(List<PhoneContact> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() != 0) {
			boolean flag = true;
			for (PhoneContact str : list)
				for (Map.Entry<String, Integer> entry : str.getPhoneStateMap().entrySet()) {
					if (flag)
						flag = false;
					else
						sb.append(separator);
					sb.append(entry.getKey());
				}
		}
		return sb.toString();
	}
}
