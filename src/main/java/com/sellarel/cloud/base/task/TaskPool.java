/*
 * Starts the app's account, login, logout, mail and message background tasks, each an AsyncTask
 * handed a TaskHost that receives its result. Most methods keep their last task in a static field
 * and build and execute a new one only when that field is null or the stored task is not RUNNING,
 * so a call made while an earlier one runs is dropped and its handler is never attached. When a
 * Context is supplied, several methods attach a CustomDialogProgress dialog. A few slots are
 * shared by two methods, so a running call of one blocks the other.
 */
package com.sellarel.cloud.base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.kidney.R;

/**
 * 该类生产的任务仅作内部使用，不对外公开
 * 
 */
public class TaskPool {

	/**
	 * Guard slot shared by doGetAccountTask and doGetOtherAccountTask, so a running fetch of
	 * either kind blocks both.
	 */
	private static GetAccountTask mGetAccountTask;

	/**
	 * Shared by doUpdateAccountTask and doUpdateOtherAccountTask, so only one edit of either kind
	 * runs at a time.
	 */
	private static EditAccountTask mEditAccountTask;

	private static GetOtherAccountTask mGetOtherAccountTask;

	private static GetMessageCountTask mGetMessageCountTask;

	/**
	 * Shared by both doMarkNotificationProcessTask overloads; only the first overload checks it
	 * before replacing it.
	 */
	private static MarkAccountMessageReadedTask mMarkAccountMessageReadedTask;

	private static LoginTask mLoginTask;

	private static LogoutTask mLogoutTask;

	private static SendMailTask mSendMailTask;

	/**
	 * 发送邮件
	 * 
	 * @param context
	 * @param receiver
	 * @param title
	 * @param content
	 * @param userId
	 * @param handler
	 */
	public static void sendMailTask(Context context, String receiver, String title, String content, String userId, TaskHost handler) {
		// An AsyncTask instance can execute only once, so a fresh instance is built for every
		// accepted call; a PENDING or FINISHED predecessor lets the call through.
		if (mSendMailTask == null || mSendMailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSendMailTask = new SendMailTask(receiver, title, content, userId);
			mSendMailTask.setTaskHost(handler);
			// With a null context no dialog is attached and the task still runs.
			if (context != null) {
				CustomDialogProgress proxy = new CustomDialogProgress(context, "正在发送中");
				mSendMailTask.setProgress(proxy);
			}
			mSendMailTask.execute();
		}
	}

	/**
	 * 登录
	 * 
	 * @param context
	 * @param account
	 * @param handler
	 */
	public static void doLoginTask(Context context, Account account, TaskHost handler) {
		if (mLoginTask == null || mLoginTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoginTask = new LoginTask(account);
			mLoginTask.setTaskHost(handler);
			// No progress is attached here, even when a context is passed.
			mLoginTask.execute();
		}
	}

