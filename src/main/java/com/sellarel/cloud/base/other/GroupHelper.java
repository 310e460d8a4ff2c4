/*
 * Validates group names, descriptions, invite accounts and remarks, returning 0 when the input is
 * valid or a numeric error code otherwise. It also starts group and share-link network tasks. Each
 * task kind has one static slot that holds the task started last. Some starters skip a request
 * while that slot's task is RUNNING, two cancel it first, and others simply overwrite it. Every
 * share-link starter uses the same slot, so one kind of share can block or replace another.
 */
package com.sellarel.cloud.base.other;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.task.DelGroupMemberTask;
import com.sellarel.cloud.base.task.GetGroupCareListTask;
import com.sellarel.cloud.base.task.GetGroupInviteUrlTask;
import com.sellarel.cloud.base.task.GetGroupMessageCountTask;
import com.sellarel.cloud.base.task.GetGroupTask;
import com.sellarel.cloud.base.task.PostChatMessageTask;
import com.sellarel.cloud.base.task.ShareUrlRecordTask;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.kidney.R;

public final class GroupHelper
{
	private static PostChatMessageTask mP2PPostGroupMessageTask;
	/**
	 * Each field holds the most recently started task of one kind. A starter can check its status
	 * before launching another of that kind.
	 */
	private static GetGroupTask mGetGroupTask;
	private static GetGroupCareListTask mGetGroupCareListTask;
	private static GetGroupInviteUrlTask mGetGroupInviteUrlTask;
	private static GetGroupMessageCountTask mGetGroupMessageCountTask;
	private static DelGroupMemberTask mDelGroupMemberTask;
	private static ShareUrlRecordTask mShareUrlRecordTask;

	/***
	 * 检测群组名称格式
	 * 
	 * @param name 群组名称
	 * @return 12101群组名为空 12102群组名包含非法字符 12103群组名长度超了 0 为正确
	 */
	public static int checkGroupNameStyle(String name)
	{
		// Null or empty is rejected first with 12101, before the length or character checks run.
		if (TextUtils.isEmpty(name))
		{
			return 12101;
		}
		// The length is checked before the characters. A name of 21 or more units, as counted by
		// AccountUtil.getContentBytesLength, returns 12103 even if it also contains illegal
		// characters. Lengths up to 20 go on to the character check.
		if (AccountUtil.getContentBytesLength(name) < 21)
		{
			if (AccountUtil.isCnEnNumCorrect(name))
			{
				return 0;
			}
			else
			{
				// 群组名包含非法字符
				return 12102;
			}
		}
		else
		{
			// 群组名长度超了
			return 12103;
		}
	}

	/***
	 * @param desample 群组简介
	 * @return 0为正确， 12151：群组简介超了
	 */
	public static int checkGroupDescription(String desample)
	{
		// An empty or null description is valid. Otherwise at most 70 counted units are allowed,
		// and 71 or more returns 12151.
		if (!TextUtils.isEmpty(desample))
		{
			if (AccountUtil.getContentBytesLength(desample) >= 71)
			{
				// 群组简介格式化后超过70个字节
				return 12151;
			}
		}
		return 0;
	}

	/**
	 * @param account
	 *            账户
	 * @return 12201：账号为空，12202：账号既不是邮箱也不是手机号
	 */
	public static int checkInviteAccountName(String account)
	{
		if (TextUtils.isEmpty(account))
		{
			return 12201;
		}
		// The account passes if it matches either the email check or the phone check. It fails
		// with 12202 only when it matches neither.
		if (!AccountUtil.isEmailCorrect(account) && !AccountUtil.isPhoneCorrect(account))
		{
			return 12202;
		}
		return 0;
	}

