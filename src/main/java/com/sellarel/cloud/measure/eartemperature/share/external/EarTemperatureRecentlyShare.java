/*
 * Builds the share content for the recent ear-temperature trend and requests a share link tied to
 * one measurement batch. preLoad reads the ReportEntity from TemporaryData and writes a
 * description from its totalCounts and abnormalCounts. doShare sends the entity's measureUID to
 * the link task, with no record ID and no year-month, then calls the base doShare.
 */
package com.sellarel.cloud.measure.eartemperature.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

public class EarTemperatureRecentlyShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public EarTemperatureRecentlyShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		if (!TemporaryData.containsKey(ReportEntity.class.getName())) {
			return;
		}
		mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
				.getName());

		TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

		mShareParams = new ShareParams();
		mShareParams.setTitle("耳温趋势");
		// For example, totalCounts 10 and abnormalCounts 3 yield a sentence saying that 3 abnormal
		// results occurred in the last 10 checks.
		mShareParams.setDescription("近" + mReportEntity.totalCounts
				+ "次检测结果中，耳温异常情况出现" + mReportEntity.abnormalCounts + "次");
		mShareParams.setEmailSubject("心云健康耳温趋势分享");
		mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了耳温趋势，来自心云健康");
		mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
		mShareParams.setSmsDescription(account.getNickname() + "给您分享了耳温趋势,来自心云健康\n");
		mShareParams.setPlatform(268435462);
	}

	@Override
	public void doShare() {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		CustomDialogProgress dialogProgress = new CustomDialogProgress(
				mContext, "正在生成链接");
		// measureUID goes in the fifth argument slot, where the month-based shares pass null, and
		// the year-month slot is left null instead.
		GroupHelper.doShareUrlRecordTask(mContext, token,
				MCloudDevice.ET.getTag(), null, mReportEntity.measureUID,
				null, dialogProgress, taskHost);
		super.doShare();
	}
}
