/*
 * Shares a monthly blood sugar report. preLoad takes the ReportEntity staged in TemporaryData,
 * saves it back under the same key, and builds the title, a month-and-count description, and email
 * and SMS texts that use the account's nickname. doShare then asks GroupHelper for a share link
 * for the report's month, showing a progress dialog, before calling the base share. doShare reads
 * mReportEntity, so preLoad must have found a staged report first.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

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

public class BloodGlucoseMonthlyShare extends AbstractCloudShare {

	/**
	 * 血糖月报
	 */
	private ReportEntity mReportEntity;

	public BloodGlucoseMonthlyShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());

			// Writes the report back under the same key, so it stays in TemporaryData after this
			// read.
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle("血糖月报");
			mShareParams.setDescription(assemblyText());
			mShareParams.setEmailSubject("心云健康血糖月报分享");
			mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血糖月报，来自心云健康");
			mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
			mShareParams.setSmsDescription(account.getNickname() + "给您分享了血糖月报,来自心云健康\n");
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {

		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// The month goes in the month slot of the link request, while the record ID and measure
		// UID slots stay null.
		String monthReport = mReportEntity.curYearMonth;

		CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
		GroupHelper.doShareUrlRecordTask(mContext, accessToken, MCloudDevice.BS.getTag(), null, null, monthReport, progress, taskHost);

		super.doShare();
	}

	/**
	 * 分享文字（目前包括检测次数）
	 */
	private String assemblyText() {
		// Parses curYearMonth with the YYYYMM pattern, reformats it with yyyyMMCn, and appends the
		// total count, so a report with 12 tests yields the formatted month followed by the phrase
		// for 12 tests.
		Date date = TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM);
		String cur = TimeUtils.getTime(date.getTime(), TimeUtils.yyyyMMCn);
		return cur + "共检测血糖" + mReportEntity.totalCounts + "次";
	}

}
