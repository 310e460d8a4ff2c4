/*
 * Prepares sharing of one blood-oxygen measurement. preLoad reads a BloodOxygen record from
 * TemporaryData and builds mShareParams from resource strings. It picks the image from the
 * record's abnormal value and puts the oxygen and rate values in the description. doShare requests
 * a share link for that record's id and then calls the base share.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;

/**
 * 血氧 单个分享 类
 * 
 */
public class BloodOxygenSingleShare extends AbstractCloudShare {

	/**
	 * Filled by preLoad and read by doShare; it stays null until preLoad finds an entry under the
	 * BloodOxygen class name.
	 */
	private BloodOxygen mBloodOxygen;

	public BloodOxygenSingleShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {

		if (TemporaryData.containsKey(BloodOxygen.class.getName())) {

			mBloodOxygen = (BloodOxygen) TemporaryData
					.get(BloodOxygen.class.getName());
			TemporaryData.save(BloodOxygen.class.getName(), mBloodOxygen);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.share_title,
					mContext.getString(R.string.blood_oxygen)));
			// BloodOxygenModule.resourcesMatch2Share maps the record's abnormal value to a
			// drawable id, so the shared image depends on the result. The drawable is then turned
			// into bytes with 30 as the last argument, as in the other shares here.
			mShareParams.setImageByteArray(ImageUtil
					.drwable2ByteArray(mContext, BloodOxygenModule
							.resourcesMatch2Share(mBloodOxygen.getAbnormal()),
							30));
			// intValue drops any fractional part. An oxygen value of 97 becomes the text 97%, and
			// the rate gets its text by being appended to an empty string.
			mShareParams
					.setDescription(mContext.getString(
							R.string.share_boxy_single_wx_descriptions,
							mBloodOxygen.getOxygen().intValue() + "%", mBloodOxygen.getRate().intValue() + ""));
			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_single_email_subject,
					mContext.getString(R.string.blood_oxygen)));
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_single_email_foot_title,
					account.getNickname(),
					mContext.getString(R.string.blood_oxygen)));
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_single_sms_description,
					account.getNickname(),
					mContext.getString(R.string.blood_oxygen)));
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		// Takes the token from the inherited account field, whereas the other shares here go
		// through AccountProxy.
		String accessToken = account.getAccessToken();
		String tag = MCloudDevice.OXY.getTag();
		Integer recordID = mBloodOxygen.getRecordID();
		CustomDialogProgress progress = new CustomDialogProgress(mContext,
				mContext.getString(R.string.share_progress_hint));
		// Only the record id is sent; the measure id and month are null.
		GroupHelper.doShareUrlRecordTask(mContext, accessToken, tag, recordID,
				null, null, progress, taskHost);
		super.doShare();
	}
}
