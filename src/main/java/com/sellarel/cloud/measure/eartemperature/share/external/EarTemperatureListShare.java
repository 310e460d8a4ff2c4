/*
 * Builds the share content for a month's ear-temperature list and asks the server for a share link
 * for that month when the user shares. preLoad must run first: it pulls the ReportEntity left in
 * TemporaryData, fills the inherited mShareParams with a title, a month description and fixed
 * email and SMS texts, and keeps the entity for doShare. doShare then starts the link task with
 * the entity's curYearMonth before handing over to the base class.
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
import com.sellarel.mcloud.kidney.R;

public class EarTemperatureListShare extends AbstractCloudShare {

	/**
	 * Set only by preLoad. doShare reads its curYearMonth, so doShare assumes preLoad found the
	 * entry.
	 */
	private ReportEntity mReportEntity;

	public EarTemperatureListShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		if (!TemporaryData.containsKey(ReportEntity.class.getName())) {
			return;
		}
		mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
				.getName());

		// Stores the same entity back under its class-name key, so the entry is stored again after
		// this read.
		TemporaryData.save(ReportEntity.class.getName(), mReportEntity);

		mShareParams = new ShareParams();
		mShareParams.setTitle(mContext.getString(R.string.list_et));
		mShareParams.setDescription(assemblyText());
		mShareParams.setEmailSubject("心云健康耳温列表分享");
		mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了耳温列表，来自心云健康");
		mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
		mShareParams.setSmsDescription(account.getNickname() + "给您分享了耳温列表,来自心云健康\n");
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
		text += TimeUtils
				.getTime(
						TimeUtils.getDate(mReportEntity.curYearMonth,
								TimeUtils.YYYYMM).getTime(),
						TimeUtils.yyyyMMCn);
		return text;
	}
}
