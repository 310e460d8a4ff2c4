/*
 * Builds the share content for the blood-oxygen trend curve and requests a share link before
 * handing off to the base share. preLoad reads the ReportEntity kept in TemporaryData and fills
 * mShareParams with the title, image, description and email and SMS texts. doShare then passes
 * that entity's day span, measure id and start day to the curve link task. It therefore depends on
 * preLoad having found the entity first.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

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
 * 曲线分享
 * 
 */
public class BloodOxygenCurveShare extends AbstractCloudShare {

	/**
	 * Set only when preLoad finds an entry under the ReportEntity class name; otherwise it stays
	 * null.
	 */
	private ReportEntity mReportEntity;

	public BloodOxygenCurveShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {

		if (TemporaryData.containsKey(ReportEntity.class.getName())) {

			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
			// Writes the same object back under the same key, so the entry is still there for the
			// next reader of that key.
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.curve_oxy));
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, R.drawable.measure_data_tendency, 30));
			// The description is the start-time line from getShareStartTime, followed by the trend
			// summary filled with the day span, the device name, and the total and abnormal
			// counts.
			mShareParams.setDescription((getShareStartTime() + mContext
					.getString(R.string.trend_hint, mReportEntity.recentDay,
							mContext.getString(R.string.blood_oxygen),
							mReportEntity.totalCounts,
							mReportEntity.abnormalCounts)));
			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_email_subject,
					mContext.getString(R.string.curve_oxy)));
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					mContext.getString(R.string.curve_oxy)));
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_sms_description, account.getNickname(),
					mContext.getString(R.string.curve_oxy)));
			mShareParams.setPlatform(268435462);
		}
	}

	/**
	 * Takes the month and day from startShareYYYYMMDD by position: in an eight-character value,
	 * characters 4–5 are the month and 6–7 the day. A null or empty value leaves both blank, so
	 * the start-time text is formatted with an empty month and day. A non-empty value shorter than
	 * eight characters makes substring throw.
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
		// The token comes from the current account through AccountProxy, not from the inherited
		// account field.
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
		// Uses the curve-specific link task, which alone receives the day span, measure id and
		// start day together. The link request starts before super.doShare runs.
		GroupHelper.doCurveShareUrlRecordTask(mContext, token,
				MCloudDevice.OXY.getTag(), mReportEntity.recentDay,
				mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD,
				progress, taskHost);
		super.doShare();
	}

}
