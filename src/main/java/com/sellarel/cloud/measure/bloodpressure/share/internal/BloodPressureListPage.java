/*
 * List page for blood pressure in the share dialog. It follows the curve page's flow: prepareData
 * loads the ReportEntity or builds an error text, and getView shows the monthly layout with a
 * title and a month. The two share calls request a month URL and post a chat message. The month
 * comes from the entity's curYearMonth string, parsed with the YYYYMM pattern. getView turns it
 * into epoch seconds, which are reused as the message time.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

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

/**
 * 血压——列表
 * 
 */
public class BloodPressureListPage extends CloudShareDialogPage {

	/**
	 * Epoch seconds of the date parsed from curYearMonth. It stays 0 until getView runs with an
	 * entity.
	 */
	private long seconds;
	private TextView tvTitle, tvUnit1, tvValue1, tvMeasureTime;
	private ImageView iv;
	private ReportEntity mReportEntity;
	private String errorAlert;
	private Context context;

	public BloodPressureListPage(Context context) {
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
			errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.list_bp));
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
			iv = (ImageView) view.findViewById(R.id.iv_result_icon);
			// The date's milliseconds are divided by 1000, so 86,400,000 ms gives 86,400 s. This
			// is the unit that getShareMonthTime and the JSON time receive.
			seconds = TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime() / 1000;
			tvTitle.setText(R.string.list_bp);
			String time = TimeUtils.getShareMonthTime(seconds);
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
		String yearMonth = mReportEntity.curYearMonth;
		// Both nulls leave the middle arguments empty, so only yearMonth identifies the shared
		// month.
		GroupHelper.doShareUrlRecordTask(context, access_token, MCloudDevice.BP.getTag(), null, null, yearMonth, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost,IChat chat, String url) {
		JSONObject object = new JSONObject();
		try {
			// Requires that getView built the layout, because tvTitle and tvValue1 are null
			// otherwise.
			object.put("title", tvTitle.getText().toString());
			object.put("url", url);
			object.put("time", seconds);
			// getView sets no text on tvValue1, so the description sent is whatever text the
			// inflated layout holds.
			object.put("description", tvValue1.getText().toString());
			// The monthly page sends the same report_type of 1.
			object.put("report_type", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), chat.getIChatInterlocutorIdServer(), object.toString(), Integer.valueOf(1), taskHost);
	}

}
