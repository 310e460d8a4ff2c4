/*
 * Sends an edit of question-and-answer profile values, either for the token holder or for the user
 * given by otherId, as one background request. The upload body either arrives as a ready string or
 * is built from a Profile list as a JSON object keyed by each profile's key. The yes/no flag
 * becomes "Y" or "N". doInBackground passes every field, null or not, to profileEx.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.profile.base.Profile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function:修改属于自己或他人的答题结果
 */
public class EditQAProfileTask extends BaseCloudTask {

	private String accessToken;
	private Integer otherId;
	private String uploadData;
	private String type;
	private String full;
	private String prefix;

	/**
	 * Leaves type, full and prefix null, so the request carries only the given upload string, the
	 * token and otherId.
	 */
	public EditQAProfileTask(String accessToken, String uploadData, Integer otherId) {
		super(0);
		this.accessToken = accessToken;
		this.otherId = otherId;
		this.uploadData = uploadData;
	}

	public EditQAProfileTask(String accessToken, String type, List<Profile> profiles, Integer otherId, Boolean isFull) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.otherId = otherId;
		// A null flag counts as false, so full is "N" in that case too.
		if (isFull != null) {
			this.full = isFull ? "Y" : "N";
		} else {
			this.full = "N";
		}
		// With a null or empty list, uploadData stays null. A repeated key keeps the last value
		// because put replaces it: keys a, a with values 1, 2 give {"a":2}.
		if (profiles != null && profiles.size() > 0) {
			JSONObject data = new JSONObject();
			try {
				for (Profile p : profiles) {
					data.put(p.getProfileKey(), p.getProfileValue());
				}
				this.uploadData = data.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the five-argument form, plus a prefix that is passed unchanged to the request.
	 */
	public EditQAProfileTask(String accessToken, String type, List<Profile> profiles, Integer otherId, Boolean isFull, String prefix) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.otherId = otherId;
		if (isFull != null) {
			this.full = isFull ? "Y" : "N";
		} else {
			this.full = "N";
		}
		this.prefix = prefix;
		if (profiles != null && profiles.size() > 0) {
			JSONObject data = new JSONObject();
			try {
				for (Profile p : profiles) {
					data.put(p.getProfileKey(), p.getProfileValue());
				}
				this.uploadData = data.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().profileEx(accessToken, type, uploadData, otherId, full, prefix);
	}

}
