/*
 * Builds a share-dialog page for an ear temperature monthly statistics report and posts it to a
 * chat. prepareData takes the ReportEntity stored in TemporaryData under its class name, or sets a
 * fixed error string. getView shows that error, or a card with the month's total and abnormal
 * counts and its date. doShareWithUrl requests a share link by year-month. doSendShareMessage
 * sends the card's texts, the link and the month time, so getView must have bound a report first.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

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

public class EarTemperatureMonthlyPage extends CloudShareDialogPage {

	/**
	 * 本月统计面板
	 * 
	 */

	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private TextView tvMeasureTime;


	/**
	 * 获取值异常提示
	 */
	private String errorAlert;

	/**
	 * 分享内容
	 */
	private ReportEntity mReportEntity;

	private Context context;
	/**
	 * 日期时间戳，毫秒为单位
	 */
	private long seconds;

	public EarTemperatureMonthlyPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;
		// The report is null when prepareData found nothing stored; then only the error text is
		// shown.
		if (mReportEntity != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
			// Kept in milliseconds, as the field comment says, and not divided by 1000 as on the
			// list page. getTime below takes this value; the message's "time" converts it to seconds.
			seconds = TimeUtils.getDate(mReportEntity.curYearMonth,
					TimeUtils.YYYYMM).getTime();
			tvTitle.setText(R.string.blood_ear_monthly);
			tvUnit1.setText(R.string.month_statistics);
			// String.format fills month_frequency_ear with the total count first and the abnormal
			// count second, and this text becomes the message description.
			tvValue1.setText(String.format(context.getResources().getString(
					R.string.month_frequency_ear), mReportEntity.totalCounts,
					mReportEntity.abnormalCounts));
			// getTime receives milliseconds here, while the curve page multiplies its seconds by
			// 1000 to reach the same unit.
			String time = TimeUtils.getTime(seconds,
					TimeUtils.YY_MM_DD);
			tvMeasureTime.setText(time);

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
			// Unlike on the other pages, this error string takes no format arguments.
			errorAlert = context.getResources().getString(
					R.string.not_acquired_ear);
		}
	}

	@Override
	public void doShareWithUrl(TaskHost mTaskHost) {

		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String device_tag = MCloudDevice.ET.getTag();
		String date = mReportEntity.curYearMonth;
		// This is the same request as on the list page: the device tag plus the year-month string,
		// with two null slots.
		GroupHelper.doShareUrlRecordTask(context, accessToken, device_tag,
				null, null, date, mTaskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost mTaskHost, IChat mChat, String url) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", tvTitle.getText().toString());
			obj.put("url", url);
			// Seconds, converted from the milliseconds set by getView; 0 if getView has not bound a report.
			obj.put("time", seconds / 1000);
			obj.put("description", tvValue1.getText()
					.toString());
			// report_type 1 matches the list page, which uses the same layout.
			obj.put("report_type", 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageController.doPostItemFromServer(context,
				AccountProxy.getInstance().getCurrentAccount(),
				mChat.getIChatInterlocutorIdServer(), obj.toString(),
				1, mTaskHost);

	}

}