	/***
	 * @param remark
	 *            备注
	 * @return 0为正确， 12401：备注含非法字符，12402：备注长度超了
	 */
	public static int checkRemarkStyle(String remark)
	{
		if (!TextUtils.isEmpty(remark))
		{
			// The limit comes from the integer resource limit_remark and is inclusive. Length is
			// checked before characters, so an over-long remark returns 12402 whatever it
			// contains.
			if (AccountUtil.getContentBytesLength(remark) <= CloudApplication.getInstance().getApplicationContext()
					.getResources().getInteger(R.integer.limit_remark))
			{
				if (!AccountUtil.isCnEnNumCorrect(remark))
				{
					// 群备注含有非法字符
					return 12401;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				// 群备注格式化后长度超了
				return 12402;
			}
		}
		// An empty or null remark counts as valid.
		return 0;
	}

	/**
	 * With no current account the token stays null and is still passed to the task.
	 */
	public synchronized static void getGroupInviteUrl(final Context context, Integer groupId, TaskHost taskHost)
	{
		String accessToken = null;

		if (AccountProxy.getInstance().getCurrentAccount() != null)
			accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

		// A call made while the previous invite task is RUNNING is dropped silently. Its taskHost
		// is not notified and no dialog is shown.
		if (mGetGroupInviteUrlTask == null || mGetGroupInviteUrlTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mGetGroupInviteUrlTask = new GetGroupInviteUrlTask(accessToken, groupId);
			mGetGroupInviteUrlTask.setTaskHost(taskHost);

			// The progress dialog is built from the caller's context with the invite_loading
			// string and attached to the task before it starts.
			CustomDialogProgress progressDialog = new CustomDialogProgress(context,
					context.getString(R.string.invite_loading));
			mGetGroupInviteUrlTask.setProgress(progressDialog);
			mGetGroupInviteUrlTask.execute();
		}
	}

	public synchronized static void groupMemberDel(final Context context, String accsessToken, Integer groupId,
			Integer userId, TaskHost taskHost)
	{
		// Same guard as the invite task: a delete request made while the previous delete is
		// RUNNING is ignored.
		if (mDelGroupMemberTask == null || mDelGroupMemberTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mDelGroupMemberTask = new DelGroupMemberTask(accsessToken, groupId, userId);
			mDelGroupMemberTask.setTaskHost(taskHost);
			mDelGroupMemberTask.execute();
		}
	}

	public static void sendMessageTask(final Context context, Account account, Long groupId, String content, Integer type, TaskHost taskHost)
	{
	}

	public static void sendMessageTask(final Context context, Account account, Integer fromId, String targetId, Integer type, boolean from, TaskHost taskHost)
	{
	}

	public static void sendP2PMessageTask(final Context context, Account account, Integer fromId, Integer toId, String content, Integer type,
			TaskHost taskHost)
	{
	}

	public synchronized static void doShareUrlRecordTask(final Context context, String accessToken, Integer type, Integer recordId, TaskHost taskHost)
	{
		// This guard checks the shared share slot, so any share-link task still RUNNING, of
		// whatever kind, causes this request to be skipped. The kind sent is "other".
		if (mShareUrlRecordTask == null || mShareUrlRecordTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, "other", type, recordId);
			mShareUrlRecordTask.setTaskHost(taskHost);
			mShareUrlRecordTask.execute();
		}
	}

