/*
 * Builds a share-dialog page for an ear temperature recent-trend report and posts it to a chat.
 * prepareData takes the ReportEntity stored in TemporaryData under its class name, or else builds
 * an error string. getView shows either that error or a filled trend card. doSendShareMessage
 * reads the card's texts, so getView must have bound a report first.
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

public class EarTemperatureCurvePage extends CloudShareDialogPage {

	/**
	 * 近期趋势面板
	 * 
	 */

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

	public EarTemperatureCurvePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;
		// A null report means prepareData found nothing stored, or was not called; the page then
		// shows only the error text.
		if (mReportEntity == null) {
			view = new TextView(mContext);
			((TextView) view).setText(errorAlert);
			return view;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
			// shareDate is in seconds, and the 1000L factor gives milliseconds in long arithmetic,
			// so 86400 becomes 86400000 before it is formatted.
			String time = TimeUtils.getTime(mReportEntity.shareDate * 1000L,
					TimeUtils.YY_MM_DD);
			tvMeasureTime.setText(time);
			tvTitle.setText(R.string.curve_et);
			// trend_hint takes, in order, the day span, the ear temperature label, the total count
			// and the abnormal count; this text is later sent as the message description.
			tvValue1.setText(context.getString(R.string.trend_hint,
					mReportEntity.recentDay,
					context.getString(R.string.ear_temperature),
					mReportEntity.totalCounts, mReportEntity.abnormalCounts));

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
					R.string.no_acquire_data,
					context.getString(
							R.string.curve_et));

		}
	}

	@Override
	public void doShareWithUrl(final TaskHost mTaskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String device_tag = MCloudDevice.ET.getTag();
		GroupHelper.doCurveShareUrlRecordTask(mContext, accessToken,
				device_tag, mReportEntity.recentDay,
				mReportEntity.measureUID,
				mReportEntity.startShareYYYYMMDD, null,
				mTaskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost mTaskHost, IChat mChat, String myUrl) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", tvTitle.getText().toString());
			obj.put("url", myUrl);
			obj.put("time", mReportEntity.shareDate);
			obj.put("description", tvValue1.getText()
					.toString());
			// report_type is 0 here, while the list, monthly and statistics pages send 1.
			obj.put("report_type", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posts the JSON text to the chat's server-side interlocutor id; a JSONException above is
		// only printed, so any keys already put are still sent.
		MessageController.doPostItemFromServer(context,
				AccountProxy.getInstance().getCurrentAccount(),
				mChat.getIChatInterlocutorIdServer(), obj.toString(),
				1, mTaskHost);

	}
}
