/*
 * Prepares and starts the sharing of one blood sugar record. preLoad takes the record that was
 * stored in TemporaryData under the BloodSugar class name and writes it back. It then fills a
 * ShareParams with chat, email and SMS texts from string resources, the record's displayed sugar
 * value and a picture chosen for the record. doShare sends the record's ID and the account's
 * access token to a GroupHelper share-link task with a progress dialog, then hands over to the
 * base flow. doShare reads mBloodGlucose, so preLoad must already have found the record.
 */
package com.sellarel.cloud.measure.weight.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

/**
 * 
 * 分享: 血糖 单次检测
 * 
 */
public class BloodGlucoseSingleShare extends AbstractCloudShare {

	// 需要分享的血糖实体
	private BloodSugar mBloodGlucose;

	public BloodGlucoseSingleShare(Context mContext) {
		super(mContext);
	}

	/**
	 * 将需要的数据在此地初始化完毕，子类不需要考虑更多的东西，只需要在doShare方法调用即可
	 */
	@Override
	protected void preLoad() {
		// When no record is stored under this key, nothing is prepared, and both mBloodGlucose and
		// mShareParams keep their earlier values.
		if (TemporaryData.containsKey(BloodSugar.class.getName())) {
			mBloodGlucose = ((BloodSugar) TemporaryData
					.get(BloodSugar.class.getName()));

			// remember to restore.
			TemporaryData.save(BloodSugar.class.getName(), mBloodGlucose);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(
					R.string.share_title,
					mContext.getString(R.string.blood_sugar)));
			mShareParams.setDescription(mContext.getString(
					R.string.share_bs_single_wx_description,
					mBloodGlucose.getSugarDisplay()));

			// BloodSugarModule picks the image resource from the record itself, and ImageUtil
			// turns it into the byte array the share carries.
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, BloodSugarModule
							.resourcesMatch2Share(mBloodGlucose),
					30.0F));

			// email
			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_single_email_subject,
					mContext.getString(R.string.blood_sugar)));
			mShareParams
					.setEmailFootTitle(mContext.getString(
							R.string.share_single_email_foot_title,
							account.getNickname(),
							mContext.getString(R.string.blood_sugar)));
			// body
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));

			// sms
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_single_sms_description,
					account.getNickname(),
					mContext.getString(R.string.blood_sugar)));

			// The platform value is a fixed constant passed unchanged.
			mShareParams.setPlatform(268435462);
		}

	}

	@Override
	public void doShare() {

		// The inherited account's access token is passed to the task in its host argument.
		String host = account.getAccessToken();
		String deviceType = MCloudDevice.BS.getTag();
		Integer recordId = mBloodGlucose.getRecordID();
		CustomDialogProgress mProgressDialog = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));

		// The two null arguments stay unset for a single-record share. The progress dialog and the
		// inherited taskHost are handed to the task.
		GroupHelper.doShareUrlRecordTask(mContext, host, deviceType, recordId,
				null, null, mProgressDialog, taskHost);

		// The base share flow runs only after the link task has been started.
		super.doShare();

	}
}
