/*
 * Builds a share-dialog page for an ear temperature overall statistics report and posts it to a
 * chat. prepareData reads the ReportEntity kept in TemporaryData under its class name, or prepares
 * an error string. getView shows that error or a card with overall and monthly counts.
 * doShareWithUrl requests a statistics share link. doSendShareMessage sends the card's title and
 * summary with the link, reading views that getView filled.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EarTemperatureStatisticsPage extends CloudShareDialogPage {

	/**
	 * 历史统计面板
	 * 
	 */

	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private TextView tvMeasureTime;
	private ImageView iv;

	/**
	 * 获取值异常提示
	 */
	private String errorAlert;

	/**
	 * 分享内容
	 */
	private ReportEntity mReportEntity;

	private Context context;

	public EarTemperatureStatisticsPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;
		// A null report gives a plain TextView with the error text instead of the card.
		if (mReportEntity != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
			iv = (ImageView) view.findViewById(R.id.iv_result_icon);
			tvTitle.setText(R.string.stat_et);
			// stat_describe takes five values in order: the statistics label, the overall total
			// and abnormal counts, then the month's total and abnormal counts.
			tvValue1.setText(context.getResources().getString(
					R.string.stat_describe,
					context.getString(R.string.stat_et),
					mReportEntity.totalCounts, mReportEntity.abnormalCounts,
					mReportEntity.monthTotalCounts,
					mReportEntity.monthAbnormalCounts));

			return view;
		} else {
			view = new TextView(mContext);
			((TextView) view).setText(errorAlert);
			return view;
		}
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
		} else {
			errorAlert = context.getString(R.string.no_acquire_data, context
					.getString(R.string.stat_et));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost mTaskHost) {

		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String device_tag = MCloudDevice.ET.getTag();
		// Unlike the dated pages, no month or day span is sent, only the token, the device tag, a
		// null slot and the task host.
		GroupHelper.doStatShareUrlRecordTask(mContext, accessToken,
				device_tag, null, mTaskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost mTaskHost, IChat mChat, String url) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", tvTitle.getText().toString());
			obj.put("url", url);
			// No time field is sent here, unlike on the other three pages.
			obj.put("description", tvValue1.getText()
					.toString());
			obj.put("report_type", 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posts the JSON text to the chat's server-side interlocutor id; a JSONException above is
		// only printed, so any keys already put are still sent.
		MessageController.doPostItemFromServer(context,
				AccountProxy.getInstance().getCurrentAccount(),
				mChat.getIChatInterlocutorIdServer(), obj.toString(),
				1, mTaskHost);

	}

}
