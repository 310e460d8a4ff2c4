/*
 * Shares the blood sugar day, week or month table. preLoad reads the staged ReportEntity and keeps
 * it in TemporaryData. It fills the share parameters from a single localized table title, a text
 * built from the start month and counts, a fixed table image, and email and SMS texts naming the
 * account's nickname. doShare asks GroupHelper for a table share link keyed by the start date,
 * with a progress dialog, then calls the base share. Both doShare and assemblyText read
 * mReportEntity, so preLoad must have found a staged report.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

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
 * 血糖的“日表（周表、月表）”界面分享 该类用于血糖日表、周表、月表的界面分享。
 * 
 */
public class BloodGlucoseTableShare extends AbstractCloudShare {

	/**
	 * 血糖表格报告
	 */
	private ReportEntity mReportEntity;

	public BloodGlucoseTableShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());

			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle(getTitle());
			mShareParams.setDescription(assemblyText());
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext, R.drawable.blood_sugar_table_group_chat, 30));
			mShareParams.setEmailSubject(mContext.getString(R.string.share_email_subject, getTitle()));
			mShareParams.setEmailFootTitle(mContext.getString(R.string.share_email_foot_title, account.getNickname(), getTitle()));
			mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
			mShareParams.setSmsDescription(mContext.getString(R.string.share_sms_description, account.getNickname(), getTitle()));
			mShareParams.setPlatform(268435462);
		}
	}

	private String getTitle() {
		// Every title slot uses this one string, whichever table kind is being shared.
		return mContext.getString(R.string.blood_sugar_table);
	}

	@Override
	public void doShare() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// 生成分享链接
		CustomDialogProgress progress = new CustomDialogProgress(mContext, mContext.getString(R.string.share_progress_hint));

		// The table link is keyed only by the start date string in startShareYYYYMMDD.
		GroupHelper.doTableShareUrlRecordTask(mContext, accessToken, MCloudDevice.BS.getTag(), mReportEntity.startShareYYYYMMDD, progress, taskHost);

		super.doShare();
	}

	/**
	 * 分享表格文字
	 */
	private String assemblyText() {
		// The month is read from characters 4 and 5, so an eight-digit value whose fifth and sixth
		// digits are "03" gives "03", and Integer.valueOf turns that into 3. A string shorter than
		// six characters throws StringIndexOutOfBoundsException, and a non-digit month throws
		// NumberFormatException.
		String yyyyMMDD = mReportEntity.startShareYYYYMMDD;
		// MM
		String monthOfYearStr = yyyyMMDD.substring(4, 6);
		int monthOfYear = Integer.valueOf(monthOfYearStr);

		// The localized string is filled with the month number, the total count and the abnormal
		// count, in that order.
		return "" + mContext.getString(R.string.blood_sugar_wx_detection, monthOfYear, mReportEntity.totalCounts, mReportEntity.abnormalCounts);
	}
}
