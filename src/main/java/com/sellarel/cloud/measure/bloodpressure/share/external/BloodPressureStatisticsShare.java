/*
 * Builds the outside share content for blood pressure statistics. preLoad reads a ReportEntity
 * from TemporaryData. Only when one is present does it fill a new ShareParams with title,
 * description, image, email and SMS text. With no entity, mShareParams is left as it was. doShare
 * first starts a share URL record task for the BP device tag and then hands over to the parent's
 * doShare.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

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
 * 血压-统计分享
 * 
 */
public class BloodPressureStatisticsShare extends AbstractCloudShare {
	/**
	 * Set only by preLoad. assemblyText reads its counts, so it may run only after this is
	 * assigned.
	 */
	private ReportEntity mReportEntity;

	public BloodPressureStatisticsShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		// 获取到分享相关的数据，如Temp之流
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());

			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			// Each preLoad that finds an entity replaces any earlier ShareParams with a fresh one.
			mShareParams = new ShareParams();

			mShareParams.setTitle(getTitle());

			mShareParams.setDescription(assemblyText());

			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext, R.drawable.group_chat_graph_stat_pie, 30.0F));
			mShareParams.setEmailSubject(mContext.getString(R.string.share_email_subject, getTitle()));
			// The email footer and the SMS text both format the account nickname together with the
			// same title from getTitle.
			mShareParams.setEmailFootTitle(mContext.getString(R.string.share_email_foot_title, account.getNickname(), getTitle()));
			mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
			mShareParams.setSmsDescription(mContext.getString(R.string.share_sms_description, account.getNickname(), getTitle()));

			// 设置分享的手机平台
			mShareParams.setPlatform(268435462);
		}
	}
	
	@Override
	public void doShare() {
		// 申请Url Token纪录
		String access_token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		CustomDialogProgress creator = new CustomDialogProgress(mContext, mContext.getString(R.string.share_progress_hint));
		// The record task starts before super.doShare. It uses the progress dialog built just
		// above and the inherited taskHost.
		GroupHelper.doStatShareUrlRecordTask(mContext, access_token, MCloudDevice.BP.getTag(), creator, taskHost);
		super.doShare();
	}

	private String getTitle() {
		return mContext.getString(R.string.stat_bp);
	}

	/**
	 * Fills the stat_describe template with the BP label and four counts: total and abnormal
	 * counts overall, then for the month. For example, 40, 3, 12 and 1 fill the slots in that
	 * order.
	 */
	private String assemblyText() {
		StringBuffer description = new StringBuffer();
		description.append(mContext.getString(R.string.stat_describe, mContext.getString(R.string.stat_bp), mReportEntity.totalCounts, mReportEntity.abnormalCounts, mReportEntity.monthTotalCounts, mReportEntity.monthAbnormalCounts));
		return description.toString();
	}

}
