/*
 * Provides the in-app chat share card for a monthly blood sugar list. prepareData loads the
 * ReportEntity from TemporaryData or stores an error text. getView turns curYearMonth into epoch
 * seconds in seconds and fills the title and month. doShareWithUrl asks for the month's link, and
 * doSendShareMessage posts a JSON card built from the views and seconds. Both later steps read
 * state that getView sets, so getView must come first. tvValue1 is never filled here, so the
 * description sent is whatever the layout holds.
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

public class BloodSugarListPage extends CloudShareDialogPage {

	private TextView tvTitle;
	private TextView tvMeasureTime;
	private TextView tvUnit1;
	private TextView tvValue1;
	private Context context;
	private ImageView iv;
	/**
	 * Epoch seconds of the report month's start, set in getView and sent as "time"; it stays 0 if
	 * getView never built the card.
	 */
	private long seconds;
	private ReportEntity mReportEntity;
	/**
	 * Set only when no report is stored; shown as the whole view then.
	 */
	private String errorAlert;

	public BloodSugarListPage(Context mContext) {
		super(mContext);
		this.context = mContext;
	}

	@Override
	public View getView() {
		View convertView;

		if (mReportEntity != null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);

			tvTitle = (TextView) convertView.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) convertView.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) convertView.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) convertView
					.findViewById(R.id.tv_measure_time);
			iv = (ImageView) convertView.findViewById(R.id.iv_result_icon);

			// Parses curYearMonth with the YYYYMM pattern. The next line divides the milliseconds
			// by 1000, so 1,500,999 ms becomes 1500 s, with the remainder dropped.
			Date date = TimeUtils.getDate(mReportEntity.curYearMonth,
					TimeUtils.YYYYMM);
			seconds = date.getTime() / 1000l;

			tvTitle.setText(R.string.list_bs);
			// getShareMonthTime takes seconds, matching the division above.
			String timeStr = TimeUtils.getShareMonthTime(seconds);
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
		// The entity is read but not stored back, so another reader can still find it.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData
					.get(ReportEntity.class.getName());
		} else {
			errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.list_bs));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String dateTime = mReportEntity.curYearMonth;
		// This overload takes no progress dialog, unlike the outside list share.
		GroupHelper.doShareUrlRecordTask(context, accessToken,
                MCloudDevice.BS.getTag(), null, null, dateTime, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat iChat, String outUrl) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("title", tvTitle.getText().toString());
			mJsonObject.put("url", outUrl);
			// Seconds, the same value used for the displayed month.
			mJsonObject.put("time", seconds);
			// tvValue1 is not set in this class, so this sends the layout's own text.
			mJsonObject.put("description", tvValue1.getText().toString());
			// Same report_type as the monthly page; the curve page sends 0.
			mJsonObject.put("report_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageController.doPostItemFromServer(context, AccountProxy
				.getInstance().getCurrentAccount(), iChat
				.getIChatInterlocutorIdServer(), mJsonObject.toString(),
				Integer.valueOf(1), taskHost);
	}

}
