/*
 * Shares one month's fetal heart list to external channels. preLoad reads the month's ReportEntity
 * from TemporaryData and, only when it is present, fills mShareParams with a title, a month
 * description and the email and SMS texts. doShare then requests a share link for that month and
 * hands off to the base share. doShare reads mReportEntity.curYearMonth directly, so it relies on
 * preLoad having found the entity.
 */
package com.sellarel.cloud.measure.fetalheart.share.external;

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
import com.sellarel.mcloud.kidney.R;

/**
 * 胎心仪，按照月份分享所有胎心仪
 * 
 * 
 */
public class FetalHeartListShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public FetalHeartListShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		// The entity is keyed by its class name; when no entry exists, neither mReportEntity nor
		// mShareParams is set here.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.list_fh));
			// assemblyText reads mReportEntity, so it must run after the assignment above.
			mShareParams.setDescription(assemblyText());
			mShareParams.setEmailSubject("心云健康胎心列表分享");
			mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血胎心列表，来自心云健康");
			mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
			mShareParams.setSmsDescription(account.getNickname() + "给您分享了胎心列表,来自心云健康\n");
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {

		String access_token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String startDate = mReportEntity.curYearMonth;

		CustomDialogProgress dialogProgress = new CustomDialogProgress(
				mContext, "正在生成链接");

		// Passes a start date and no record ID, which asks for a link covering the whole month
		// rather than one record; the progress dialog is shown while the link is produced.
		GroupHelper.doShareUrlRecordTask(mContext, access_token,
				MCloudDevice.FH.getTag(), null, null, startDate,
				dialogProgress, taskHost);

		super.doShare();
	}

	/**
	 * Parses curYearMonth with the YYYYMM pattern, then formats the same instant with the yyyyMMCn
	 * pattern, giving the month text used as the share description.
	 */
	private String assemblyText() {
		StringBuffer sb = new StringBuffer();
		sb.append(TimeUtils.getTime(TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime(), TimeUtils.yyyyMMCn));
		
		return sb.toString();
	}

}
