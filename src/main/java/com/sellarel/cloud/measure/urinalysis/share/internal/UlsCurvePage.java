/*
 * Builds the share-dialog page for a urinalysis trend report and shares it either as a share-URL
 * request or as a chat message. prepareData pulls a ReportEntity from TemporaryData, keyed by the
 * class name, or else prepares an error text. getView then shows either that text or an inflated
 * card with the share date and a trend summary. doSendShareMessage reads the title and summary
 * back from the TextViews that getView filled, so the calls need the order prepareData, getView,
 * then the message send.
 */
package com.sellarel.cloud.measure.urinalysis.share.internal;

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

public class UlsCurvePage extends CloudShareDialogPage {

	/**
	 * Assigned in getView when a report is present; tvTitle and tvValue1 are later read back as
	 * the message title and description.
	 */
	private TextView tvTitle, tvUnit1, tvValue1, tvMeasureTime;
	private ReportEntity mReportEntity;
	private ImageView iv;

	/**
	 * Text shown in place of the card when prepareData finds no report; it is set only on that
	 * path.
	 */
	private String errorAlert;

	@SuppressWarnings("unused")
	private long seconds;

	private Context context;

	public UlsCurvePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;
		// A null report means prepareData found nothing under the key or has not run, so a plain
		// TextView with errorAlert takes the card's place.
		if (mReportEntity == null) {
			view = new TextView(mContext);
			((TextView) view).setText(errorAlert);
		} else {
			// 加载最上层的View
			view = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);

			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			// shareDate is in seconds and TimeUtils takes milliseconds; the long literal keeps the
			// product in long arithmetic, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms, well
			// past the int range.
			String timeString = TimeUtils.getTime(mReportEntity.shareDate * 1000L, TimeUtils.YY_MM_DD);
			tvMeasureTime.setText(timeString);

			tvTitle.setText(R.string.curve_uls);
			// The trend hint gets four format arguments in this order: the number of recent days,
			// the urinalysis label, the total count and the abnormal count.
			tvValue1.setText(context.getString(R.string.trend_hint, mReportEntity.recentDay,
					context.getString(R.string.urinalysis), mReportEntity.totalCounts, mReportEntity.abnormalCounts));
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.curve_uls));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {

		// The current account's access token authorizes the request; the report's day span,
		// activity value, measure UID and start day go along with the urine device tag.
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		GroupHelper.doWeightCurveShareUrlRecordTask(mContext, token, MCloudDevice.URINE.getTag(), mReportEntity.recentDay, mReportEntity.activityValue, mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD, null, taskHost);

	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat iChat, String url) {

		JSONObject jsonObject = new JSONObject();
		try {
			// Title and description come from the card's TextViews, so the message text matches
			// what the dialog showed.
			jsonObject.put("title", tvTitle.getText().toString());
			jsonObject.put("url", url);
			jsonObject.put("time", mReportEntity.shareDate);
			jsonObject.put("description", tvValue1.getText().toString());
			jsonObject.put("report_type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posts the JSON text to the chat partner's server id through the given task host.
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(), jsonObject.toString(), Integer.valueOf(1), taskHost);
	}

}
