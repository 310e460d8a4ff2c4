/*
 * Builds the in-app share card for a month's fetal heart list and posts it into a chat.
 * prepareData loads the month's ReportEntity from TemporaryData or sets an error text. getView
 * then inflates the monthly card, or shows a plain TextView with that error if nothing was loaded.
 * doShareWithUrl requests a link for the month, and doSendShareMessage packs the card's title, the
 * link and the month's timestamp into JSON for the chat post. doSendShareMessage reads views and
 * the seconds value that getView set.
 */
package com.sellarel.cloud.measure.fetalheart.share.internal;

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
 * 内部分享按月胎心仪
 * 
 * 
 */
public class FetalHeartListPage extends CloudShareDialogPage {

	private ReportEntity mReportEntity;

	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private TextView tvMeasureTime;
	private ImageView iv;
	private String errorAlert;
	private Context context;
	/**
	 * Start of the shared month in epoch seconds; getView sets it and it is sent as the message
	 * "time".
	 */
	private long seconds;
	
	public FetalHeartListPage(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public View getView() {
		View mview;
		// prepareData decides which branch runs here, so it must be called first; if it was not,
		// the error view shows an unset message.
		if (mReportEntity != null) {
			mview = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);
			tvTitle = (TextView) mview.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) mview.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) mview.findViewById(R.id.tv_value_1);

			tvMeasureTime = (TextView) mview.findViewById(R.id.tv_measure_time);


			iv = (ImageView) mview.findViewById(R.id.iv_result_icon);

			// getTime returns milliseconds, so dividing by 1000 gives the seconds that
			// getShareMonthTime and the chat message expect.
			seconds = TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime()/1000;

			tvTitle.setText(R.string.list_fh);
			String time = TimeUtils.getShareMonthTime(seconds);
			tvMeasureTime.setText(time);

		} else {
			TextView mTextView = new TextView(mContext);
			mview = mTextView;
			mTextView.setText(errorAlert);
		}
		return mview;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
		} else {
			// Fills the not-acquired message with the list title so the error view names what is
			// missing.
			errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.list_fh));
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {

		String access_token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		// Assumes prepareData found the entity. The month string is sent as the start date with no
		// record ID, asking for a whole-month link.
		String startDate = mReportEntity.curYearMonth;
		GroupHelper.doShareUrlRecordTask(context, access_token,
				MCloudDevice.FH.getTag(), null, null,
				startDate, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat descriptors,
			String url) {
		// tvTitle and tvValue1 are only assigned in getView, so this must follow a getView call
		// that took the entity branch.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("title", tvTitle.getText().toString());
			jObj.put("url", url);
			jObj.put("time", seconds);
			jObj.put("description", tvValue1.getText().toString());
			// The same report type value is also passed as the post's type argument below, keeping
			// the two in step.
			jObj.put("report_type", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageController.doPostItemFromServer(context, AccountProxy
				.getInstance().getCurrentAccount(),
				descriptors.getIChatInterlocutorIdServer(), jObj.toString(),
				Integer.valueOf(4), taskHost);
	}

}
