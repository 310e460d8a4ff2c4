/*
 * Builds the share-dialog card for blood sugar statistics and posts it into a chat. prepareData
 * takes a ReportEntity stored in TemporaryData under its class name, or sets an error text naming
 * the statistic. getView fills a title and a description of the overall and monthly counts. The
 * share-link request carries only the device tag. doSendShareMessage reads the title and
 * description back from the views that getView filled.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述: 血糖统计分享窗体。
 * 
 */
public class BloodSugarStatisticsPage extends CloudShareDialogPage {

	private Context context;

	private TextView tvMeasureTime;
	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private String errorAlert;
	private ImageView iv;

	private ReportEntity mReportEntity;

	public BloodSugarStatisticsPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;

		if (mReportEntity != null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
			// 标题
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			// 单位
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			// 详细描述
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			// 测量日期
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			iv = (ImageView) view.findViewById(R.id.iv_result_icon);


			tvTitle.setText(R.string.stat_bs);
			// stat_describe takes five arguments in this order: the statistic's name, the total
			// count, the abnormal count, the month's total count and the month's abnormal count.
			tvValue1.setText(String.format(context.getResources().getString(R.string.stat_describe),
					context.getString(R.string.stat_bs),
					mReportEntity.totalCounts, mReportEntity.abnormalCounts, mReportEntity.monthTotalCounts,
					mReportEntity.monthAbnormalCounts));
			// 无时间，这里就不设置了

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
			// no_acquire_data is a format string, and the statistic's name is inserted into it.
			errorAlert = context.getString(R.string.no_acquire_data,context.getString(R.string.stat_bs));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String deviceTag = MCloudDevice.BS.getTag();
		// Unlike the other pages, no measurement UID, record id or date is sent here, only the
		// device tag.
		GroupHelper.doStatShareUrlRecordTask(context, accessToken, deviceTag, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		JSONObject messageContent = new JSONObject();
		try {
			// Relies on getView having built the card from a report, since tvTitle and tvValue1
			// are only set there.
			messageContent.put("title", tvTitle.getText().toString());// 标题
			messageContent.put("url", shareUrl); // 链接
			messageContent.put("description", tvValue1.getText().toString()); // 描述
			// No time field is sent, which matches the card, since it shows no date; report_type 1
			// marks the statistics card.
			messageContent.put("report_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), messageContent.toString(), Integer.valueOf(1), taskHost);
	}

}
