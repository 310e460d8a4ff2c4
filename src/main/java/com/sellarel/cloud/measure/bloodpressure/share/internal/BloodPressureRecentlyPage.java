/*
 * A share dialog page for a recent blood pressure trend report. prepareData must run first: it
 * loads the report from TemporaryData or sets an error text. getView then builds either the report
 * card or a plain text view showing that error. doShareWithUrl asks for a share URL by the
 * report's measureUID. doSendShareMessage posts a chat message whose title and description are
 * read back from the text views getView filled, so getView must have built the card before it
 * runs.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压分享窗体，近期趋势报告。报告由分享前存入TemporaryData（键为ReportEntity的类名）。
 */
public class BloodPressureRecentlyPage extends CloudShareDialogPage {

	/**
	 * Set only when no report was found, and shown by getView in that case.
	 */
	private String errorAlert;
	private Context context;
	private ReportEntity mReportEntity;
	/**
	 * Filled in getView and read again in doSendShareMessage.
	 */
	private TextView tvTitle, tvValue1;

	public BloodPressureRecentlyPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			errorAlert = context.getString(R.string.not_acquired_bp);
		}
	}

	@Override
	public View getView() {
		if (mReportEntity == null) {
			TextView textView = new TextView(mContext);
			textView.setText(errorAlert);
			return textView;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_recently, null);
		tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
		tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
		tvTitle.setText(R.string.blood_pressure_trend);
		((TextView) view.findViewById(R.id.tv_unit_1)).setText(R.string.trend_statistics);
		// The description string is formatted with the report's total count.
		tvValue1.setText(context.getString(R.string.trend_frequency_pressure, mReportEntity.totalCounts));
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(TimeUtils.getTime(mReportEntity.startDate * 1000,
				TimeUtils.YY_MM_DD));
		return view;
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		GroupHelper.doShareUrlRecordTask(context, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				MCloudDevice.BP.getTag(), null, mReportEntity.measureUID, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		JSONObject content = new JSONObject();
		try {
			// Title and description come from the card's views, so the message matches what the
			// user saw.
			content.put("title", tvTitle.getText().toString());
			content.put("url", shareUrl);
			content.put("time", mReportEntity.startDate);
			content.put("description", tvValue1.getText().toString());
			// This page sends report type 0; the single-record page sends 2.
			content.put("report_type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted with message type 1, in the current account's name, to the chat's server-side
		// interlocutor id.
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), content.toString(), Integer.valueOf(1), taskHost);
	}
}