	/**
	 * 登出
	 * 
	 * @param context
	 * @param account
	 * @param handler
	 */
	public static void doLogoutTask(Context context, Account account, TaskHost handler) {
		if (mLogoutTask == null || mLogoutTask.getStatus() != AsyncTask.Status.RUNNING) {
			// account must be non-null; only its access token reaches the task.
			mLogoutTask = new LogoutTask(account.getAccessToken());
			if (context != null) {
				CustomDialogProgress proxy = new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading));
				mLogoutTask.setProgress(proxy);
			}
			mLogoutTask.setTaskHost(handler);
			mLogoutTask.execute();
		}
	}

	public static void doGetAccountTask(Context context, Account account, TaskHost handler) {
		if (mGetAccountTask == null || mGetAccountTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetAccountTask = new GetAccountTask(account, null);
			// Uses setPriorityHost rather than setTaskHost; the null second argument is where
			// doGetOtherAccountTask passes userType.
			mGetAccountTask.setPriorityHost(handler);
			mGetAccountTask.execute();
		}
	}

	/**
	 * 查看关联用户信息
	 * 
	 * @param context
	 * @param account
	 * @param userType
	 * @param handler
	 */
	public static void doGetOtherAccountTask(Context context, Account account, final int userType, TaskHost handler) {
		if (mGetAccountTask == null || mGetAccountTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetAccountTask = new GetAccountTask(account, userType);
			mGetAccountTask.setPriorityHost(handler);
			// context is dereferenced here without a null check, unlike the methods that skip the
			// dialog on null.
			mGetAccountTask.setProgress(new CustomDialogProgress(context, context.getString(R.string.please_waiting)));
			mGetAccountTask.execute();
		}
	}

	public static void doUpdateAccountTask(Context context, Account account, TaskHost handler) {
		if (mEditAccountTask == null || mEditAccountTask.getStatus() != AsyncTask.Status.RUNNING) {
			mEditAccountTask = new EditAccountTask(account.getAccessToken(), null, account);
			mEditAccountTask.setTaskHost(handler);
			mEditAccountTask.execute();
		}
	}

	/**修改连接用户信息
	 * @param context
	 * @param relationType 关系类型
	 * @param account
	 * @param handler
	 */
	public static void doUpdateOtherAccountTask(Context context, int relationType, Account account, TaskHost handler) {
		if (mEditAccountTask == null || mEditAccountTask.getStatus() != AsyncTask.Status.RUNNING) {
			// The token comes from the current account held by AccountProxy, while the passed
			// account is the payload, so a current account must exist.
			mEditAccountTask = new EditAccountTask(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), relationType, account);
			mEditAccountTask.setTaskHost(handler);
			if (context != null) {
				Progress progress = new CustomDialogProgress(context, context.getString(R.string.please_waiting));
				mEditAccountTask.setProgress(progress);
			}
			mEditAccountTask.execute();
		}
	}

	public static void doVerifyAccountTask(Context context, String auth, String password, Boolean rememberMe, String groupId, TaskHost handler) {
		// No static slot and no status check: each call starts its own verify task, even while
		// another is running.
		VerifyAccountTask mVerifyAccountTask = new VerifyAccountTask(auth, password,rememberMe,groupId);
		mVerifyAccountTask.setTaskHost(handler);
		mVerifyAccountTask.execute();
	}

	public static void doGetAccountDetail(Context context, String otherId, Integer type, Progress progress, TaskHost handler) {

		// The token is read before the running check, so a current account is needed even when the
		// call is then dropped.
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		if (mGetOtherAccountTask == null || mGetOtherAccountTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetOtherAccountTask = new GetOtherAccountTask(token, type, otherId);
			// A null progress leaves the task without a dialog.
			if (progress != null)
				mGetOtherAccountTask.setProgress(progress);
			mGetOtherAccountTask.setTaskHost(handler);
			mGetOtherAccountTask.execute();

		}
	}

	public static void doGetMessageCountTask(Context context, String token, TaskHost handler) {
		if (mGetMessageCountTask == null || mGetMessageCountTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMessageCountTask = new GetMessageCountTask(token);
			mGetMessageCountTask.setTaskHost(handler);
			mGetMessageCountTask.execute();
		}
	}

	public static void doMarkNotificationProcessTask(String token, Integer type, Boolean processed, TaskHost handler) {
		if (mMarkAccountMessageReadedTask == null || mMarkAccountMessageReadedTask.getStatus() != AsyncTask.Status.RUNNING) {
			mMarkAccountMessageReadedTask = new MarkAccountMessageReadedTask(token, type, processed, null);
			mMarkAccountMessageReadedTask.setTaskHost(handler);
			mMarkAccountMessageReadedTask.execute();
		}
	}

	public static void doMarkNotificationProcessTask(Context context, String token, Integer extra, String msgId, TaskHost handler) {

		// Runs without the RUNNING check and replaces the stored task, so the guarded overload
		// afterwards checks only this newest one.
		mMarkAccountMessageReadedTask = new MarkAccountMessageReadedTask(token, extra, msgId, null);
		mMarkAccountMessageReadedTask.setTaskHost(handler);
		mMarkAccountMessageReadedTask.execute();
	}

}
