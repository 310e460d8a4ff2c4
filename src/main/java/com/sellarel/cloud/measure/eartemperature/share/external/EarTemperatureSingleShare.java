/*
 * Builds the share content for a single ear-temperature reading and requests a share link for that
 * record. preLoad takes the EarTemperature left in TemporaryData, picks a share image from its
 * abnormal flag, and fills mShareParams from string resources using the reading's display value
 * and the account nickname. doShare then passes the reading's record ID to the link task, leaving
 * the other identifiers null, and calls the base doShare.
 */
package com.sellarel.cloud.measure.eartemperature.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

/**
 * 耳温详情页的分享处理对象
 * 
 */
public class EarTemperatureSingleShare extends AbstractCloudShare {

	/**
	 * The reading being shared. It is set only when preLoad finds an EarTemperature entry, and
	 * doShare reads it for its record ID.
	 */
	private EarTemperature mEarTemperature;

	public EarTemperatureSingleShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		if (!TemporaryData.containsKey(EarTemperature.class.getName())) {
			return;
		}

		mEarTemperature = (EarTemperature) TemporaryData
				.get(EarTemperature.class.getName());

		// Puts the reading back under the same key so it stays stored after this read.
		TemporaryData.save(EarTemperature.class.getName(), mEarTemperature);

		mShareParams = new ShareParams();
		mShareParams.setTitle(mContext.getString(R.string.share_title,
				mContext.getString(R.string.ear_temperature)));
		// 根据耳温的异常情况，得到对应的分享图片
		mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
				EarTemperatureModule.resourcesMatch2Share(mEarTemperature
						.getAbnormal()), 30f));
		mShareParams.setDescription(mContext.getString(
				R.string.share_et_single_wx_descriptions,
				mEarTemperature.getTemperatureDisplay()));
		mShareParams.setEmailSubject(mContext.getString(
				R.string.share_single_email_subject,
				mContext.getString(R.string.ear_temperature)));
		mShareParams.setEmailFootTitle(mContext.getString(
				R.string.share_single_email_foot_title, account.getNickname(),
				mContext.getString(R.string.ear_temperature)));
		mShareParams.setEmailContent(mContext
				.getString(R.string.share_email_contenet));
		mShareParams.setSmsDescription(mContext.getString(
				R.string.share_single_sms_description, account.getNickname(),
				mContext.getString(R.string.ear_temperature)));
		mShareParams.setPlatform(268435462);
	}

	@Override
	public void doShare() {
		// Takes the token from the inherited account, not from AccountProxy as the sibling shares
		// do.
		String token = account.getAccessToken();
		String device = MCloudDevice.ET.getTag();
		Integer recordId = mEarTemperature.getRecordID();
		CustomDialogProgress dialogProgress = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));
		// Only the record ID identifies the data here, unlike the month-based or batch-based
		// shares.
		GroupHelper.doShareUrlRecordTask(mContext, token, device, recordId,
				null, null, dialogProgress, taskHost);
		super.doShare();
	}

}
