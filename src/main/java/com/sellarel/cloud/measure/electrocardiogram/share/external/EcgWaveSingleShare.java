/*
 * Prepares the external share of one ECG waveform segment. preLoad reads the EcgSegment left in
 * TemporaryData under its class name. It fills a ShareParams with fixed title, email and SMS texts
 * and a description built from the segment's measure time. doShare then requests a waveform share
 * URL for the segment's record and segment id before the parent share flow runs. doShare depends
 * on preLoad having found a segment.
 */
package com.sellarel.cloud.measure.electrocardiogram.share.external;

import android.content.Context;

import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.kidney.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EcgWaveSingleShare extends AbstractCloudShare {

	/**
	 * Null until preLoad finds an EcgSegment in TemporaryData; doShare reads it without a check.
	 */
	private EcgSegment ecgSegment;

	public EcgWaveSingleShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(EcgSegment.class.getName())) {
			ecgSegment = (EcgSegment) TemporaryData.get(EcgSegment.class.getName());
			// Puts the segment back under the same key so the entry stays available after this
			// read.
			TemporaryData.save(EcgSegment.class.getName(), ecgSegment);
			mShareParams = new ShareParams();
			mShareParams.setTitle("心电波形图分享");
			mShareParams.setDescription(getDes());
			mShareParams.setEmailSubject("心云健康心电波形图分享");
			mShareParams.setEmailFootTitle(account.getNickname() + "给您分享了心电波形图，来自心云健康");
			mShareParams.setEmailContent("我正在使用心云健康，将健康信息与您分享！");
			mShareParams.setSmsDescription(account.getNickname() + "给您分享了心电波形图,来自心云健康\n");
			mShareParams.setPlatform(268435462);
		}
	}

	/**
	 * The measure time is in seconds and is scaled by 1000 to milliseconds. The duration in the
	 * text is always the fixed 30 seconds and is not read from the segment.
	 */
	private String getDes() {
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date(ecgSegment.getMeasureTime() * 1000);
		return "我的心电片段数据：检测时间 " + timeFormat.format(date) + " 时长30秒";
	}

	@Override
	public void doShare() {
		String accessToken = account.getAccessToken();
		Integer recordID = ecgSegment.getRecordID();
		// The short segment id is widened to int for the task call.
		short segmentId = ecgSegment.getSegmentId();
		CustomDialogProgress mPregress = new CustomDialogProgress(mContext, mContext.getResources().getString(R.string.share_progress_hint));

		GroupHelper.doWaveShareUrlRecordTask(mContext, accessToken, "ecg", recordID, (int) segmentId, mPregress, taskHost);
		super.doShare();
	}

}