	public synchronized static void doWaveShareUrlRecordTask(final Context context, String accessToken, String content, Integer type, Integer segment_id,
			CustomDialogProgress progressDialog, TaskHost taskHost)
	{
		// Same guard on the shared slot, with kind "segment" and a caller-supplied progress
		// dialog.
		if (mShareUrlRecordTask == null || mShareUrlRecordTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, "segment", null, type, segment_id);
			mShareUrlRecordTask.setTaskHost(taskHost);
			mShareUrlRecordTask.setProgress(progressDialog);
			mShareUrlRecordTask.execute();
		}
	}

	public synchronized static void doShareUrlRecordTask(final Context context, String accessToken, String content, Integer type, String title, String desc,
			TaskHost taskHost)
	{
		// Unlike the guarded starters, this overload cancels any task already in the slot and then
		// always starts a new one. cancel(true) allows the running thread to be interrupted.
		if (mShareUrlRecordTask != null)
			mShareUrlRecordTask.cancel(true);

		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, type, title, desc);
		mShareUrlRecordTask.setTaskHost(taskHost);
		mShareUrlRecordTask.execute();
	}

	public synchronized static void doShareUrlRecordTask(final Context context, String accessToken, String content, Integer type, String title, String desc,
			CustomDialogProgress progressDialog, TaskHost taskHost)
	{
		if (mShareUrlRecordTask != null)
			mShareUrlRecordTask.cancel(true);

		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, type, title, desc);
		mShareUrlRecordTask.setTaskHost(taskHost);
		// The dialog is optional here; a null progressDialog starts the task without one.
		if (progressDialog != null)
			mShareUrlRecordTask.setProgress(progressDialog);
		mShareUrlRecordTask.execute();
	}

	public synchronized static void doCurveShareUrlRecordTask(final Context context, String accessToken, String content, Integer index, String title, String desc,
			CustomDialogProgress progressDialog, TaskHost taskHost)
	{
		// No guard and no cancel: an earlier task keeps running but drops out of the slot, so
		// later guards see only this one. The kind is "chart" joined to index, for example 2 gives
		// "chart2" and a null index gives "chartnull".
		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, "chart" + index, title, desc);
		mShareUrlRecordTask.setTaskHost(taskHost);
		if (progressDialog != null)
			mShareUrlRecordTask.setProgress(progressDialog);
		mShareUrlRecordTask.execute();
	}

	public synchronized static void doWeightCurveShareUrlRecordTask(final Context context, String accessToken, String content, Integer index, String title,
			String desc, String measure_date, CustomDialogProgress progressDialog, TaskHost taskHost)
	{
		// Same slot handling as the chart overload above, with measure_date passed as an extra
		// argument to the task.
		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, "chart" + index, title, desc, measure_date);
		mShareUrlRecordTask.setTaskHost(taskHost);
		if (progressDialog != null)
			mShareUrlRecordTask.setProgress(progressDialog);
		mShareUrlRecordTask.execute();
	}

	public synchronized static void doCurveShareUrlRecordTask(final Context context, String accessToken, String content, Integer index, String title,
			String desc, Integer measure_id, CustomDialogProgress progressDialog, TaskHost taskHost)
	{
		// Same as the other chart starters, but with measure_id in place of a date.
		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, "chart" + index, title, desc, measure_id);
		mShareUrlRecordTask.setTaskHost(taskHost);
		if (progressDialog != null)
			mShareUrlRecordTask.setProgress(progressDialog);
		mShareUrlRecordTask.execute();
	}

	public synchronized static void doStatShareUrlRecordTask(final Context context, String accessToken, String content, CustomDialogProgress progressDialog,
			TaskHost taskHost)
	{
		// Kind "stats" with no title or description, overwriting the shared slot without checking
		// it.
		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, "stats", null, null);
		mShareUrlRecordTask.setTaskHost(taskHost);
		if (progressDialog != null)
			mShareUrlRecordTask.setProgress(progressDialog);
		mShareUrlRecordTask.execute();
	}

	public synchronized static void doStatShareUrlRecordTask(final Context context, String accessToken, String content, String title,
			CustomDialogProgress progressDialog, TaskHost taskHost)
	{
		// Stats overload that also passes a title, a null description and an empty string as the
		// last argument.
		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, "stats", title, null, "");
		mShareUrlRecordTask.setTaskHost(taskHost);
		if (progressDialog != null)
			mShareUrlRecordTask.setProgress(progressDialog);
		mShareUrlRecordTask.execute();
	}

	public synchronized static void doTableShareUrlRecordTask(final Context context, String accessToken, String content, String desc,
			CustomDialogProgress progressDialog, TaskHost taskHost)
	{
		// Kind "table" with a null title and the caller's description, again overwriting the
		// shared slot.
		mShareUrlRecordTask = new ShareUrlRecordTask(accessToken, content, "table", null, desc);
		mShareUrlRecordTask.setTaskHost(taskHost);
		if (progressDialog != null)
			mShareUrlRecordTask.setProgress(progressDialog);
		mShareUrlRecordTask.execute();
	}

	/**
	 * 获取群信息
	 */
	public synchronized static void doGetGroupTask(final Context context, String accessToken, int id, TaskHost taskHost)
	{
		// 任务运行中时不重复调用
		if (mGetGroupTask == null || mGetGroupTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			// Because the method is synchronized on the class, the status check and this
			// replacement cannot interleave with another synchronized starter.
			mGetGroupTask = new GetGroupTask(accessToken, id);
			mGetGroupTask.setTaskHost(taskHost);
			mGetGroupTask.execute();
		}
	}

	/**
	 * 获取关注列表
	 */
	public synchronized static void doGetGroupCareListTask(final Context context, String care_on, TaskHost taskHost)
	{
		// 任务运行中时不重复调用
		if (mGetGroupCareListTask == null || mGetGroupCareListTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			// Only care_on is passed; unlike the other group tasks, this one takes no access
			// token.
			mGetGroupCareListTask = new GetGroupCareListTask(care_on);
			mGetGroupCareListTask.setTaskHost(taskHost);
			mGetGroupCareListTask.execute();
		}
	}

	/**
	 * 获取群消息统计的任务
	 */
	public static void doGetGroupMessageCount(final Context context, String acess_token, Integer count_type, boolean isMore, TaskHost taskHost)
	{
		// 任务运行中时不重复调用
		if (mGetGroupMessageCountTask == null || mGetGroupMessageCountTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			// Only the token and count_type come from the caller. The task gets null for three of
			// its arguments and a fixed true.
			mGetGroupMessageCountTask = new GetGroupMessageCountTask(acess_token, null, count_type, null, null, true);
			mGetGroupMessageCountTask.setTaskHost(taskHost);
			mGetGroupMessageCountTask.execute();
		}
	}


}
