/*
 * Fetches one doctor reminder by id using the account's access token. When the reply has a body,
 * it parses the body into an Assignment and posts that on the default EventBus, so subscribers get
 * the result rather than the caller.
 */
package com.sellarel.medication.controllers;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.medication.tasks.DoctorRemindTask;

import de.greenrobot.event.EventBus;

public class DoctorRemindController {

	public void getDoctorRemindDatail(final Account account, int id) {

		DoctorRemindTask task = new DoctorRemindTask(account.getAccessToken(), id, null, null);

		task.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int tag, BaseResult baseResult) {
				super.onPostExecute(tag, baseResult);

				NetworkClientResult result = (NetworkClientResult) baseResult;
				// Only the body is checked, not the error code, so any reply that carries a body
				// is parsed and posted.
				if (result.getResponseResult() != null) {
					Assignment assignment = Assignment.parse(new Assignment(), result.getResponseResult());
					EventBus.getDefault().post(assignment);

				}

			}
		});
		task.execute();
	}
}
