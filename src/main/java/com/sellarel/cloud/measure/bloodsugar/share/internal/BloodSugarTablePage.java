/*
 * Builds the share-dialog card for a monthly blood sugar table and posts it into a chat.
 * prepareData takes a ReportEntity stored in TemporaryData under its class name, or sets an error
 * text. getView derives the year and month from startShareYYYYMMDD to build the description and a
 * year/month label. It also takes and clears the share type saved under BLOOD_SUGAR_TABLE.
 * doShareWithUrl requests a table share link for that start date. doSendShareMessage sends the
 * card's title and description together with the report's shareDate.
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
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarTablePage extends CloudShareDialogPage {

	/**
	 * 分享表格的临时数据KEY，记录当前的分享类型。
	 */
	public static final String BLOOD_SUGAR_TABLE = "blood_sugar_table";

	private TextView tvMeasureTime;
	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private String errorAlert;
	private Context context;
	private ReportEntity mReportEntity;

	private String shareType;

	private ImageView ivResultIcon;

	public BloodSugarTablePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;

		if (mReportEntity != null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);

			// 结果图标
			ivResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
			// 标题
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			// 单位
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			// 详细描述
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			// 测量日期
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			// The entry is read once and then cleared by saving null, so a later card does not
			// pick up a stale share type.
			shareType = (String) TemporaryData.get(BLOOD_SUGAR_TABLE);
			TemporaryData.save(BLOOD_SUGAR_TABLE, null);

			ivResultIcon.setImageResource(R.drawable.blood_sugar_table_group_chat);
			tvTitle.setText(R.string.blood_sugar_table);
			// startShareYYYYMMDD needs at least six characters: the first four are the year, and
			// characters four and five are the month. A year prefix is built only when that year
			// differs from the current calendar year; the comparison unboxes the Integer, so it
			// compares values.
			String year = mReportEntity.startShareYYYYMMDD.substring(0, 4);
			// 非当年的报表在描述前加上年份
			String beforTime = Calendar.getInstance().get(Calendar.YEAR) != Integer.valueOf(year) ? context.getString(
					R.string.share_year, year) : "";
			// Integer.valueOf drops a leading zero, so a month part of "04" is shown as 4. The
			// template also takes the total and abnormal counts.
			String month =String.format(context.getResources().getString(R.string.share_month_sugar_table),  
					Integer.valueOf(mReportEntity.startShareYYYYMMDD.substring(4, 6)), mReportEntity.totalCounts,
					mReportEntity.abnormalCounts);
			String tableName =  beforTime+month;
		
			tvValue1.setText(tableName);
			// The label keeps the zero-padded month, so month "04" of year Y displays as "Y/04".
			String yearMonth = mReportEntity.startShareYYYYMMDD.substring(4, 6);
			yearMonth = year+"/" + yearMonth;
			tvMeasureTime.setText(yearMonth);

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
			errorAlert = context.getResources().getString(R.string.not_acquired_glu);
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String deviceTag = MCloudDevice.BS.getTag();

		// The raw startShareYYYYMMDD string identifies the month for the share link.
		GroupHelper.doTableShareUrlRecordTask(context, accessToken, deviceTag, mReportEntity.startShareYYYYMMDD, null,
				taskHost);

	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		JSONObject messageContent = new JSONObject();
		try {
			messageContent.put("title", tvTitle.getText().toString());// 标题
			messageContent.put("url", shareUrl); // 链接
			// Unlike the trend page, the time sent is the report's shareDate rather than a value
			// kept by the page.
			messageContent.put("time", mReportEntity.shareDate); // 日期
			messageContent.put("description", tvValue1.getText().toString()); // 描述
			// Title and description are read back from the views that getView set, so getView must
			// have built the card from a report first.
			messageContent.put("report_type", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), messageContent.toString(), Integer.valueOf(1), taskHost);
	}

}
