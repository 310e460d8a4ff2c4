/*
 * Prepares and starts the sharing of one weight record. preLoad takes the WeightEntity stored in
 * TemporaryData under its class name and writes it back. It then fills ShareParams with a
 * description built from the record's weight and BMI, a picture chosen for the record, and email
 * and SMS texts. doShare sends the record's ID and the account's access token to GroupHelper's
 * share-link task with a progress dialog, then hands over to the base flow. doShare reads
 * weightEntity, so preLoad must have found the record first.
 */
package com.sellarel.cloud.measure.weight.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

/**
 * 
 * 分享: 体重、BMI，身体主页中的体重
 * 
 */
public class WeightSingleShare extends AbstractCloudShare {

	// 需要分享的对象
	private WeightEntity weightEntity;

	public WeightSingleShare(Context mContext) {
		super(mContext);
	}

	/**
	 * 将需要的数据在此地初始化完毕，子类不需要考虑更多的东西，只需要在doShare方法调用即可
	 */
	@Override
	protected void preLoad() {
		// When no entity is stored under this key, nothing is prepared, and weightEntity and
		// mShareParams keep their earlier values.
		if (TemporaryData.containsKey(WeightEntity.class.getName())) {
			weightEntity = ((WeightEntity) TemporaryData
					.get(WeightEntity.class.getName()));

			// Writes the entity back under the same key, so other code reading this key after this
			// one still finds it.
			TemporaryData.save(WeightEntity.class.getName(), weightEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.share_title,
					mContext.getString(R.string.weight)));
			// The chat description is formatted with the weight first and the BMI second, both
			// taken as the entity returns them.
			mShareParams
					.setDescription(mContext.getString(
							R.string.share_weight_single_wx_description,
							weightEntity.getWeight(), weightEntity.getBMI()));
			// WeightModule picks the image resource from the entity itself, and ImageUtil turns it
			// into the byte array the share carries.
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext,
					WeightModule.resourcesMatch2Share(weightEntity),
					30.0F));

			// email
			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_single_email_subject,
					mContext.getString(R.string.weight)));
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_single_email_foot_title,
					account.getNickname(), mContext
							.getString(R.string.weight)));
			// body
			mShareParams.setEmailContent(mContext
					.getString(R.string.share_email_contenet));

			// sms
			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_single_sms_description,
					account.getNickname(),
					mContext.getString(R.string.weight)));

			// The platform value is a fixed constant passed unchanged.
			mShareParams.setPlatform(268435462);
		}

	}

	@Override
	public void doShare() {

		// The inherited account's access token is passed to the task in its host argument.
		String host = account.getAccessToken();
		String deviceType = MCloudDevice.WEIGHT.getTag();
		Integer recordId = weightEntity.getRecordID();
		CustomDialogProgress mProgressDialog = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));

		// The two null arguments stay unset for a single-record share. The progress dialog and the
		// inherited taskHost are handed to the task.
		GroupHelper.doShareUrlRecordTask(mContext, host, deviceType, recordId, null, null, mProgressDialog, taskHost);

		// The base share flow runs only after the link task has been started.
		super.doShare();
	}

}
