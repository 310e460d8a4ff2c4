/*
 * Builds a share-dialog page for a monthly ear temperature list report and posts it to a chat.
 * prepareData fetches the ReportEntity kept in TemporaryData under its class name, or prepares an
 * error string. getView shows that error, or a card with the list title and the report's month.
 * doShareWithUrl requests a share link for that month. doSendShareMessage sends the card's texts,
 * the month in seconds and the link, reading views and the seconds field that getView set.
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
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EarTemperatureListPage extends CloudShareDialogPage {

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
	/**
	 * 日期时间戳，秒为单位
	 */
	private long seconds;

	public EarTemperatureListPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;
		if (mReportEntity != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
			iv = (ImageView) view.findViewById(R.id.iv_result_icon);

			// Parses curYearMonth with the year-month pattern and divides the millisecond time by
			// 1000, so the field holds seconds. Integer division drops any remainder, so 1500 ms
			// becomes 1.
			seconds = TimeUtils.getDate(mReportEntity.curYearMonth,
					TimeUtils.YYYYMM).getTime() / 1000;
			tvTitle.setText(R.string.list_et);
			// getShareMonthTime takes the seconds value, not milliseconds.
			String time = TimeUtils.getShareMonthTime(seconds);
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
			errorAlert = context.getString(
					R.string.no_acquire_data, context.getString(
							R.string.list_et));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost mTaskHost) {

		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String device_tag = MCloudDevice.ET.getTag();
		String date = mReportEntity.curYearMonth;
		// Only the device tag and the year-month string describe the report here; the two other
		// slots are null.
		GroupHelper.doShareUrlRecordTask(context, accessToken, device_tag,
				null, null, date, mTaskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost mTaskHost, IChat mChat, String url) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", tvTitle.getText().toString());
			obj.put("url", url);
			// seconds stays 0 unless getView has bound a report.
			obj.put("time", seconds);
			obj.put("description", tvValue1.getText()
					.toString());
			// report_type 1, as on the monthly and statistics pages.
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
