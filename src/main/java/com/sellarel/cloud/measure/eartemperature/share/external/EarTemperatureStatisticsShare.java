/*
 * Builds the share content for ear-temperature statistics and requests a statistics share link.
 * preLoad reads the ReportEntity from TemporaryData and fills mShareParams with the statistics
 * title, a description built from overall and monthly counts, a fixed pie-chart image, and
 * resource-based email and SMS texts. doShare asks for the link by device tag alone, so the
 * report's fields feed only the text, then calls the base doShare.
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
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

public class EarTemperatureStatisticsShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public EarTemperatureStatisticsShare(Context context) {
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
		mShareParams.setTitle(getTitle());
		mShareParams.setDescription(assemblyText());
		mShareParams
				.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
						R.drawable.group_chat_graph_stat_pie, 30f));
		mShareParams.setEmailSubject(mContext.getString(
				R.string.share_email_subject, getTitle()));
		mShareParams.setEmailFootTitle(mContext.getString(
				R.string.share_email_foot_title, account.getNickname(),
				getTitle()));
		mShareParams.setEmailContent(mContext
				.getString(R.string.share_email_contenet));
		mShareParams.setSmsDescription(mContext.getString(
				R.string.share_sms_description, account.getNickname(),
				getTitle()));
		mShareParams.setPlatform(268435462);
	}

	/**
	 * One resource string serves as the title and as part of the email subject, email foot title
	 * and SMS text, so changing it changes all four.
	 */
	private String getTitle() {
		return mContext.getString(R.string.stat_et);
	}

	@Override
	public void doShare() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		CustomDialogProgress dialogProgress = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));

		// Unlike the other ear-temperature shares, no record, batch or month is passed here.
		GroupHelper.doStatShareUrlRecordTask(mContext, accessToken,
				MCloudDevice.ET.getTag(), dialogProgress, taskHost);

		super.doShare();

	}

	private String assemblyText() {
		String desctiption = "";

		// The stat_describe format receives five values in this order: the statistics name, total
		// count, abnormal count, this month's total and this month's abnormal count.
		desctiption += mContext.getString(R.string.stat_describe,
				mContext.getString(R.string.stat_et), mReportEntity.totalCounts,
				mReportEntity.abnormalCounts, mReportEntity.monthTotalCounts,
				mReportEntity.monthAbnormalCounts);

		return desctiption;
	}

}
