/*
 * Prepares sharing of recent blood-oxygen results. preLoad reads the ReportEntity from
 * TemporaryData and builds mShareParams with fixed Chinese texts. doShare requests a share link
 * keyed by the entity's measure id and then calls the base share.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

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
 * 血氧最近分享
 * 
 */
public class BloodOxygenRecentlyShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public BloodOxygenRecentlyShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {

		if (TemporaryData.containsKey(ReportEntity.class.getName())) {

			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			mShareParams.setTitle("血氧趋势");
			// Built by plain concatenation of totalCounts and abnormalCounts. With 20 and 3 it
			// reads 近20次检测结果中，血氧异常情况出现3次.
			mShareParams.setDescription("近" + mReportEntity.totalCounts + "次检测结果中，血氧异常情况出现"
					+ mReportEntity.abnormalCounts + "次");
			mShareParams.setEmailSubject("心云健康血氧趋势分享");
			mShareParams.setEmailFootTitle(account.getNickname()
					+ "给您分享了血氧趋势，来自心云健康");
			mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
			mShareParams.setSmsDescription(account.getNickname()
					+ "给您分享了血氧趋势,来自心云健康" + "\n");
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
		// Only the measure id is passed, and the record id and month arguments are null.
		// mReportEntity must already have been set by preLoad.
		GroupHelper.doShareUrlRecordTask(mContext, token,
				MCloudDevice.OXY.getTag(), null, mReportEntity.measureUID,
				null, progress, taskHost);
		super.doShare();
	}

}
