/*
 * Uploads health questionnaire fields to the server through profileEx. Two constructors build the
 * upload as a JSON object mapping each QAHealth key to its value and set full to "Y" or "N"; the
 * third takes ready-made upload text and leaves type, full and prefix null.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑问诊字段 任务
 */
public class EditQAHealthTask extends BaseCloudTask {

	private String accessToken, uploadData, type, full, prefix;
	private Integer otherId;

	public EditQAHealthTask(String accessToken, String type, List<QAHealth> healths, Integer otherId, Boolean completeHealth) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.otherId = otherId;

		// A null completeHealth counts as incomplete, giving "N".
		if (completeHealth != null) {
			this.full = completeHealth ? "Y" : "N";
		} else
			full = "N";

		// A null or empty list leaves uploadData null; for a repeated key the later value wins.
		if (healths != null && healths.size() > 0) {
			JSONObject json = new JSONObject();
			try {
				for (QAHealth h : healths) {
					json.put(h.getProfileidKey(), h.getProfileidValue());
				}
				this.uploadData = json.toString();
			} catch (JSONException e) {
				// A JSONException is only printed; uploadData then stays null and the task still
				// runs with it.
				e.printStackTrace();
			}
		}

	}

	public EditQAHealthTask(String accessToken, String type, List<QAHealth> healths, Integer otherId, Boolean completeHealth, String prefix) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.otherId = otherId;

		if (completeHealth != null) {
			this.full = completeHealth ? "Y" : "N";
		} else
			full = "N";

		// Storing prefix is the only difference from the first constructor.
		this.prefix = prefix;
		if (healths != null && healths.size() > 0) {
			JSONObject json = new JSONObject();
			try {
				for (QAHealth h : healths) {
					json.put(h.getProfileidKey(), h.getProfileidValue());
				}
				this.uploadData = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public EditQAHealthTask(String accessToken, String uploadData, Integer otherId) {
		super(0);
		this.accessToken = accessToken;
		this.otherId = otherId;
		this.uploadData = uploadData;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().profileEx(accessToken, type, uploadData, otherId, full, prefix);
	}

}
