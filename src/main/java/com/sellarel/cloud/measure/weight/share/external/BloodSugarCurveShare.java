/*
 * Builds and starts the sharing of a blood sugar trend chart. preLoad takes the ReportEntity
 * stored in TemporaryData under its class name, writes it back, and fills ShareParams with the
 * curve title, a fixed trend image and email and SMS texts. It also builds a description that
 * joins a start-date prefix to a summary of the report's day span and counts. doShare then passes
 * the report's day span, measureUID, start date and period to GroupHelper's curve share-link task,
 * together with the access token and a progress dialog, before running the base flow. doShare
 * reads mReportEntity, so preLoad must have found a stored report first.
 */
package com.sellarel.cloud.measure.weight.share.external;

import android.content.Context;
import android.text.TextUtils;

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
 * 血糖趋势图分享的功能实体创建
 */
public class BloodSugarCurveShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public BloodSugarCurveShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		// Without a stored report nothing is prepared, and mReportEntity keeps its earlier value.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = ((ReportEntity) TemporaryData
					.get(ReportEntity.class.getName()));

			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			// wx
			mShareParams.setTitle(mContext.getString(R.string.share_title,
					mContext.getString(R.string.curve_bs)));
			// wx
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, R.drawable.measure_data_tendency,
					30.0F));
			// wx
			mShareParams.setDescription(getShareStartTime()
					+ mContext.getString(R.string.trend_hint,
							mReportEntity.recentDay,
							mContext.getString(R.string.blood_sugar),
							mReportEntity.totalCounts,
							mReportEntity.abnormalCounts));

			// email
			mShareParams
					.setEmailSubject(mContext.getString(
							R.string.share_email_subject,
							mContext.getString(R.string.curve_bs)));
			// email
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.curve_bs)));
			// body
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));
			// sms
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.curve_bs)));

			mShareParams.setPlatform(268435462);

		}

	}

	/**
	 * Cuts month and day as two-character strings from indices 4 to 5 and 6 to 7 and keeps them as
	 * text, so "05" stays "05" rather than becoming 5. A null or empty field gives empty month and
	 * day, but the trend_time_start prefix is still produced.
	 */
	private String getShareStartTime() {
		String month = "";
		String day = "";
		if (!TextUtils.isEmpty(mReportEntity.startShareYYYYMMDD)) {
			month = mReportEntity.startShareYYYYMMDD.substring(4, 6);
			day = mReportEntity.startShareYYYYMMDD.substring(6, 8);
		}
		return mContext.getString(R.string.trend_time_start, month, day);
	}

	@Override
	public void doShare() {
		String from = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String deviceType = MCloudDevice.BS.getTag();
		CustomDialogProgress mProgressDialog = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));

		// The arguments after the device tag go in this order: day span, measureUID, start date
		// string, then period, passed unchanged.
		GroupHelper.doCurveShareUrlRecordTask(mContext, from, deviceType,
				mReportEntity.recentDay, mReportEntity.measureUID,
				mReportEntity.startShareYYYYMMDD, mReportEntity.period,
				mProgressDialog, taskHost);

		super.doShare();
	}

}
