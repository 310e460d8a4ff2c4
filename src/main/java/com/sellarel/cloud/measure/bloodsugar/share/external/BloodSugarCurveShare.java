/*
 * Builds the outside-app share payload for a blood sugar trend curve and records a share link on
 * the server when the user shares. preLoad takes the ReportEntity that an earlier screen left in
 * TemporaryData under the class name and stores it back under the same key. It then fills
 * mShareParams with a title, a fixed image, a trend description and email and SMS texts. doShare
 * uses fields of that same entity to start the curve link record task, then calls super.doShare,
 * so it relies on preLoad having found an entity.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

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

public class BloodSugarCurveShare extends AbstractCloudShare {
    /**
     * Report handed over through TemporaryData; stays null when preLoad finds nothing.
     */
    private ReportEntity mReportEntity;

    public BloodSugarCurveShare(Context mContext) {
        super(mContext);
    }

    @Override
    protected void preLoad() {
        // With no stored report, both mReportEntity and mShareParams are left as they were and
        // nothing else is prepared.
        if (!TemporaryData.containsKey(ReportEntity.class.getName())) {
            return;
        }

        mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
        mShareParams = new ShareParams();
        mShareParams.setTitle(mContext.getString(R.string.share_title, mContext
                .getString(R.string.curve_bs)));
        // The image is a fixed drawable turned into bytes, not a picture of the user's own curve.
        mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
                R.drawable.measure_data_tendency, 30.0F));

        // The text is the start-date prefix followed by trend_hint, filled with recentDay, the
        // blood_sugar label, totalCounts and abnormalCounts in that order.
        mShareParams.setDescription(getShareStartTime()
                + mContext.getString(R.string.trend_hint, mReportEntity.recentDay,
                mContext.getString(R.string.blood_sugar), mReportEntity.totalCounts,
                mReportEntity.abnormalCounts));

        mShareParams.setEmailSubject(mContext.getString(R.string.share_email_subject,
                mContext.getString(R.string.curve_bs)));
        mShareParams.setEmailFootTitle(mContext.getString(R.string.share_email_foot_title,
                account.getNickname(), mContext.getString(R.string.curve_bs)));
        mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
        // The SMS text reuses the email foot title resource, so both carry the same wording.
        mShareParams.setSmsDescription(mContext.getString(R.string.share_email_foot_title,
                account.getNickname(), mContext.getString(R.string.curve_bs)));

        mShareParams.setPlatform(268435462);
    }

    /**
     * Takes the month and day by position from startShareYYYYMMDD: characters 4–5 give MM and 6–7
     * give dd of a yyyyMMdd value. A null or empty value leaves both empty, and trend_time_start
     * is still filled. A non-empty value shorter than eight characters makes substring throw.
     */
    private String getShareStartTime() {
        String month = "";
        String day = "";

        if (!TextUtils.isEmpty(mReportEntity.startShareYYYYMMDD)) {
            month = mReportEntity.startShareYYYYMMDD.substring(4, 6);
            day = mReportEntity.startShareYYYYMMDD.substring(6, 8);
        }

        return mContext.getString(R.string.trend_time_start, month, day);
    }

    @Override
    public void doShare() {

        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress progressDialog = new CustomDialogProgress(mContext,
                mContext.getString(R.string.share_progress_hint));

        // Passes the progress dialog and the inherited taskHost, with recentDay, measureUID, the
        // start date and period from the report that preLoad loaded.
        GroupHelper.doCurveShareUrlRecordTask(mContext, accessToken, MCloudDevice.BS.getTag(),
                mReportEntity.recentDay, mReportEntity.measureUID,
                mReportEntity.startShareYYYYMMDD, mReportEntity.period, progressDialog, taskHost);
        // The link record task is started before the base share flow runs.
        super.doShare();
    }
}
