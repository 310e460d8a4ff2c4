/*
 * Shares one blood-pressure reading, which accurateShare in BloodPressureResultDetailsController
 * stores in TemporaryData under the BloodPressure class name. Only when that reading is stored
 * does preLoad turn it into share parameters (title, value description, abnormal-state image,
 * email and SMS texts). doShare then requests a share link by the reading's record ID through
 * GroupHelper before running the base share.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;

public class BloodPressureSingleShare extends AbstractCloudShare {
    private BloodPressure mBloodPressure;

    public BloodPressureSingleShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {

        if (TemporaryData.containsKey(BloodPressure.class.getName())) {

            mBloodPressure = (BloodPressure) TemporaryData
                    .get(BloodPressure.class.getName());

            TemporaryData.save(BloodPressure.class.getName(), mBloodPressure);

            mShareParams = new ShareParams();
            mShareParams.setTitle(mContext.getString(R.string.share_title,
                    mContext.getString(R.string.blood_pressure)));

            // 分享的内容
            mShareParams.setDescription(mContext.getString(
                    R.string.share_bp_single_wx_descriptions, mContext
                            .getString(R.string.bp_value_section,
                                    Integer.valueOf(mBloodPressure.getHigh().intValue()),
                                    Integer.valueOf(mBloodPressure.getLow().intValue())), ""
                            + mBloodPressure.getRate().intValue()));
            // The shared image is the drawable that BloodPressureModule.resourcesMatch2Share picks
            // for the reading's abnormal value.
            mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(
                    mContext,
                    BloodPressureModule.resourcesMatch2Share(mBloodPressure
                            .getAbnormal()), 30));

            // 邮件分享相关的内容
            mShareParams.setEmailSubject(mContext.getString(
                    R.string.share_single_email_subject,
                    mContext.getString(R.string.blood_pressure)));
            mShareParams.setEmailFootTitle(mContext.getString(
                    R.string.share_single_email_foot_title,
                    account.getNickname(),
                    mContext.getString(R.string.blood_pressure)));
            mShareParams
                    .setEmailContent(mContext
                            .getString(R.string.share_email_contenet));

            // 短信分享相关的内容
            mShareParams.setSmsDescription(mContext.getString(
                    R.string.share_single_sms_description,
                    account.getNickname(),
                    mContext.getString(R.string.blood_pressure)));

            // 社会化分享平台
            mShareParams.setPlatform(268435462);
        }

    }

    @Override
    public void doShare() {

        // Without a reading from preLoad nothing happens, not even the base share.
        if (mBloodPressure != null) {
            // The token comes from the inherited account field, not from AccountProxy, and the
            // record ID is the only selector. On the controller's doShare path it is non-null
            // whenever this share is reached.
            String accessToken = account.getAccessToken();
            String deviceType = MCloudDevice.BP.getTag();
            Integer recordID = mBloodPressure.getRecordID();

            CustomDialogProgress progress = new CustomDialogProgress(mContext,
                    mContext.getString(R.string.share_progress_hint));
            GroupHelper.doShareUrlRecordTask(mContext, accessToken, deviceType,
                    recordID, null, null, progress, taskHost);

            super.doShare();
        }

    }

}
