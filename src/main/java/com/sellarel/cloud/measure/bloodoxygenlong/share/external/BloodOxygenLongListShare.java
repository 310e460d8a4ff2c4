/*
 * Shares a monthly long-term blood oxygen report through the external share flow of
 * AbstractCloudShare. preLoad reads the ReportEntity from TemporaryData and fills the share title,
 * texts and platform only when that entry exists. doShare needs that entity: it asks GroupHelper
 * for a share link for the OXYL device tag and the report's year-month, then hands off to the base
 * share.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.Date;

public class BloodOxygenLongListShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public BloodOxygenLongListShare(
			Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		// When the key is absent, mShareParams and mReportEntity both stay unset.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
			// Puts the same object back under the same key, so the entry is still there after this
			// read.
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle("血氧长期列表");
			mShareParams.setDescription(assemblyText());

			mShareParams.setEmailSubject("心云健康血氧长期列表分享");
			// Email footer and SMS text put the current account's nickname in front of fixed
			// Chinese phrases.
			mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血氧长期列表，来自心云健康");
			mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");

			mShareParams.setSmsDescription(account.getNickname()
					+ "给您分享了血氧长期列表,来自心云健康\n");
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String time = mReportEntity.curYearMonth;
		CustomDialogProgress mProgressTask = new CustomDialogProgress(mContext,
				"正在生成链接");
		// The progress dialog and taskHost go with the link request; the year-month string picks
		// which month's records are shared.
		GroupHelper.doShareUrlRecordTask(mContext, accessToken,
				MCloudDevice.OXYL.getTag(), null, null, time, mProgressTask,
				taskHost);
		// The base share runs after the link task has been started, not after it finishes.
		super.doShare();
	}

	// 组装文字
	private String assemblyText() {
		// The share description is the report month reformatted: curYearMonth is parsed with the
		// YYYYMM pattern and printed again with yyyyMMCn.
		String monthfiexd = "";
		Date d = TimeUtils.getDate(mReportEntity.curYearMonth,
				TimeUtils.YYYYMM);
		monthfiexd = TimeUtils.getTime(d.getTime(), TimeUtils.yyyyMMCn);
		return monthfiexd;
	}

}
