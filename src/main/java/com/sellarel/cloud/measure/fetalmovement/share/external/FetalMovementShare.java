/*
 * Shares a single fetal-movement record. preLoad takes the record saved by the details controller
 * under the FetalMovement class name. It fills ShareParams with a bundled image, a localized
 * title, and a description built from the average fetal count and the measured duration. It also
 * sets localized email and SMS texts that use the account nickname. doShare asks GroupHelper for a
 * share URL for the FM tag and the record ID, shows a progress dialog, and then calls the
 * superclass doShare.
 */
package com.sellarel.cloud.measure.fetalmovement.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.Log;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;

public class FetalMovementShare extends AbstractCloudShare {

    /**
     * Holds the FetalMovement read in preLoad; it stays null if TemporaryData had no entry under
     * the class name.
     */
    private FetalMovement mFetalHeart;

    public FetalMovementShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {

        if (TemporaryData.containsKey(FetalMovement.class.getName())) {
            mFetalHeart = (FetalMovement) TemporaryData.get(FetalMovement.class.getName());
            // Writes the record back under the same key so the entry stays available after this
            // read.
            TemporaryData.save(FetalMovement.class.getName(), mFetalHeart);

            mShareParams = new ShareParams();
            // The drawable is converted to a byte array with 30 as the third argument.
            mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext, R.drawable.fetal_heart_movement, 30));
            // 胎动单个分享标题
            mShareParams.setTitle(mContext.getString(R.string.share_title, mContext.getString(R.string.fetal_moven)));
            mShareParams.setDescription(getDescription());
            // 胎动单个分享、邮件分享主题
            mShareParams.setEmailSubject(mContext.getString(R.string.share_single_email_subject, mContext.getString(R.string.fetal_moven)));
            // 胎动单个分享邮件分享底标题
            mShareParams.setEmailFootTitle(mContext.getString(R.string.share_single_fm_email_foot_title, account.getNickname(), mContext.getString(R.string.fetal_moven)));
            mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
            // 胎动单个分享短信分享主题
            mShareParams.setSmsDescription(mContext.getString(R.string.share_single_sms_description, account.getNickname(), mContext.getString(R.string.fm_record)));
            // The platform value is passed unchanged, the same as in the list share.
            mShareParams.setPlatform(268435462);
        }

    }

    @Override
    public void doShare() {

        String mToken = account.getAccessToken();

        // The record ID is an Integer. The controller only starts this share once the cached
        // record has a non-null ID.
        Integer mRecordId =  mFetalHeart.getRecordID();

        CustomDialogProgress customDialogProgress = new CustomDialogProgress(mContext, mContext.getString(R.string.share_progress_hint));

        // The record ID slot is filled and the month slot is null, unlike the list share.
        GroupHelper.doShareUrlRecordTask(mContext,mToken, MCloudDevice.FM.getTag(), mRecordId, null, null, customDialogProgress, taskHost);

        super.doShare();

    }

    /**
     * The description is the formatted average fetal count followed directly by the duration text,
     * with no separator.
     */
    private final String getDescription() {
        if (mFetalHeart == null) {
            Log.e(this.getClass().getSimpleName(), "mFetalHeart,null pointer exception");
        }
        StringBuilder sb = new StringBuilder();
        String mAvgFetal = mContext.getString(R.string.share_fm_single_wx_descriptions, mFetalHeart.getAvgFetal());
        sb.append(mAvgFetal);
        sb.append(getDisplayTimeText(mFetalHeart));

        return sb.toString();
    }

    @Deprecated
    private String getDisplayTimeText(FetalMovement mFetalMovement) {
        // "--" is returned when the record or its duration is null.
        String timeDisplayText = "--";

        if (mFetalMovement != null) {
            if (mFetalMovement.getMeasureDuration() != null) {
                // Splits the duration in seconds, truncated by intValue. For example, 3725 gives
                // hours 3725/3600=1, minutes (3725%3600)/60=125/60=2 and seconds 3725%60=5.
                int seconds = mFetalMovement.getMeasureDuration().intValue() % 60;
                int hours = mFetalMovement.getMeasureDuration().intValue() / 3600;
                int minutes = (mFetalMovement.getMeasureDuration().intValue() % 3600) / 60;

                timeDisplayText = "";

                // The hour and minute parts are added only when nonzero. So 45 yields only the
                // seconds part, and 3600 yields the hour part plus 0 seconds.
                if (hours != 0) {
                    timeDisplayText = timeDisplayText.concat("" + mContext.getString(R.string.measure_hour, hours));
                }

                if (minutes != 0) {
                    timeDisplayText = timeDisplayText.concat("" + mContext.getString(R.string.measure_minute, minutes));
                }

                // The seconds part is always appended, even when it is zero.
                timeDisplayText = timeDisplayText.concat("" + mContext.getString(R.string.measure_second, seconds));
            }
        }
        return timeDisplayText;
    }

}
