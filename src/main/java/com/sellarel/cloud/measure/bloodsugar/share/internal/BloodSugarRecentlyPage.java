/*
 * Builds the share-dialog card for a blood sugar trend report and posts it into a chat.
 * prepareData takes the ReportEntity stored in TemporaryData under its class name, or sets an
 * error text if none is stored. getView then fills the card from that entity, or shows only the
 * error text. doShareWithUrl asks for a share link with the report's measureUID.
 * doSendShareMessage packs the title and description read back from the card's views, plus the
 * start time, into a JSON chat message.
 */
package com.sellarel.cloud.measure.bloodsugar.share.internal;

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

public class BloodSugarRecentlyPage extends CloudShareDialogPage {

	private TextView tvMeasureTime;
	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private String errorAlert;
	private Context context;
	private ReportEntity mReportEntity;
	/**
	 * Report start time in seconds, kept from getView so the chat message can send it unchanged as
	 * "time".
	 */
	private long seconds; 

	public BloodSugarRecentlyPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;

		// Null when prepareData found no ReportEntity or has not run yet; the fallback card then
		// shows errorAlert.
		if (mReportEntity != null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_recently, null);
			// 标题
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			// 单位 "统计"
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			// 详细描述
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			// 测量日期
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			tvTitle.setText(R.string.blood_sugar_trend);
			tvUnit1.setText(R.string.trend_statistics);
			// The localized template gets totalCounts as its only argument.
			tvValue1.setText(String.format(context.getResources().getString(R.string.trend_frequency_suagr),
					mReportEntity.totalCounts));

			seconds = mReportEntity.startDate;
			// startDate is in seconds, so it is scaled to milliseconds before formatting:
			// 1,700,000,000 s becomes 1,700,000,000,000 ms.
			String str = TimeUtils.getTime(seconds * 1000, TimeUtils.YY_MM_DD);
			tvMeasureTime.setText(str);

		} else {
			TextView textView = new TextView(mContext);
			textView.setText(errorAlert);
			view = textView;
		}

		return view;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			errorAlert = context.getResources().getString(R.string.not_acquired_glu_t); 
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// The measureUID goes in the fifth argument and the record-id slot stays null, while the
		// single-record page passes a record id instead.
		GroupHelper.doShareUrlRecordTask(context, accessToken, MCloudDevice.BS.getTag(), null, mReportEntity.measureUID,
				null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		JSONObject messageContent = new JSONObject();
		try {
			// Title and description are read back from the views, so this relies on getView having
			// built the card from a report and set tvTitle and tvValue1.
			messageContent.put("title", tvTitle.getText().toString());// 标题
			messageContent.put("url", shareUrl); // 链接
			messageContent.put("time", seconds); // 日期
			messageContent.put("description", tvValue1.getText().toString()); // 描述
			messageContent.put("report_type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The message type argument is 1 here, while report_type 0 in the JSON sets this card
		// apart from its sibling pages.
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), messageContent.toString(), Integer.valueOf(1), taskHost);
	}

}
