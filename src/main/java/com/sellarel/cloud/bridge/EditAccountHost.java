/*
 * Receives the outcome of the account edit task started in ThirdPerfectActivity.doNextAction.
 * Error code 0 passes the activity to AuthorizedImpl.preparedToMeasure, and any other code is
 * shown in an error dialog.
 */
package com.sellarel.cloud.bridge;

import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;

class EditAccountHost extends TaskHost {

	final ThirdPerfectActivity activity;

	EditAccountHost(ThirdPerfectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPostExecute(int identify, BaseResult result) {
		super.onPostExecute(identify, result);
		switch (result.getErrorCode()) {
		case 0: {
			AuthorizedImpl.getInstance().preparedToMeasure(activity, true);
			break;
		}
		default: {
			ErrorDialogUtil.showErrorDialog(activity, 10, result.getErrorCode(), true);
			break;
		}
		}
		// Re-enables the button that doNextAction disabled, whichever branch ran, so the user can
		// submit again.
		activity.nextBtn.setClickable(true);
	}
}
