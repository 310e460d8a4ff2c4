/*
 * Shares the recent blood sugar trend. preLoad reads the staged ReportEntity and saves it back,
 * then builds a description from the number of recent tests plus email and SMS texts naming the
 * account's nickname. doShare requests a share link keyed by the report's measure UID, with a
 * progress dialog, and then calls the base share. It relies on preLoad having set mReportEntity.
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
import com.sellarel.mcloud.data.bean.java.ReportEntity;

/**
 * 血糖的“近期”界面分享 该类用于血糖的“近期”分享。
 *
 */
public class BloodGlucoseRecentlyShare extends AbstractCloudShare {

    /**
     * 血糖近期报告
     */
    private ReportEntity mReportEntity;

    public BloodGlucoseRecentlyShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());

            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

            mShareParams = new ShareParams();
            mShareParams.setTitle("血糖趋势");
            // With totalCounts of 7 the description names the results of the last 7 blood sugar
            // tests.
            mShareParams.setDescription("近" + mReportEntity.totalCounts + "次血糖检测结果");
            mShareParams.setEmailSubject("心云健康血糖趋势分享");
            mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血糖趋势，来自心云健康");
            mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
            mShareParams.setSmsDescription(account.getNickname() + "给您分享了血糖趋势,来自心云健康\n");
            mShareParams.setPlatform(268435462);
        }
    }

    @Override
    public void doShare() {

        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // 生成分享链接
        CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
        // Only the measure UID is sent, with the record ID and month left null, unlike the single
        // and monthly shares.
        GroupHelper.doShareUrlRecordTask(mContext, accessToken, MCloudDevice.BS.getTag(), null,
                mReportEntity.measureUID, null, progress, taskHost);

        super.doShare();
    }

}
