/*
 * Shares a monthly fetal-movement report list. preLoad takes the ReportEntity stored in
 * TemporaryData under its class name and fills ShareParams with a title, the month as the
 * description, and email and SMS texts. doShare asks GroupHelper for a share URL for the FM tag
 * and the report month, showing a progress dialog, and then calls the superclass doShare. doShare
 * reads mReportEntity, so it relies on preLoad having found the entry.
 */
package com.sellarel.cloud.measure.fetalmovement.share.external;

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

/**
 *  胎动报告列表的分享
 */
public class FetalMovementListShare extends AbstractCloudShare {


    /**
     * Set only in preLoad when TemporaryData holds the entry; otherwise it stays null.
     */
    private ReportEntity mReportEntity;

    public FetalMovementListShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {

        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            // Writes the entry back under the same key so it is still present after this read.
            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
            mShareParams = new ShareParams();
            mShareParams.setTitle(mContext.getString(R.string.list_fm));
             mShareParams.setDescription(assemblyText());
            mShareParams.setEmailSubject("心云健康胎动列表分享");
            // The nickname comes from the account held by the superclass.
            mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了血胎动列表，来自心云健康");
            mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
            mShareParams.setSmsDescription(account.getNickname() + "给您分享了胎动列表,来自心云健康" + "\n");
            // The platform value is passed unchanged; FetalMovementShare uses the same value.
            mShareParams.setPlatform(268435462);

        }

    }

    private String assemblyText() {

        StringBuilder sb = new StringBuilder();

        //时间部分
        String mMonth = TimeUtils.getTime(TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime(), TimeUtils.yyyyMMCn);
        sb.append(mMonth);

        return sb.toString();

    }


    @Override
    public void doShare() {

        String mToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

        // The raw month string fills the month slot of the URL task, and the record ID slot is
        // null. FetalMovementShare does the reverse.
        String mMonth = mReportEntity.curYearMonth;

        CustomDialogProgress customDialogProgress = new CustomDialogProgress(mContext, "正在生成链接");

        GroupHelper.doShareUrlRecordTask(mContext,mToken, MCloudDevice.FM.getTag(), null, null, mMonth, customDialogProgress, taskHost);

        // The superclass doShare runs after the URL task has been started.
        super.doShare();

    }


}
