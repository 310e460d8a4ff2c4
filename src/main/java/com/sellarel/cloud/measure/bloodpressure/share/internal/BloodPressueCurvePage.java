/*
 * Curve (recent data) page for blood pressure in the share dialog. prepareData takes the
 * ReportEntity from TemporaryData or, if it is absent, prepares an error text. getView then shows
 * either that text or an inflated layout with date, title and a trend sentence. doShareWithUrl
 * requests a curve share URL from the entity's recentDay, measureUID and startShareYYYYMMDD
 * fields. doSendShareMessage posts a JSON item with that URL to the chat. doSendShareMessage reads
 * views that getView sets, so the order must be prepareData, then getView, then the share calls.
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
 * 血压——最近数据（曲线）
 * 
 */
public class BloodPressueCurvePage extends CloudShareDialogPage {

	private long seconds;
	private TextView tvTitle, tvUnit1, tvValue1, tvMeasureTime;
	private ImageView iv;
	private ReportEntity mReportEntity;
	private String errorAlert;
	private Context context;

	public BloodPressueCurvePage(Context context) {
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
			errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.curve_bp));
		}
	}

	/**
	 * 生成对应的页面View
	 */
	@Override
	public View getView() {
		View view;
		// A null entity means prepareData found nothing, so a bare TextView shows errorAlert in
		// place of the layout.
		if (mReportEntity == null) {
			view = new TextView(mContext);
			((TextView) view).setText(errorAlert);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);
			tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
			// shareDate is multiplied by 1000 before formatting, so 86400 becomes 86400000. The
			// JSON time below sends it unscaled.
			String time = TimeUtils.getTime(mReportEntity.shareDate * 1000L, TimeUtils.YY_MM_DD);
			tvMeasureTime.setText(time);
			tvTitle.setText(R.string.curve_bp);
			// The trend sentence fills in recentDay, the blood pressure label, totalCounts and
			// abnormalCounts. Its text is reused later as the message description.
			tvValue1.setText(context.getString(R.string.trend_hint, mReportEntity.recentDay, context.getString(R.string.blood_pressure), mReportEntity.totalCounts, mReportEntity.abnormalCounts));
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
		// Needs mReportEntity to be set. The null here is the argument where the statistics share
		// passes a progress dialog.
		GroupHelper.doCurveShareUrlRecordTask(mContext, access_token, MCloudDevice.BP.getTag(), mReportEntity.recentDay, mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD, null, taskHost);

	}

	@Override
	public void doSendShareMessage(TaskHost taskHost,IChat chat, String url) {
		JSONObject object = new JSONObject();
		try {
			// tvTitle and tvValue1 exist only after getView took the entity branch. A
			// JSONException is only printed, and the message still posts with whatever keys were
			// added.
			object.put("title", tvTitle.getText().toString());
			object.put("url", url);
			object.put("time", mReportEntity.shareDate);
			object.put("description", tvValue1.getText().toString());
			// report_type is 0 here, while the list and monthly pages send 1.
			object.put("report_type", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), chat.getIChatInterlocutorIdServer(), object.toString(), Integer.valueOf(1), taskHost);
	}
}
