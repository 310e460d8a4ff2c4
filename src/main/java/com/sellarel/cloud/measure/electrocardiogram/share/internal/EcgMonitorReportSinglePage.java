/*
 * Shows an ECG monitoring report inside the app's share dialog and sends it to a chat. prepareData
 * must run before the other methods: it loads the Record from TemporaryData or, if none is stored,
 * prepares an error text. getView then renders either the report card or a plain TextView with
 * that text. doShareWithUrl asks GroupHelper for a share URL, and doSendShareMessage posts a JSON
 * summary with that URL to the current chat partner through MessageController.
 */
package com.sellarel.cloud.measure.electrocardiogram.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.electrocardiogram.ElectroCardioGramModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.kidney.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgMonitorReportSinglePage extends CloudShareDialogPage {

	// 控件
	private ImageView iv;
	private TextView tvTitle;
	private TextView tvUnit1;
	private TextView tvValue1;
	private TextView tvMeasureTime;

	/**
	 * Null until prepareData finds a Record; getView uses it to choose between the report card and
	 * the error view.
	 */
	private Record record;
	private long seconds;
	/**
	 * Set only when prepareData finds no Record, and shown only in that case.
	 */
	private String errorAlert;
	private Context context;

	public EcgMonitorReportSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View mView;
		// Without a record the card layout is skipped entirely, and the error text is shown in a
		// new TextView instead.
		if (record != null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
			tvTitle = (TextView) mView.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) mView.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) mView.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) mView.findViewById(R.id.tv_measure_time);
			iv = (ImageView) mView.findViewById(R.id.iv_result_icon);

			iv.setImageResource(R.drawable.ic_share_ecg_monitoring_report);
			tvTitle.setText("心电监测报告分享");

			// The measure time is stored in seconds. It is scaled to milliseconds, parsed into a
			// Date with one pattern, then formatted again with another pattern for display.
			Date date = TimeUtils.getDate(record.getMeasureTime() * 1000, TimeUtils.YYYYMMDD_HHMMSS);
			String time = TimeUtils.getTime(date.getTime(), TimeUtils.YYYY_MM_DD_HH_MM_SS);
			tvMeasureTime.setText(time);

			tvUnit1.setVisibility(View.VISIBLE);
			tvUnit1.setText(R.string.ecg_exception_statistics);

			tvValue1.setText(exceptionStat());
		} else {
			TextView tv = new TextView(mContext);
			tv.setText(errorAlert);
			mView = tv;
		}
		return mView;
	}

	private String exceptionStat() {
		// The format string gets the warning count first and then the sum of feel and event times.
		// For example, 4 warnings, 1 feel and 2 events give the arguments 4 and 3.
		return context.getString(R.string.share_ecg_mirror_report_stat, record.getWarningTimes(), (record.getFeelTimes() + record.getEventTimes()));
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(Record.class.getName())) {
			record = (Record) TemporaryData.get(Record.class.getName());
		} else {
			errorAlert = context.getString(R.string.no_acquire_data, "心电监测报告");
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String measureUID = record.getMeasureUID();
		// The record id is not read from the record itself. It is looked up by the record's
		// measure UID in the cache of the ECG module, which is obtained from
		// CloudMeasureModuleCentreRoot for the current account.
		Integer recordID = ((ElectroCardioGramModule) CloudMeasureModuleCentreRoot.getInstance().create(AccountProxy.getInstance().getCurrentAccount(), ElectroCardioGramModule.class.getCanonicalName(), true)).getCacheController().getMeasureEcg(measureUID).getRecordID();

		// Unlike the external share, no progress dialog is passed to this task.
		GroupHelper.doShareUrlRecordTask(context, accessToken, "ecg", recordID, null, null, taskHost);

	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat current, String url) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", "ecg");
			// Both counts are put as strings, while time stays the raw seconds value and
			// report_type is fixed at 2.
			object.put("value1", record.getWarningTimes() + "");
			object.put("value2", (record.getFeelTimes() + record.getEventTimes()) + "");
			object.put("time", record.getMeasureTime());
			object.put("url", url);
			object.put("report_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The chat item goes to the interlocutor's server id with item type 2.
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), current.getIChatInterlocutorIdServer(), object.toString(), 2, taskHost);
	}

}
