/*
 * Shares a blood-pressure monthly report described by a ReportEntity from TemporaryData. Only when
 * an entity is stored does preLoad build the literal texts, the nickname-based footers and a
 * description of the month and its counts. doShare requests a share link for the report month
 * through GroupHelper and then runs the base share.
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
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

public class BloodPressureMonthlyShare extends AbstractCloudShare {

    private ReportEntity mReportEntity;

    public BloodPressureMonthlyShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            mReportEntity = (ReportEntity) TemporaryData
                    .get(ReportEntity.class.getName());

            // Writes the entity back under the same key after reading it.
            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

            mShareParams = new ShareParams();
            mShareParams.setTitle("血压月报");
            mShareParams.setDescription(assemblyText());

            mShareParams.setEmailSubject("心云健康血压月报分享");

            mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血压月报，来自心云健康");
            mShareParams
                    .setEmailContent("我正在使用心云健康，将健康信息与您分享！");

            mShareParams.setSmsDescription(account.getNickname()
                    + "给您分享了血压月报,来自心云健康\n");

            mShareParams.setPlatform(268435462);
        }

    }

    @Override
    public void doShare() {

        String accessToken = AccountProxy.getInstance().getCurrentAccount()
                .getAccessToken();

        String curYearMonth = mReportEntity.curYearMonth;//    -->月报分享传开始月份

        CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
        // Only the month is sent as a selector, with null in the two preceding arguments;
        // mReportEntity must have been set by preLoad.
        GroupHelper.doShareUrlRecordTask(mContext, accessToken, MCloudDevice.BP.getTag(), null, null,curYearMonth, progress,
                taskHost);

        super.doShare();

    }

    private String assemblyText() {
        StringBuilder stringBuilder = new StringBuilder();

        // curYearMonth is parsed as YYYYMM and reformatted with yyyyMMCn.
        stringBuilder.append(TimeUtils.getTime(
                TimeUtils.getDate(mReportEntity.curYearMonth,
                        TimeUtils.YYYYMM).getTime(),
                        TimeUtils.yyyyMMCn));
        // The count sentence is appended straight after the localized month with no separator,
        // giving the month followed by the total and abnormal measurement counts.
        stringBuilder.append("共检测血压" + mReportEntity.totalCounts + "次,其中异常"
                + mReportEntity.abnormalCounts + "次");
        return stringBuilder.toString();
    }
}
