/*
 * Shares a single blood sugar reading. preLoad takes the BloodSugar staged in TemporaryData under
 * its class name and keeps it there. It then builds the localized title, a description holding the
 * displayed sugar value, an image picked for that reading, and email and SMS texts. doShare
 * requests a share link for the reading's record ID, with a progress dialog, and calls the base
 * share. The controller's accurateShare stages the reading and only reaches this class once the
 * record ID is set.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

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
 * 血糖的综合单项检测结果 精准分享
 * 
 * 使用该类时请务必上传血糖值
 * 
 */
public class BloodGlucoseSingleShare extends AbstractCloudShare {

	/**
	 * 血糖接口
	 */
	private BloodSugar mBloodGlucose;

	public BloodGlucoseSingleShare(Context context) {
		super(context);
	}

	/**
	 * 分享之前完成的准备工作
	 */
	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(BloodSugar.class.getName())) {
			mBloodGlucose = (BloodSugar) TemporaryData.get(BloodSugar.class.getName());
			// Saves the reading back under the same key, so it stays staged after this read.
			TemporaryData.save(BloodSugar.class.getName(), mBloodGlucose);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.share_title, mContext.getString(R.string.blood_sugar)));
			mShareParams.setDescription(mContext.getString(R.string.share_bs_single_wx_description, mBloodGlucose.getSugarDisplay()));
			// The drawable comes from BloodSugarModule.resourcesMatch2Share for this reading, so
			// the picture follows the reading, and it is converted with the argument 30.
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext, BloodSugarModule.resourcesMatch2Share(mBloodGlucose), 30));
			mShareParams.setEmailSubject(mContext.getString(R.string.share_single_email_subject, mContext.getString(R.string.blood_sugar)));
			mShareParams.setEmailFootTitle(mContext.getString(R.string.share_single_email_foot_title, account.getNickname(), mContext.getString(R.string.blood_sugar)));
			mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
			mShareParams.setSmsDescription(mContext.getString(R.string.share_single_sms_description, account.getNickname(), mContext.getString(R.string.blood_sugar)));
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {

		String accessToken = account.getAccessToken();
		String moduleTag = MCloudDevice.BS.getTag();
		Integer recordID = mBloodGlucose.getRecordID();

		// 首先需要生成链接
		CustomDialogProgress progress = new CustomDialogProgress(mContext, mContext.getString(R.string.share_progress_hint));
		// The link is requested by record ID alone, with the measure UID and month slots null.
		GroupHelper.doShareUrlRecordTask(mContext, accessToken, moduleTag, recordID, null, null, progress, taskHost);

		super.doShare();
	}
}
