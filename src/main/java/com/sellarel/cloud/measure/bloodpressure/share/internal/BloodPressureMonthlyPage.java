/*
 * Monthly average report page for blood pressure in the share dialog. prepareData loads the
 * ReportEntity or a fixed error string. getView fills the monthly layout with a title, a
 * statistics label, a sentence with total and abnormal counts, and a date. The share calls request
 * a URL by curYearMonth and post a chat message. Unlike the list page, the field named seconds
 * holds milliseconds and is divided down only when the message is built.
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
 * 血压——月平均（报告单）
 * 
 */
public class BloodPressureMonthlyPage extends CloudShareDialogPage {

	/**
	 * Holds the curYearMonth date in milliseconds and is set only in getView. It stays 0 when
	 * there is no entity.
	 */
	private long seconds;
	private TextView tvTitle, tvUnit1, tvValue1, tvMeasureTime;
	private ReportEntity mReportEntity;
	private String errorAlert;
	private Context context;

	public BloodPressureMonthlyPage(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 准备数据源
	 */
	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			// The error text here is a single fixed string, not a template filled with the page
			// name as in the other pages.
			errorAlert = context.getResources().getString(R.string.not_acquired_bp);
		}
	}

	/**
	 * 生成对应的页面View
	 */
	@Override
	public View getView() {
		View view;
		if (mReportEntity != null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
			// There is no division by 1000 here. The value stays in epoch milliseconds, the unit
			// TimeUtils.getTime is given in the curve page; "time" below sends it in seconds.
			seconds = TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime();
			tvTitle.setText(R.string.blood_pressure_monthly);
			tvUnit1.setText(R.string.month_statistics);
			// String.format fills the template with totalCounts and then abnormalCounts, for
			// example 30 and 2.
			tvValue1.setText(String.format(context.getResources().getString(R.string.month_frequency_pressure), mReportEntity.totalCounts, mReportEntity.abnormalCounts));
			// Formats the millisecond value with the YY_MM_DD pattern, the same one the curve page
			// uses.
			String time = TimeUtils.getTime(seconds, TimeUtils.YY_MM_DD);
			tvMeasureTime.setText(time);

		} else {
			view = new TextView(mContext);
			((TextView) view).setText(errorAlert);
		}

		return view;
	}

	/**
	 * 申请URL
	 */
	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		// Url Token
		String access_token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// Needs mReportEntity from prepareData; with none, this read fails before any task starts.
		String yearMonth = mReportEntity.curYearMonth;
		GroupHelper.doShareUrlRecordTask(context, access_token, MCloudDevice.BP.getTag(), null, null, yearMonth, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String url) {
		JSONObject object = new JSONObject();
		try {
			// Requires that getView took the entity branch, since the text views are assigned only
			// there.
			object.put("title", tvTitle.getText().toString());
			object.put("url", url);
			// Dividing by 1000 turns the milliseconds into seconds, so 86,400,000 becomes 86,400.
			// This matches the unit the list page sends.
			object.put("time", seconds / 1000);
			object.put("description", tvValue1.getText().toString());
			object.put("report_type", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), chat.getIChatInterlocutorIdServer(), object.toString(), Integer.valueOf(1), taskHost);
	}
}
