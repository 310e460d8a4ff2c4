/*
 * Shares a blood-pressure trend over recent measurements, described by a ReportEntity from
 * TemporaryData. Only when an entity is stored does preLoad fill the share parameters, with a
 * description built from the total and abnormal counts. doShare requests a share link by the
 * entity's measure UID through GroupHelper and then runs the base share.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

public class BloodPressureRecentlyShare extends AbstractCloudShare {

    private ReportEntity mReportEntity;

    public BloodPressureRecentlyShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            mReportEntity = (ReportEntity) TemporaryData
                    .get(ReportEntity.class.getName());

            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

            mShareParams = new ShareParams();
            mShareParams.setTitle("血压趋势");
            // The description gives the number of recent results and how many of them were
            // abnormal, both read straight from the entity.
            mShareParams.setDescription("近" + mReportEntity.totalCounts + "次检测结果中，血压异常情况出现"
                    + mReportEntity.abnormalCounts + "次");

            mShareParams.setEmailSubject("心云健康血压趋势分享");

            mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血压趋势，来自心云健康");
            mShareParams
                    .setEmailContent("我正在使用心云健康，将健康信息与您分享！");

            mShareParams.setSmsDescription(account.getNickname()
                    + "给您分享了趋势月报,来自心云健康\n");

            mShareParams.setPlatform(268435462);
        }

    }

    @Override
    public void doShare() {

        String accessToken = AccountProxy.getInstance().getCurrentAccount()
                .getAccessToken();

        CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
        // Unlike the list and monthly shares, this one sends the measure UID and leaves the
        // year-month null; mReportEntity must have been set by preLoad.
        GroupHelper.doShareUrlRecordTask(mContext, accessToken, MCloudDevice.BP.getTag(), null, mReportEntity.measureUID, null, progress,
                taskHost);

        super.doShare();

    }

}
