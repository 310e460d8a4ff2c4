/*
 * Prepares sharing of blood-oxygen statistics. preLoad reads the ReportEntity from TemporaryData
 * and builds mShareParams from resource strings. It adds a pie-chart image and a description of
 * the overall and monthly counts. doShare asks the statistics link task for a link using only the
 * token and device tag, then calls the base share.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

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

/**
 * 血氧统计分享
 */
public class BloodOxygenStatisticsShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public BloodOxygenStatisticsShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {

		if (TemporaryData.containsKey(ReportEntity.class.getName())) {

			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			// The title, email subject, email foot title and SMS text all reuse the stat_oxy
			// string.
			mShareParams.setTitle(mContext.getString(R.string.stat_oxy));
			mShareParams.setImageByteArray(ImageUtil
					.drwable2ByteArray(
							mContext,
							R.drawable.group_chat_graph_stat_pie,
							30));
			mShareParams
					.setDescription(assemblyText());
			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_email_subject,
					mContext.getString(R.string.stat_oxy)));
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.stat_oxy)));
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_sms_description, account.getNickname(),
					mContext.getString(R.string.stat_oxy)));
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		CustomDialogProgress progress = new CustomDialogProgress(mContext,
				mContext.getString(R.string.share_progress_hint));
		// No entity data is sent, so unlike the other oxygen shares this doShare does not read
		// mReportEntity.
		GroupHelper.doStatShareUrlRecordTask(mContext, token,
				MCloudDevice.OXY.getTag(), progress, taskHost);
		super.doShare();
	}

	/**
	 * @return 分享描述文本
	 */
	private String assemblyText() {
		 // Fills stat_describe with the statistics title and four counts in this order: total,
		 // abnormal, month total, month abnormal. The resource's placeholders must match that
		 // order, and the empty starting string adds nothing.
		 String content = "";
		 content += mContext.getString(R.string.stat_describe, mContext.getString(R.string.stat_oxy), mReportEntity.totalCounts, mReportEntity.abnormalCounts, mReportEntity.monthTotalCounts,
						mReportEntity.monthAbnormalCounts);
		return content;
	}

}
