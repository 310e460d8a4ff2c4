/*
 * Base for server tasks that handle the result centrally: after the result arrives, checkErrorCode
 * logs the user out on an invalid or kicked-off token, then onPostExecute routes the error code to
 * an offline or server-error callback that subclasses may override.
 */
package com.sellarel.cloud.base.task;

import android.content.Context;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.defender.DefenderServiceManager;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;

public abstract class BaseCloudTask extends BaseTask {

	public BaseCloudTask(int mode) {
		super(mode);
	}

	@Override
	protected void onPostExecute(BaseResult result) {
		super.onPostExecute(result);

		if (isCancelled())
			return;

		// 检测token失效或被踢的情况
		try {
			// Without a signed-in account the method returns here, so the callbacks below are
			// skipped too.
			if (AccountProxy.getInstance().getCurrentAccount() == null) {
				return;
			}
			checkErrorCode(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 0 and -2 need nothing, 10001 and 10002 mean offline, 10005 a server error, and other
		// codes are ignored.
		switch (result.getErrorCode()) {
			case 0:
			case -2:
				break;
			case 10001:
			case 10002:
				doOfflineCallback();
				break;
			case 10005:
				doServerExceptionCallback();
				break;
		}
	}

	/**
	 * 结果集中是否检测到Token异常，结果集中是否检测到被踢<br>
	 * 
	 * @param result
	 */
	protected void checkErrorCode(BaseResult result) {

		if (isCancelled()) {
			return;
		}

		Context context = CloudApplication.getInstance().getApplicationContext();
		if (result instanceof NetworkClientResult) {
			switch (((NetworkClientResult) result).getErrorCode()) {
				case 40001:
					// Cancelling before logout makes the later isCancelled checks true, so no
					// callback runs after the user is logged out.
					cancel(true);
					AccountProxy.getPermission().setTokenInvalid(true);
					AccountProxy.getInstance().doLogout(context, true);
					break;
				case 40002:
				case 40504:
					cancel(true);
					AccountProxy.getPermission().setKickOffed(true);
					AccountProxy.getInstance().doLogout(context, true);
					break;
				default:
					// Every other code, success included, triggers a fresh connection state check.
					checkConnectState();
					break;
			}
		} else {
			Log.w(getClass().getSimpleName(), "class cast exception.");
		}
	}

	/**
	 * 重新检测连接状态。
	 */
	protected void checkConnectState() {
		DefenderServiceManager.getInstance().checkConnectState(true);
	}

	/**
	 * 执行服务器异常情况。
	 */
	protected void doServerExceptionCallback() {
		if (isCancelled()) {
			return;
		}
		Context context = CloudApplication.getInstance().getApplicationContext();
		ErrorDialogUtil.showErrorToast(context,
				11,
				10005,
				true);
	}

	/**
	 * 离线回调，默认不做处理，子类可重写。
	 */
	protected void doOfflineCallback() {
		if (isCancelled()) {
			return;
		}
	}
}
