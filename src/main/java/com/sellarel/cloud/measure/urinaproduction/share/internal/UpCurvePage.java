/*
 * A dialog page that sends a urine-volume trend report into a chat room. prepareData takes the
 * ReportEntity from TemporaryData, or stores an error text if it is absent. getView then shows
 * either that text alone or an inflated card with date, title and a summary line. doShareWithUrl
 * requests a trend share URL. doSendShareMessage wraps that URL with the card's title and summary
 * into JSON and posts it as a type-1 message. It reads tvTitle and tvValue1, so it depends on
 * getView having taken the report branch first.
 */
package com.sellarel.cloud.measure.urinaproduction.share.internal;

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
 * 尿量趋势图的发送
 * 
 * 
 */
public class UpCurvePage extends CloudShareDialogPage {

	private Context context;
	private ReportEntity mReportEntity;
	private ImageView iv;
	private TextView tvTitle, tvMeasureTime, tvUnit1, tvValue1;
	/**
	 * Set only when prepareData finds no report. It is the whole content shown by getView in that
	 * case.
	 */
	private String errorAlert;
	private long seconds;

	public UpCurvePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		// 此时如果取数据出现了异常，则只有一行文字作为展示
		if (mReportEntity == null) {
			TextView textView = new TextView(mContext);
			view = textView;
			textView.setText(errorAlert);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.dialog_share_item_recently, null);

			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			// shareDate is in seconds. Multiplying by the long literal 1000L keeps the product in
			// long range: 1,500,000,000 × 1000 would overflow an int.
			String time = TimeUtils.getTime(mReportEntity.shareDate * 1000L,
					TimeUtils.YY_MM_DD);

			tvMeasureTime.setText(time);
			tvTitle.setText(R.string.curve_up);
			// With recentDay 7 and totalCounts 5 this reads "7天" + the curve_up text + "趋势,共记录5天".
			tvValue1.setText(mReportEntity.recentDay + "天"
					+ context.getString(R.string.curve_up)+"趋势,共记录"
					+ mReportEntity.totalCounts + "天");
		}
		return view;
	}

	@Override
	public void prepareData() {
		// 尿量的趋势图数据
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
		} else {
			errorAlert = context.getString(R.string.no_acquire_data,
					context.getString(R.string.curve_up));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String mAccessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		// Unlike UpCurveShare, this passes period and a null progress dialog.
		GroupHelper.doCurveShareUrlRecordTask(mContext, mAccessToken,
				MCloudDevice.UP.getTag(), mReportEntity.recentDay,
				mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD,
				mReportEntity.period, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chatRoom,
			String dataToBeSend) {
		JSONObject object = new JSONObject();
		// Message type 1 is used here, while UpSinglePage sends 2.
		int type = 1;
		try {
			// The title and description are copied from the views filled in getView, so the posted
			// text matches the card shown.
			object.put("title", tvTitle.getText().toString());
			object.put("url", dataToBeSend);
			object.put("time", mReportEntity.shareDate);
			object.put("description", tvValue1.getText().toString());
			object.put("report_type", 0);
		} catch (JSONException e) {
			// A JSONException is only printed, and the object is still posted with whatever keys
			// were already added.
			e.printStackTrace();
		}

		MessageController.doPostItemFromServer(context,
				AccountProxy.getInstance().getCurrentAccount(),
				chatRoom.getIChatInterlocutorIdServer(), object.toString(),
				type, taskHost);
	}

}
