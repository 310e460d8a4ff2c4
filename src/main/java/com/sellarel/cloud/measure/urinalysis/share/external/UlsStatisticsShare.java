/*
 * Shares the urinalysis statistics. preLoad reads the ReportEntity from TemporaryData and fills
 * ShareParams. The stat_uls title is reused in the email subject, email footer and SMS text, the
 * description holds monthTotalCounts, and the image is a fixed pie chart. doShare asks GroupHelper
 * for a statistics share link with the URINE tag and activityValue, then calls the base doShare.
 * doShare reads mReportEntity, which only preLoad sets.
 */
package com.sellarel.cloud.measure.urinalysis.share.external;

import android.content.Context;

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

public class UlsStatisticsShare extends AbstractCloudShare {

    /**
     * Set only by preLoad, and null until a ReportEntity has been found there.
     */
    private ReportEntity mReportEntity;

    public UlsStatisticsShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            // Writes the object back under the same key, so it stays in TemporaryData after this
            // read.
            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
            mShareParams = new ShareParams();
            // getTitle yields the same string for the title, email subject, footer and SMS text.
            mShareParams.setTitle(getTitle());
            mShareParams.setDescription(assemblyText());
            mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
                    R.drawable.group_chat_graph_stat_pie, 30));

            mShareParams.setEmailSubject(mContext.getString(R.string.share_email_subject,
                    getTitle()));
            mShareParams.setEmailFootTitle(mContext.getString(R.string.share_email_foot_title,
                    account.getNickname(), getTitle()));
            mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));

            mShareParams.setSmsDescription(mContext.getString(R.string.share_sms_description,
                    account.getNickname(), getTitle()));

            // Same fixed platform value as the other urinalysis share classes.
            mShareParams.setPlatform(268435462);
        }
    }

    private String getTitle() {
        return mContext.getString(R.string.stat_uls);
    }

    @Override
    public void doShare() {
        // The token comes from the account current at share time, not from the inherited account
        // field used in the texts.
        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress progress = new CustomDialogProgress(mContext,
                mContext.getString(R.string.share_progress_hint));
        // Only activityValue from the report goes to the link task; the counts appear only in the
        // description.
        GroupHelper.doStatShareUrlRecordTask(mContext, token, MCloudDevice.URINE.getTag(),
                mReportEntity.activityValue, progress, taskHost);
        super.doShare();
    }

    private String assemblyText() {
        // monthTotalCounts fills the stat_uls_value format string.
        String value = mContext.getString(R.string.stat_uls_value, mReportEntity.monthTotalCounts);
        return value;
    }
}
