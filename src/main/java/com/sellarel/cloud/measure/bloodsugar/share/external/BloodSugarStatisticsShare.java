/*
 * Builds the outside-app share of blood sugar statistics and records a statistics share link.
 * preLoad takes the ReportEntity from TemporaryData and stores it back. It then fills
 * mShareParams: getTitle feeds the title, the email subject, the foot title and the SMS text, and
 * assemblyText makes the description from overall and monthly counts. A pie-chart drawable serves
 * as the image. doShare needs only the device tag, so it reads no report fields.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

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

public class BloodSugarStatisticsShare extends AbstractCloudShare {

    private ReportEntity mReportEntity;

    public BloodSugarStatisticsShare(Context mContext) {
        super(mContext);
    }

    @Override
    protected void preLoad() {
        // A missing report leaves mShareParams unset, and preLoad stops here.
        if (!TemporaryData.containsKey(ReportEntity.class.getName())) {
            return;
        }

        mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        // 继续传递
        TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

        mShareParams = new ShareParams();
        mShareParams.setTitle(getTitle());

        mShareParams.setDescription(assemblyText());

        mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext,
                R.drawable.group_chat_graph_stat_pie, 30.0F));

        // Because getTitle feeds four fields, changing stat_bs changes all of them at once.
        mShareParams.setEmailSubject(mContext.getString(R.string.share_email_subject, getTitle()));
        mShareParams.setEmailFootTitle(mContext.getString(R.string.share_email_foot_title,
                account.getNickname(), getTitle()));
        mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
        // Unlike the curve share, the SMS text has its own share_sms_description resource.
        mShareParams.setSmsDescription(mContext.getString(R.string.share_sms_description,
                account.getNickname(), getTitle()));
        mShareParams.setPlatform(268435462);
    }

    /**
     * Gives the same localized stat_bs label each time, so the title and the description's label
     * always match.
     */
    public String getTitle() {
        return mContext.getString(R.string.stat_bs);
    }

    @Override
    public void doShare() {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress progressDialog = new CustomDialogProgress(mContext, mContext.getString(R.string.share_progress_hint));

        // The statistics link task takes only the device tag, the dialog and taskHost, with no
        // report data.
        GroupHelper.doStatShareUrlRecordTask(mContext, accessToken, MCloudDevice.BS.getTag(),
                progressDialog, taskHost);
        super.doShare();
    }

    /**
     * Fills stat_describe with the label, totalCounts, abnormalCounts, monthTotalCounts and
     * monthAbnormalCounts in that order. The format's placeholders must follow the same order.
     */
    private String assemblyText() {
        StringBuilder builder = new StringBuilder();
        builder.append(mContext.getString(R.string.stat_describe, mContext.getString(R.string.stat_bs), mReportEntity.totalCounts, mReportEntity.abnormalCounts,
                mReportEntity.monthTotalCounts, mReportEntity.monthAbnormalCounts));

        return builder.toString();
    }
}
