/*
 * A lazily created singleton that runs the same reminder request by id. On success it parses the
 * reply into an Assignment and passes only that Assignment's medicine to the caller's callback.
 */
package com.sellarel.medication.controllers;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.medication.tasks.DoctorRemindTask;

import org.json.JSONObject;

public class DoseRemindController {

	private static DoseRemindController instance;

	public static DoseRemindController getInstance() {
		if (instance == null) {
			instance = new DoseRemindController();
		}
		return instance;
	}

	public void getDoseRemind(final Account account, int id, final ITaskCallback callback) {

		DoctorRemindTask task = new DoctorRemindTask(account.getAccessToken(), id, null, null);

		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int tag, BaseResult msg) {
				super.onPostExecute(tag, msg);
				// Only error code 0 is handled; for any other code the callback is never invoked,
				// so a caller waiting on it gets no failure notice.
				switch (msg.getErrorCode()) {
				case 0:
					NetworkClientResult result = (NetworkClientResult) msg;
					JSONObject jAssignment = result.getResponseResult();
					Assignment assignment = Assignment.parse(new Assignment(), jAssignment);
					if(callback!=null){
						// The status reported here is always 0, and the payload is the
						// Assignment's medicine, not the whole Assignment.
						callback.onComplete(0, assignment.getMedicine());
					}
					break;
				}
			}
		});
		task.execute();
	}
}
