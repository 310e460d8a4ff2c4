/*
 * Shares a blood-pressure trend curve described by a ReportEntity taken from TemporaryData.
 * preLoad builds the share parameters (title, trend image, description, email and SMS texts) only
 * when an entity is stored. doShare then uses the entity's recent-day span, measure UID and start
 * date to request a curve share link through GroupHelper before the base share runs, so it relies
 * on preLoad having found an entity.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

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

public class BloodPressueCurveShare extends AbstractCloudShare {

    private ReportEntity    mReportEntity;

    public BloodPressueCurveShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData
                    .get(ReportEntity.class.getName());

            // Puts the entity back under the same key after reading it.
            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

            mShareParams = new ShareParams();
            mShareParams.setTitle(mContext.getString(R.string.share_title,
                    mContext.getString(R.string.curve_bp)));

            // 分享图片使用趋势图表。
            mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
                    R.drawable.measure_data_tendency, 30));

            // The description starts with the formatted start date, followed by the trend_hint
            // text filled with the recent-day span, the blood pressure label, the total count and
            // the abnormal count.
            mShareParams.setDescription(getShareStartTime()
                    + mContext.getString(
                            R.string.trend_hint,
                            mReportEntity.recentDay,
                            mContext.getString(R.string.blood_pressure),
                            mReportEntity.totalCounts,
                            mReportEntity.abnormalCounts));

            mShareParams.setEmailSubject(mContext.getString(
                    R.string.share_email_subject,
                    mContext.getString(R.string.curve_bp)));

            mShareParams.setEmailFootTitle(mContext.getString(
                    R.string.share_email_foot_title, account.getNickname(),
                    mContext.getString(R.string.curve_bp)));
            mShareParams
                    .setEmailContent(mContext
                            .getString(R.string.share_email_contenet));

            mShareParams.setSmsDescription(mContext.getString(
                    R.string.share_email_foot_title, account.getNickname(),
                    mContext.getString(R.string.curve_bp)));

            mShareParams.setPlatform(268435462);
        }
    }

    /**
     * 分享开始时间。
     */
    private String getShareStartTime() {
        // The month is taken from characters 4–5 and the day from characters 6–7 of
        // startShareYYYYMMDD, so a non-empty value needs at least eight characters; an empty or
        // null value leaves both as empty strings in the trend_time_start text.
        String startMonth = "";
        String startDay = "";
        if (!TextUtils.isEmpty(mReportEntity.startShareYYYYMMDD)) {
            startMonth = mReportEntity.startShareYYYYMMDD.substring(4, 6);
            startDay = mReportEntity.startShareYYYYMMDD.substring(6, 8);
        }
        return mContext.getString(R.string.trend_time_start, startMonth,
                startDay);
    }

    @Override
    public void doShare() {
        // The token comes from the account that AccountProxy holds as current at share time, and
        // the link request starts before super.doShare().
        String token = AccountProxy.getInstance().getCurrentAccount()
                .getAccessToken();

        CustomDialogProgress progress = new CustomDialogProgress(mContext,
                mContext.getString(R.string.share_progress_hint));

        GroupHelper.doCurveShareUrlRecordTask(mContext, token,
                MCloudDevice.BP.getTag(), mReportEntity.recentDay, mReportEntity.measureUID,
                mReportEntity.startShareYYYYMMDD, progress, taskHost);
        super.doShare();
    }

}
