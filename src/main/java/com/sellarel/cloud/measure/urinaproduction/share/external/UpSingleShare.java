/*
 * Shares a single urine-volume result outside the app. preLoad runs only when TemporaryData holds
 * a UrinaryProduction under its class name. The controller's accurateShare stores that entry right
 * before building this class. preLoad builds a title, a description holding the volume value, an
 * image, and email and SMS text from string resources. doShare then asks GroupHelper for a share
 * URL keyed by the record's RecordID, and then runs the base share.
 */
package com.sellarel.cloud.measure.urinaproduction.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

/**
 * 尿量单次的分享
 * 
 * 
 */
public class UpSingleShare extends AbstractCloudShare {

	private UrinaryProduction up;

	public UpSingleShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(UrinaryProduction.class.getName())) {
			up = (UrinaryProduction) TemporaryData.get(UrinaryProduction.class
					.getName());
			// Writes the record back under the same key, so UpSinglePage.prepareData can still
			// read it.
			TemporaryData.save(UrinaryProduction.class.getName(), up);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.share_title,
					mContext.getString(R.string.module_up)));
			mShareParams.setDescription(mContext
					.getString(R.string.share_up_single_wx_descriptions,
							"" + up.getUrinaryProduction()));

			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, R.drawable.jieguo_ic_niaoliang_share, 30));

			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_single_email_subject,
					mContext.getString(R.string.module_up)));
			
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_single_email_foot_title,
					account.getNickname(), mContext.getString(R.string.module_up)));
			
			mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
			
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_single_sms_description,
					account.getNickname(), mContext.getString(R.string.module_up)));
			// The same platform value as UpCurveShare.
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		String mAccessToken = account.getAccessToken();
		String measureType = MCloudDevice.UP.getTag();
		// The RecordID serves as the group ID. The controller only reaches this class when the
		// RecordID is non-null.
		Integer groupID = up.getRecordID();
		CustomDialogProgress progress = new CustomDialogProgress(mContext,
				mContext.getString(R.string.share_progress_hint));
		// Both nulls fill arguments that a single-record share does not use, unlike the trend
		// variant.
		GroupHelper.doShareUrlRecordTask(mContext, mAccessToken, measureType,
				groupID, null, null, progress, taskHost);
		super.doShare();
	}
}
