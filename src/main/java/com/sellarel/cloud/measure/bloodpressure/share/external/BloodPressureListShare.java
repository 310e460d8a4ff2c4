/*
 * Shares a monthly blood-pressure list described by a ReportEntity from TemporaryData. Only when
 * an entity is stored does preLoad fill the share parameters with literal texts, the account's
 * nickname and a localized year-month description. doShare then requests a share link for the
 * entity's year-month through GroupHelper before running the base share.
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

public class BloodPressureListShare extends AbstractCloudShare {

    private ReportEntity mReportEntity;

    public BloodPressureListShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            mReportEntity = (ReportEntity) TemporaryData
                    .get(ReportEntity.class.getName());

            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

            mShareParams = new ShareParams();
            // The title, subject and footers are literal strings here rather than resources.
            mShareParams.setTitle("血压列表");
            mShareParams.setDescription(assemblyText());

            mShareParams.setEmailSubject("心云健康血压列表分享");

            mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血压列表，来自心云健康");
            mShareParams
                    .setEmailContent("我正在使用心云健康，将健康信息与您分享！");

            mShareParams.setSmsDescription(account.getNickname()
                    + "给您分享了血压列表,来自心云健康\n");

            mShareParams.setPlatform(268435462);
        }

    }

    @Override
    public void doShare() {

        String accessToken = AccountProxy.getInstance().getCurrentAccount()
                .getAccessToken();

        // curYearMonth is the only selector sent, and the two arguments before it are null.
        // doShare dereferences mReportEntity, so preLoad must have found an entity.
        String curYearMonth = mReportEntity.curYearMonth;

        CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
        GroupHelper.doShareUrlRecordTask(mContext, accessToken, MCloudDevice.BP.getTag(), null, null,curYearMonth, progress,
                taskHost);

        super.doShare();

    }

    private String assemblyText() {
        StringBuilder stringBuilder = new StringBuilder();

        // curYearMonth is parsed with the YYYYMM pattern and reformatted with yyyyMMCn; the list
        // description holds only that month.
        stringBuilder.append(TimeUtils.getTime(
                TimeUtils.getDate(mReportEntity.curYearMonth,
                        TimeUtils.YYYYMM).getTime(),
                TimeUtils.yyyyMMCn));

        return stringBuilder.toString();
    }
}
