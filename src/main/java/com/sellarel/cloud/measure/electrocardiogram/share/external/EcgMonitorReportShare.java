/*
 * Prepares the external share of an ECG monitoring report. preLoad takes the Record left in
 * TemporaryData under the Record class name. It turns that record into a ShareParams with a title,
 * an image picked from the record's abnormal value, a text summary, and email and SMS texts.
 * doShare then asks GroupHelper for a share URL of that record and passes control to the parent
 * share flow. preLoad must run first, because doShare reads the record that preLoad sets.
 */
package com.sellarel.cloud.measure.electrocardiogram.share.external;

import android.content.Context;

import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.electrocardiogram.ElectroCardioGramModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.kidney.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EcgMonitorReportShare extends AbstractCloudShare {

	/**
	 * Set only by preLoad, and only when TemporaryData holds a Record; otherwise it stays null and
	 * no ShareParams is built.
	 */
	private Record record;

	public EcgMonitorReportShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(Record.class.getName())) {
			record = (Record) TemporaryData.get(Record.class.getName());
			// Writes the same record back under the same key, so the entry is still there for
			// later readers after this read.
			TemporaryData.save(Record.class.getName(), record);
			mShareParams = new ShareParams();
			mShareParams.setTitle("心电监测报告分享");
			mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext, ElectroCardioGramModule.resourcesMatch2Share(record.getAbnormal()), 30));
			mShareParams.setDescription(exceptionStat());
			mShareParams.setEmailSubject(mContext.getString(R.string.share_single_email_subject, "心电"));
			mShareParams.setEmailFootTitle(mContext.getString(R.string.share_single_email_foot_title, account.getNickname(), "心电"));
			mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));
			mShareParams.setSmsDescription(mContext.getString(R.string.share_single_sms_description, account.getNickname(), "心电"));
			mShareParams.setPlatform(268435462);
		}
	}

	/**
	 * The measure time is treated as seconds and multiplied by 1000 for Date, so 3600 becomes
	 * 3600000 ms. The arrhythmia count is feel times plus event times, so 2 and 3 give 5.
	 */
	private String exceptionStat() {
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date(record.getMeasureTime() * 1000);
		return "我的心电全程数据：检测时间 " + timeFormat.format(date) + " 心律失常" + (record.getFeelTimes() + record.getEventTimes()) + "次";
	}

	@Override
	public void doShare() {
		String accessToken = account.getAccessToken();
		Integer recordID = record.getRecordID();
		CustomDialogProgress mPregress = new CustomDialogProgress(mContext, mContext.getString(R.string.share_progress_hint));
		// The URL task starts before super.doShare(). The two nulls are passed as they stand, and
		// the progress dialog is handed to the task.
		GroupHelper.doShareUrlRecordTask(mContext, accessToken, "ecg", recordID, null, null, mPregress, taskHost);
		super.doShare();
	}

}
