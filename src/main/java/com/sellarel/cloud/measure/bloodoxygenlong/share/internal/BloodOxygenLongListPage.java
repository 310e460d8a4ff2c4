/*
 * Builds the in-app share card for a monthly long-term blood oxygen list and sends it as a chat
 * message. prepareData must run first: it loads the ReportEntity from TemporaryData or, failing
 * that, sets a localized error text. getView then inflates the monthly card from that entity or
 * shows only the error. doShareWithUrl requests a link for the OXYL tag and the report month.
 * doSendShareMessage reads the views and seconds that getView set when it had an entity.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.share.internal;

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

public class BloodOxygenLongListPage extends CloudShareDialogPage {

	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private TextView tvMeasureTime;
	private ImageView iv;

	private ReportEntity mReportEntity;

	/**
	 * Filled only when no report entity was found; getView shows it instead of the card.
	 */
	private String errorAlert;

	private Context context;
	/**
	 * Report month start in Unix seconds, set in getView and sent as the message's time field.
	 */
	private long seconds;

	public BloodOxygenLongListPage(Context context) {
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

			Date date = TimeUtils.getDate(mReportEntity.curYearMonth,
					TimeUtils.YYYYMM);
			// Milliseconds become seconds by integer division, e.g. 1,500,000,000,999 ms gives
			// 1,500,000,000 s.
			seconds = date.getTime() / 1000;

			tvTitle.setText(R.string.list_oxyl);
			String monthTime = TimeUtils.getShareMonthTime(seconds);
			tvMeasureTime.setText(monthTime);

		} else {
			view = new TextView(mContext);
			((TextView) view).setText(errorAlert);
		}

		return view;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
		} else {
			// The error text is built from a format string, with the list title string inserted as
			// its argument.
			errorAlert = context.getString(R.string.no_acquire_data,
					context.getString(R.string.list_oxyl));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {

		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		// Reads the entity with no null check, so this only works after prepareData has found a
		// report.
		String time = mReportEntity.curYearMonth;
		GroupHelper.doShareUrlRecordTask(context, accessToken,
				MCloudDevice.OXYL.getTag(), null, null, time, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat entity, String url) {
		// The payload carries the card title, link, month seconds and tvValue1's text; report_type
		// is always 1.
		JSONObject object = new JSONObject();
		try {

			object.put("title", tvTitle.getText().toString());
			object.put("url", url);
			object.put("time", seconds);
			object.put("description", tvValue1.getText().toString());
			object.put("report_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageController.doPostItemFromServer(context, AccountProxy
				.getInstance().getCurrentAccount(),
				entity.getIChatInterlocutorIdServer(), object.toString(),
				Integer.valueOf(1), taskHost);
	}
}
