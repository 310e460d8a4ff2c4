/*
 * Shares a urine-volume trend report outside the app. preLoad fills its fields only when
 * TemporaryData holds a ReportEntity under that class's name. It then builds the title, image,
 * description, email and SMS text from string resources. doShare uses the report read in preLoad
 * to request a trend share URL through GroupHelper, and then runs the base share.
 */
package com.sellarel.cloud.measure.urinaproduction.share.external;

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
 * 尿量趋势的分享
 * 
 */
public class UpCurveShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public UpCurveShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
			// Writes the entry back under the same key, so later readers such as
			// UpCurvePage.prepareData still find it.
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.share_title,
					mContext.getString(R.string.curve_up)));

			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, R.drawable.measure_data_tendency, 30));

			// 起始日期为yyyyMMdd格式，取出月和日
			String startDate = mReportEntity.startShareYYYYMMDD;
			// startDate must be at least eight characters long. For a string shaped "YYYYMMDD",
			// substring(4, 6) gives the month "MM" and substring(6, 8) gives the day "DD".
			String MonthStart = startDate.substring(4, 6);
			String DateStart = startDate.substring(6, 8);
			// The description is filled with month, day, number of recent days and total count, in
			// that order.
			mShareParams.setDescription(mContext.getString(R.string.trend_up,
					MonthStart, DateStart, mReportEntity.recentDay,
					mReportEntity.totalCounts));

			mShareParams
					.setEmailSubject(mContext.getString(
							R.string.share_email_subject,
							mContext.getString(R.string.curve_up)));

			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.curve_up)));

			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));

			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.curve_up)));

			// The same platform value as UpSingleShare.
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		// The access token comes from AccountProxy's current account here, while preLoad uses the
		// inherited account field for the nickname.
		String mAccessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		CustomDialogProgress progress = new CustomDialogProgress(mContext,
				mContext.getString(R.string.share_progress_hint));

		// The request carries the trend span, measure UID and start date taken from the report
		// read in preLoad, and shows a progress dialog. super.doShare runs once the task has been
		// handed to GroupHelper.
		GroupHelper.doCurveShareUrlRecordTask(mContext, mAccessToken,
				MCloudDevice.UP.getTag(), mReportEntity.recentDay,
				mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD,
				progress, taskHost);
		super.doShare();
	}
}
