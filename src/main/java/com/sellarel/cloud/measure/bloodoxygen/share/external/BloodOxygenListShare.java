/*
 * Prepares sharing of one month's blood-oxygen list. preLoad reads the ReportEntity from
 * TemporaryData and fills mShareParams with fixed Chinese texts and a description naming the
 * month. doShare requests a share link for that month and then calls the base share. doShare reads
 * mReportEntity, so preLoad must have found the entry first.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

import android.content.Context;

import java.util.Date;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

/**
 * 血氧列表分享
 */
public class BloodOxygenListShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public BloodOxygenListShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {

		if (TemporaryData.containsKey(ReportEntity.class.getName())) {

			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle("血氧列表");
			// The description holds only the month taken from curYearMonth, with no counts.
			mShareParams.setDescription(assemblyText());
			mShareParams.setEmailSubject("心云健康血氧列表分享");
			mShareParams.setEmailFootTitle(account.getNickname()
					+ "给您分享了血氧列表，来自心云健康");
			mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
			mShareParams.setSmsDescription(account.getNickname()
					+ "给您分享了血氧列表,来自心云健康" + "\n");
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String curYearMonth = mReportEntity.curYearMonth;
		CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
		// Only the month is sent; the record id and measure id arguments are null.
		GroupHelper.doShareUrlRecordTask(mContext, token,
				MCloudDevice.OXY.getTag(), null, null, curYearMonth, progress,
				taskHost);
		super.doShare();
	}

	/**
	 * Parses curYearMonth with the year-month pattern, then formats it again with the yyyyMMCn
	 * pattern. The month in the description is therefore rewritten in that pattern, and nothing
	 * else is added to the empty starting string.
	 */
	private String assemblyText() {
		String mess = "";
		Date date = TimeUtils.getDate(mReportEntity.curYearMonth,
				TimeUtils.YYYYMM);
		mess += TimeUtils.getTime(date.getTime(), TimeUtils.yyyyMMCn);
		return mess;
	}

}
