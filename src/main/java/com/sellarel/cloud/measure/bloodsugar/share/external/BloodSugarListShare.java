/*
 * Prepares the outside-app share of a monthly blood sugar list and records its share link. preLoad
 * takes the ReportEntity from TemporaryData and stores it back. It fills mShareParams with a
 * resource title and a description that holds only the formatted report month. The email and SMS
 * texts are fixed literals joined with the account nickname. doShare sends the entity's
 * curYearMonth to the generic link record task and then calls super.doShare.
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
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

public class BloodSugarListShare extends AbstractCloudShare {

    private ReportEntity mReportEntity;

    public BloodSugarListShare(Context mContext) {
        super(mContext);
    }

    @Override
    protected void preLoad() {
        // A missing report leaves mShareParams unset and mReportEntity null, and doShare reads
        // mReportEntity.curYearMonth.
        if (!TemporaryData.containsKey(ReportEntity.class.getName())) {
            return;
        }

        mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        // 继续传递
        TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

        mShareParams = new ShareParams();
        mShareParams.setTitle(mContext.getString(R.string.list_bs));

        mShareParams.setDescription(assemblyText());

        // Unlike the title, these texts are literals rather than string resources.
        mShareParams.setEmailSubject("心云健康血糖列表分享");
        mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血糖列表，来自心云健康");
        mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
        // The SMS text ends with a newline that the email foot title does not have.
        mShareParams.setSmsDescription(account.getNickname() + "给您分享了血糖列表,来自心云健康" + "\n");
        mShareParams.setPlatform(268435462);
    }

    @Override
    public void doShare() {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String dateTime = mReportEntity.curYearMonth;
        CustomDialogProgress progressDialog = new CustomDialogProgress(mContext, "正在生成链接");

        // The two null arguments come before the month; this device-tag call passes no other
        // report data.
        GroupHelper.doShareUrlRecordTask(mContext, accessToken, MCloudDevice.BS.getTag(), null,
                null, dateTime, progressDialog, taskHost);
        super.doShare();
    }

    /**
     * Parses curYearMonth with the YYYYMM pattern into a Date, then formats that Date's time again
     * with yyyyMMCn. The result is the whole description.
     */
    private String assemblyText() {
        StringBuilder builder = new StringBuilder();
        builder.append(TimeUtils.getTime(TimeUtils.getDate(mReportEntity.curYearMonth,
                        TimeUtils.YYYYMM).getTime(),
                TimeUtils.yyyyMMCn));

        return builder.toString();
    }
}
