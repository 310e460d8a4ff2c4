/*
 * Shares a blood sugar report table. preLoad takes the ReportEntity stored in TemporaryData under
 * its class name and writes it back. It then builds ShareParams from a fixed table image, a
 * description from assemblyText, and email and SMS texts that all reuse the title from getTitle.
 * doShare passes the current account's access token, the blood sugar device tag and the report's
 * start date string to the table share-link task, then continues with the base flow. doShare reads
 * mReportEntity, so preLoad must have found a stored report first.
 */
package com.sellarel.cloud.measure.weight.share.external;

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

public class BloodGlucoseTableShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public BloodGlucoseTableShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		// Setup happens only when a report is stored under this key; otherwise mReportEntity and
		// mShareParams are left as they were.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = ((ReportEntity) TemporaryData
					.get(ReportEntity.class.getName()));

			// Writes the report back under the same key, so other code reading this key after this
			// one still finds it.
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			// wx
			mShareParams.setTitle(getTitle());
			// wx
			mShareParams.setDescription(assemblyText());
			// wx
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, R.drawable.blood_sugar_table_group_chat,
					30.0F));
			// email
			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_email_subject, getTitle()));
			// email
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_email_foot_title, account.getNickname(),
					getTitle()));
			// body
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));
			// sms
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_sms_description, account.getNickname(),
					getTitle()));

			mShareParams.setPlatform(268435462);
		}

	}

	private String getTitle() {
		return mContext.getString(R.string.blood_sugar_table);
	}

	@Override
	public void doShare() {
		// The token here comes from AccountProxy's current account, not from the inherited account
		// field.
		String from = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String deviceType = MCloudDevice.BS.getTag();
		CustomDialogProgress mProgressDialog = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));

		// Only the start date string identifies the table's period; no record ID is sent.
		GroupHelper.doTableShareUrlRecordTask(mContext, from, deviceType,
				mReportEntity.startShareYYYYMMDD, mProgressDialog, taskHost);

		super.doShare();
	}

	private String assemblyText() {
		// startShareYYYYMMDD needs at least six characters, with digits at indices 4 and 5. Those
		// two characters are parsed as the month, so "07" there gives 7, with the leading zero
		// dropped.
		int month = Integer.valueOf(mReportEntity.startShareYYYYMMDD
				.substring(4, 6));
		String text = "";
		// The resource is formatted with the month, the total count and the abnormal count, in
		// that order. Since text starts empty, the result is exactly this one formatted string.
		text += mContext.getString(R.string.blood_sugar_wx_detection,
				month, mReportEntity.totalCounts,
				mReportEntity.abnormalCounts);
		return text;
	}

}
