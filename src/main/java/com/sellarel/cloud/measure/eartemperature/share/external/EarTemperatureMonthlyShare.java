/*
 * Builds the share content for an ear-temperature monthly report and requests a share link for
 * that month when sharing. preLoad takes the ReportEntity from TemporaryData and fills
 * mShareParams with a fixed title, a description of the month plus measurement and abnormal
 * counts, and fixed email and SMS texts. doShare then passes the entity's curYearMonth to the link
 * task and calls the base doShare.
 */
package com.sellarel.cloud.measure.eartemperature.share.external;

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

public class EarTemperatureMonthlyShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public EarTemperatureMonthlyShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		if (!TemporaryData.containsKey(ReportEntity.class.getName())) {
			// Without a stored report nothing is prepared, and mShareParams and mReportEntity stay
			// as they were.
			return;
		}
		mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
				.getName());

		TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

		mShareParams = new ShareParams();
		mShareParams.setTitle("耳温月报");
		mShareParams.setDescription(assemblyText());
		mShareParams.setEmailSubject("心云健康耳温月报分享");
		mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了耳温月报，来自心云健康");
		mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
		mShareParams.setSmsDescription(account.getNickname() + "给您分享了耳温月报,来自心云健康\n");
		mShareParams.setPlatform(268435462);
	}

	@Override
	public void doShare() {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String curYearMonth = mReportEntity.curYearMonth;
		CustomDialogProgress dialogProgress = new CustomDialogProgress(
				mContext, "正在生成链接");

		GroupHelper.doShareUrlRecordTask(mContext, token,
				MCloudDevice.ET.getTag(), null, null, curYearMonth, dialogProgress,
				taskHost);

		super.doShare();
	}

	private String assemblyText() {

		String text = "";
		// curYearMonth is parsed with the YYYYMM pattern and reformatted with yyyyMMCn, which
		// gives the month heading.
		text += TimeUtils
				.getTime(
						TimeUtils.getDate(mReportEntity.curYearMonth,
								TimeUtils.YYYYMM).getTime(),
						TimeUtils.yyyyMMCn);
		// Appended directly after the month heading with no separator; for example, totalCounts 12
		// and abnormalCounts 2 put 12 and 2 into the fixed sentence.
		text += "共检测耳温" + mReportEntity.totalCounts + "次,其中异常"
				+ mReportEntity.abnormalCounts + "次";
		return text;
	}

}
