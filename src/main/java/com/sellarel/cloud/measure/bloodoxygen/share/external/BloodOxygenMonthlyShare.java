/*
 * Prepares sharing of a blood-oxygen monthly report. preLoad takes the ReportEntity from
 * TemporaryData and sets mShareParams. Its description joins the report month with that month's
 * total and abnormal counts. doShare sends the month to the link task and then calls the base
 * share, relying on preLoad having set mReportEntity.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

import android.content.Context;

import java.util.Date;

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
 * 血氧月报分享
 */
public class BloodOxygenMonthlyShare extends AbstractCloudShare {

	private ReportEntity mReportEntity;

	public BloodOxygenMonthlyShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {

		if (TemporaryData.containsKey(ReportEntity.class.getName())) {

			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

			mShareParams = new ShareParams();
			// The title comes from the blood-oxygen resource string, while the email and SMS texts
			// below are fixed Chinese strings rather than resources.
			mShareParams.setTitle(mContext.getString(R.string.blood_oxygen));
			mShareParams.setDescription(assemblyText());
			mShareParams.setEmailSubject("心云健康血氧月报分享");
			mShareParams.setEmailFootTitle(account.getNickname()
					+ "给您分享了血氧月报，来自心云健康");
			mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
			mShareParams.setSmsDescription(account.getNickname()
					+ "给您分享了血氧月报,来自心云健康" + "\n");
			mShareParams.setPlatform(268435462);
		}
	}

	@Override
	public void doShare() {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String curYearMonth = mReportEntity.curYearMonth;
		CustomDialogProgress progress = new CustomDialogProgress(mContext, "正在生成链接");
		// Same call as the list share: only the month in curYearMonth is sent, and the record and
		// measure arguments are null.
		GroupHelper.doShareUrlRecordTask(mContext, token,
				MCloudDevice.OXY.getTag(), null, null, curYearMonth, progress,
				taskHost);
		super.doShare();
	}

	/**
	 * Turns curYearMonth into a Date with the year-month pattern and formats it with YY_MM_DD. It
	 * then appends the trend_frequency text, passing the total count first and the abnormal count
	 * second, so the resource's placeholders must follow that order.
	 */
	private String assemblyText() {
		Date date = TimeUtils.getDate(mReportEntity.curYearMonth,
				TimeUtils.YYYYMM);
		String mess = TimeUtils.getTime(date.getTime(), TimeUtils.YY_MM_DD);
		mess += String.format(mContext.getString(R.string.trend_frequency),
				mReportEntity.totalCounts, mReportEntity.abnormalCounts);
		return mess;
	}
}
