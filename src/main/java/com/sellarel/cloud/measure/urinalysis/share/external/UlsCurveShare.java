/*
 * Prepares and starts the external share of a urinalysis trend curve. preLoad takes the
 * ReportEntity stored in TemporaryData and fills ShareParams. These hold a title, a fixed trend
 * image, a description with the start month and day and the report counts, and email and SMS
 * texts. doShare then asks GroupHelper for a share link built from the same report fields and
 * calls the base doShare. doShare reads mReportEntity, which only preLoad sets, so preLoad must
 * already have found the entry.
 */
package com.sellarel.cloud.measure.urinalysis.share.external;

import android.content.Context;
import android.text.TextUtils;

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

public class UlsCurveShare extends AbstractCloudShare {

    /**
     * Set only by preLoad, and null until a ReportEntity has been found there.
     */
    private ReportEntity mReportEntity;

    public UlsCurveShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        // With no ReportEntity stored, nothing is prepared and mShareParams is left untouched.
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            // Writes the object back under the same key, so the entry stays in TemporaryData after
            // this read.
            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
            mShareParams = new ShareParams();
            mShareParams.setTitle(mContext.getString(R.string.share_title,
                    mContext.getString(R.string.curve_uls)));
            mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
                    R.drawable.measure_data_tendency, 30));
            // The description is the start-time text followed by the trend hint. The hint is
            // filled with recentDay, the urinalysis name, totalCounts and abnormalCounts.
            mShareParams.setDescription(getShareStartTime()
                    + mContext.getString(R.string.trend_hint, mReportEntity.recentDay,
                            mContext.getString(R.string.urinalysis), mReportEntity.totalCounts,
                            mReportEntity.abnormalCounts));

            mShareParams.setEmailSubject(mContext.getString(R.string.share_email_subject,
                    mContext.getString(R.string.curve_uls)));
            mShareParams.setEmailFootTitle(mContext.getString(R.string.share_email_foot_title,
                    account.getNickname(), mContext.getString(R.string.curve_uls)));
            mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));

            mShareParams.setSmsDescription(mContext.getString(R.string.share_sms_description,
                    account.getNickname(), mContext.getString(R.string.curve_uls)));

            // Same fixed platform value as the other urinalysis share classes.
            mShareParams.setPlatform(268435462);
        }
    }

    private String getShareStartTime() {
        String month = "";
        String day = "";
        // When not empty, startShareYYYYMMDD needs at least 8 characters: characters 4-5 give the
        // month and 6-7 the day. For example, "12345678" yields month "56" and day "78". An empty
        // or null value leaves both empty.
        if (!TextUtils.isEmpty(mReportEntity.startShareYYYYMMDD)) {
            month = mReportEntity.startShareYYYYMMDD.substring(4, 6);
            day = mReportEntity.startShareYYYYMMDD.substring(6, 8);
        }
        return mContext.getString(R.string.trend_time_start, month, day);
    }

    @Override
    public void doShare() {
        // The token comes from the account current at share time, while the texts use the
        // inherited account field.
        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress progress = new CustomDialogProgress(mContext,
                mContext.getString(R.string.share_progress_hint));
        // Passes recentDay, activityValue, measureUID and the start date with the URINE device
        // tag, along with the progress dialog and taskHost.
        GroupHelper.doWeightCurveShareUrlRecordTask(mContext, token, MCloudDevice.URINE.getTag(),
                mReportEntity.recentDay, mReportEntity.activityValue, mReportEntity.measureUID,
                mReportEntity.startShareYYYYMMDD, progress, taskHost);
        super.doShare();
    }

}
