/*
 * Shows a single ECG waveform segment in the app's share dialog and sends it to a chat.
 * prepareData loads the EcgSegment from TemporaryData or prepares an error text. getView renders
 * the segment's time, a fixed 30 s duration and its event type label, or the error text when no
 * segment was found. doShareWithUrl requests a waveform share URL for the segment, and
 * doSendShareMessage posts a JSON summary carrying that URL. prepareData must run first, because
 * the other methods read the segment it sets.
 */
package com.sellarel.cloud.measure.electrocardiogram.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.kidney.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgWaveSinglePage extends CloudShareDialogPage {

	/**
	 * Null until prepareData finds a segment in TemporaryData.
	 */
	private EcgSegment ecgSegment;
	/**
	 * Set only when no segment is stored, and shown by getView in that case.
	 */
	private String errorAlert;
	private Context context;

	public EcgWaveSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View mView;
		if (ecgSegment != null) {

			mView = LayoutInflater.from(mContext).inflate(R.layout.ecg_wave_share, null);
			// The header row is switched on here, so it shows in the share card.
			mView.findViewById(R.id.rl_header).setVisibility(View.VISIBLE);

			TextView mirrorTime = (TextView) mView.findViewById(R.id.tv_monitor_time);
			TextView duration = (TextView) mView.findViewById(R.id.tv_duration_time);
			TextView tv_irregular_rhythm = (TextView) mView.findViewById(R.id.tv_irregular_rhythm);
			mirrorTime.setText(mirrorTime(ecgSegment.getMeasureTime() * 1000));
			duration.setText("30s");
			// The event type is turned into readable text by EcgReporter.TypeAndTime.type2String.
			// The same label goes into the chat message.
			tv_irregular_rhythm.setText(EcgReporter.TypeAndTime.type2String(ecgSegment.getEventType()));

		} else {
			TextView tv = new TextView(mContext);
			tv.setText(errorAlert);
			mView = tv;
		}
		return mView;
	}

	/**
	 * Takes milliseconds and shows only month, day, hour and minute, with no year or seconds.
	 */
	private String mirrorTime(long millisecond) {
		Date date = new Date(millisecond);
		SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm");
		return timeFormat.format(date);
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(EcgSegment.class.getName())) {// 心电
			ecgSegment = (EcgSegment) TemporaryData.get(EcgSegment.class.getName());
		} else {
			errorAlert = context.getResources().getString(R.string.not_acquired_bs_s);
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {

		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// The segment id is widened from short to int, and no progress dialog is passed.
		GroupHelper.doWaveShareUrlRecordTask(mContext, accessToken, "ecg", ecgSegment.getRecordID(), (int) ecgSegment.getSegmentId(), null, taskHost);

	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat current, String url) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", "ecg");
			// Only one value is sent, the event label, with no second count. Time stays raw
			// seconds, and report_type is fixed at 2.
			object.put("value1", EcgReporter.TypeAndTime.type2String(ecgSegment.getEventType()));
			object.put("time", ecgSegment.getMeasureTime());
			object.put("url", url);
			object.put("report_type", 2);
		} catch (JSONException e) {
			// On a failed put the error is logged and posting still goes ahead.
			e.printStackTrace();
		}

		// Posted to the chat partner's server id as item type 2, the same as the report page.
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), current.getIChatInterlocutorIdServer(), object.toString(), 2, taskHost);

	}

}
