/*
 * Builds and starts the sharing of a weight trend chart covering weight, body fat and muscle
 * content. preLoad takes the ReportEntity stored in TemporaryData under its class name and writes
 * it back. It then fills ShareParams with the weight curve title, a fixed trend image, email and
 * SMS texts, and a description that joins a start-date prefix to a summary of the report's day
 * span and counts. doShare turns the report's numeric period into a name, passes it with the day
 * span, measureUID and start date to GroupHelper's weight curve task, then runs the base flow.
 * doShare reads mReportEntity, so preLoad must have found a stored report first.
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
 * 体重、体脂、肌肉含量趋势图分享的功能实体创建
 */
public class WeightCurveShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public WeightCurveShare(Context mContext) {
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
					mContext.getString(R.string.curve_weight)));
			// wx
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, R.drawable.measure_data_tendency,
					30.0F));
			// wx
			mShareParams.setDescription(getShareStartTime()
					+ mContext.getString(R.string.trend_hint,
							mReportEntity.recentDay,
							mContext.getString(R.string.weight_body_fat_name),
							mReportEntity.totalCounts,
							mReportEntity.abnormalCounts));

			// email
			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_email_subject,
					mContext.getString(R.string.curve_weight)));
			// email
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.curve_weight)));
			// body
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));
			// sms
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.curve_weight)));

			mShareParams.setPlatform(268435462);

		}

	}

	/**
	 * Cuts month and day as two-character strings from indices 4 to 5 and 6 to 7, keeping leading
	 * zeros ("05" stays "05"). A null or empty field leaves both empty, but the trend_time_start
	 * prefix is still returned.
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
		// Uses the weight device tag for all three curve kinds; only period tells them apart.
		String deviceType = MCloudDevice.WEIGHT.getTag();
		CustomDialogProgress mProgressDialog = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));
		String period = null;
		
		// Maps the report's numeric period to the name sent to the task. 1 gives "bodyFat", 2
		// gives "muscleContent", and 0 or any other number leaves period null.
		if(mReportEntity.period != 0){
			if(mReportEntity.period == 1){
				period = "bodyFat";
			}else if(mReportEntity.period == 2){
				period = "muscleContent";
			}
		}
		
		// The period name is sent before measureUID, and the start date string comes last before
		// the dialog and taskHost.
		GroupHelper.doWeightCurveShareUrlRecordTask(mContext, from, deviceType, mReportEntity.recentDay, period, mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD, mProgressDialog, taskHost);

		super.doShare();
	}

}
