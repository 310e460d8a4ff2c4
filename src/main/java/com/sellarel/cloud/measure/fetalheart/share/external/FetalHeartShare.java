/*
 * Shares a single fetal heart measurement to external channels. preLoad takes the record from
 * TemporaryData and, when it is present, builds mShareParams from string resources. These include
 * a title, a scaled icon, a description made of the average rate and the duration, and email and
 * SMS texts that carry the account's nickname. doShare then asks for a share link for that
 * record's ID and hands off to the base share, so it depends on preLoad having found the record.
 */
package com.sellarel.cloud.measure.fetalheart.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.Log;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;

/**
 * 外部分享胎心仪
 * 
 */
public class FetalHeartShare extends AbstractCloudShare {

	private FetalHeart mFetalHeart;

	public FetalHeartShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		// When no record is stored under the class-name key, nothing is built here.
		if (TemporaryData.containsKey(FetalHeart.class.getName())) {

			mFetalHeart = (FetalHeart) TemporaryData.get(FetalHeart.class
					.getName());
			// Writes the record back under the same key it was read from.
			TemporaryData.save(FetalHeart.class.getName(), mFetalHeart);

			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.share_title,
					mContext.getString(R.string.fetal_heart)));
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
					mContext, R.drawable.fetal_heart, 30.0F));
			mShareParams.setDescription(getDescription());

			mShareParams.setEmailSubject(mContext.getString(
					R.string.share_single_email_subject,
					mContext.getString(R.string.fetal_heart)));
			mShareParams.setEmailFootTitle(mContext.getString(
					R.string.share_single_email_foot_title, account.getNickname(),
					mContext.getString(R.string.fetal_heart)));
			mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));

			mShareParams.setSmsDescription(mContext.getString(
					R.string.share_single_sms_description, account.getNickname(),
					mContext.getString(R.string.fetal_heart)));
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {

		String access_token = account.getAccessToken();
		// The record ID picks out the single measurement. The two nulls that follow leave the date
		// range unset, unlike the monthly list share.
		Integer dataId = mFetalHeart.getRecordID();

		CustomDialogProgress dialogProgress = new CustomDialogProgress(
				mContext, mContext.getString(R.string.share_progress_hint));
		GroupHelper.doShareUrlRecordTask(mContext, access_token,
				MCloudDevice.FH.getTag(), dataId, null, null, dialogProgress,
				taskHost);
		super.doShare();
	}

	/**
	 * Puts the average fetal rate into the description resource, then appends the formatted
	 * duration text.
	 */
	private final String getDescription() {

		if (mFetalHeart == null) {
			Log.e(getClass().getSimpleName(), "mFetalHeart,null pointer exception");
		}

		StringBuffer sb = new StringBuffer();
		sb.append(
				mContext.getString(R.string.share_fh_single_wx_descriptions,
						mFetalHeart.getAvgFetal())).append(getDisplayTimeText(mFetalHeart));

		return sb.toString();
	}

	@Deprecated
	private String getDisplayTimeText(FetalHeart result) {
		String showString = "--";
		if (result != null && result.getMeasureDuration() != null) {
			int se = result.getMeasureDuration() % 60;
			int hour = result.getMeasureDuration() / 3600;
			int min = (result.getMeasureDuration() % 3600) / 60;
			showString = "";
			if (hour != 0) {
				showString += mContext.getString(R.string.measure_hour, hour);
			}
			if (min != 0) {
				showString += mContext.getString(R.string.measure_minute, min);
			}
			showString += mContext.getString(R.string.measure_second, se);
		}
		return showString;
	}

}
