/*
 * Builds the share content for the ear-temperature trend curve and requests a curve share link.
 * preLoad reads the ReportEntity from TemporaryData and fills mShareParams with a title, a trend
 * image, resource-based email and SMS texts, and a description. The description begins with the
 * start month and day and continues with the day span and counts. doShare passes recentDay,
 * measureUID and startShareYYYYMMDD to the curve link task before calling the base doShare.
 */
package com.sellarel.cloud.measure.eartemperature.share.external;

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
 * 分享控制，耳温趋势曲线
 *
 */
public class EarTemperaturerCurveShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public EarTemperaturerCurveShare(Context context) {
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
		mShareParams.setTitle(mContext.getString(R.string.share_title,
				mContext.getString(R.string.curve_et)));
		mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
				R.drawable.measure_data_tendency, 30f));

		// The start-date prefix and the trend_hint sentence are joined directly. trend_hint gets
		// recentDay, the ear-temperature label, totalCounts and abnormalCounts in that order.
		mShareParams.setDescription(getShareStartTime()
				+ mContext.getString(R.string.trend_hint, mReportEntity.recentDay,
						mContext.getString(R.string.ear_temperature),
						mReportEntity.totalCounts, mReportEntity.abnormalCounts));
		mShareParams.setEmailSubject(mContext.getString(
				R.string.share_email_subject,
				mContext.getString(R.string.curve_et)));
		mShareParams.setEmailFootTitle(mContext.getString(
				R.string.share_email_foot_title, account.getNickname(),
				mContext.getString(R.string.curve_et)));
		mShareParams.setEmailContent(mContext
				.getString(R.string.share_email_contenet));
		mShareParams.setSmsDescription(mContext.getString(
				R.string.share_sms_description, account.getNickname(),
				mContext.getString(R.string.curve_et)));
		mShareParams.setPlatform(268435462);
	}

	/**
	 * Reads the start date as YYYYMMDD: characters 4–5 give the month and 6–7 the day, both kept
	 * as text with any leading zero.
	 */
	private String getShareStartTime() {
		String shareMonth = "";
		String shareDay = "";
		// A null or empty start date leaves month and day as empty strings, while a non-empty
		// value shorter than eight characters makes substring throw.
		if (!TextUtils.isEmpty(mReportEntity.startShareYYYYMMDD)) {
			shareMonth = mReportEntity.startShareYYYYMMDD.substring(4, 6);
			shareDay = mReportEntity.startShareYYYYMMDD.substring(6, 8);
		}
		return mContext.getString(R.string.trend_time_start, shareMonth,
				shareDay);
	}

	@Override
	public void doShare() {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		CustomDialogProgress dialogProgress = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));
		GroupHelper.doCurveShareUrlRecordTask(mContext, token,
				MCloudDevice.ET.getTag(), mReportEntity.recentDay,
				mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD,
				dialogProgress, taskHost);
		super.doShare();
	}

}
