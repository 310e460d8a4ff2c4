/*
 * Provides the in-app chat share card for a monthly blood sugar report. prepareData loads the
 * ReportEntity from TemporaryData or stores an error text. getView builds the card and reads and
 * clears the one-time BLOOD_SUGAR_TABLE entry. It also keeps the month start as milliseconds in
 * seconds. doShareWithUrl asks for the month's link. doSendShareMessage then posts JSON from the
 * views' text and seconds divided by 1000, so it needs getView to have run.
 */
package com.sellarel.cloud.measure.bloodsugar.share.internal;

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

import java.util.Date;

public class BloodSugarMonthlyPage extends CloudShareDialogPage {

	private TextView tvTitle;
	private TextView tvMeasureTime;
	private TextView tvUnit1, tvValue1;
	private ImageView ivResultIcon;
	private Context context;
	private ReportEntity mReportEntity;
	private long seconds;
	/**
	 * TemporaryData key for a one-time value; getView reads it and then stores null in its place.
	 */
	public static final String BLOOD_SUGAR_TABLE = "blood_sugar_table";
	private String shareType;
	/**
	 * Set only when no report is stored; shown as the whole view then.
	 */
	private String errorAlert;

	public BloodSugarMonthlyPage(Context mContext) {
		super(mContext);
		this.context = mContext;
	}

	@Override
	public View getView() {
		View convertView;
		if (mReportEntity != null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);
			ivResultIcon = (ImageView) convertView
					.findViewById(R.id.iv_result_icon);
			tvTitle = (TextView) convertView.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) convertView.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) convertView.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) convertView	.findViewById(R.id.tv_measure_time);

			// Parses curYearMonth with the YYYYMM pattern into the start of that month.
			Date date = TimeUtils.getDate(mReportEntity.curYearMonth,TimeUtils.YYYYMM);
			// Kept in milliseconds, not divided by 1000 as in BloodSugarListPage. TimeUtils.getTime
			// takes this value; the "time" field converts it to seconds.
			seconds = date.getTime();

			// Reading and then clearing means a second getView call gets null for shareType.
			shareType = (String) TemporaryData.get(BLOOD_SUGAR_TABLE);
			TemporaryData.save(BLOOD_SUGAR_TABLE, null);

			tvTitle.setText(R.string.blood_sugar_monthly);
			tvUnit1.setText(R.string.month_statistics);
			// The template is filled with totalCounts through String.format, using the device's
			// default locale.
			String string = String.format(
					BloodSugarMonthlyPage.this.context.getResources().getString(
							R.string.month_sugar_pressure), mReportEntity.totalCounts);
			tvValue1.setText(string);

			// Passes milliseconds, which is why seconds was not divided.
			String timeStr = TimeUtils.getTime(seconds, TimeUtils.YY_MM_DD);
			tvMeasureTime.setText(timeStr);
		} else {
			TextView view = new TextView(mContext);
			view.setText(errorAlert);
			convertView = view;
		}
		return convertView;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			// This page uses its own error resource with no arguments, whereas the other pages
			// fill no_acquire_data with a label.
			errorAlert = context.getResources().getString(R.string.not_acquired_glu);
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String dateTime = mReportEntity.curYearMonth;
		// Same month link request as the list page, with no progress dialog.
		GroupHelper.doShareUrlRecordTask(context, accessToken, MCloudDevice.BS.getTag(), null, null, dateTime, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat iChat, String outUrl) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("title", tvTitle.getText().toString());
			mJsonObject.put("url", outUrl);
			// Seconds, as BloodSugarListPage sends under the same key.
			mJsonObject.put("time", seconds / 1000);
			// The description is the month count text built in getView.
			mJsonObject.put("description", tvValue1.getText().toString());
			// Same report_type as the list page; the curve page sends 0.
			mJsonObject.put("report_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posts the JSON text to the chat partner's server id for the current account, with the
		// same fixed Integer argument that the other pages pass.
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat .getIChatInterlocutorIdServer(), mJsonObject.toString(), Integer.valueOf(1), taskHost);
	}

}
