/*
 * Renders and shares one blood-oxygen reading inside the share dialog. prepareData must run before
 * getView and the share methods: it loads the record from TemporaryData or, if there is none,
 * stores an error text that getView shows instead of the card. doShareWithUrl starts a share-URL
 * task for the record's server id with the current account's access token. doSendShareMessage
 * posts the reading and the given URL to a chat as a JSON message.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血氧分享窗体，单次测量。记录由分享前存入TemporaryData（键为BloodOxygen的类名）。
 */
public class BloodOxygenSinglePage extends CloudShareDialogPage {

	/**
	 * Set only when no record was found; getView shows it as plain text.
	 */
	private String errorAlert;
	private Context context;
	/**
	 * Stays null until prepareData finds a record. getView checks it, but the share methods read
	 * it without a null check, so they rely on a record being present.
	 */
	private BloodOxygen mBloodOxygen;

	public BloodOxygenSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(BloodOxygen.class.getName())) {
			mBloodOxygen = (BloodOxygen) TemporaryData.get(BloodOxygen.class.getName());
		} else {
			errorAlert = context.getString(R.string.not_acquired_oxy);
		}
	}

	@Override
	public View getView() {
		// Without a record, the dialog content is just the error message.
		if (mBloodOxygen == null) {
			TextView textView = new TextView(mContext);
			textView.setText(errorAlert);
			return textView;
		}
		// Uses the ear-temperature single-share layout and fills its title, value, unit and time
		// fields with oxygen data.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
		((TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title)).setText(R.string.blood_oxygen);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(String.valueOf(mBloodOxygen.getOxygen()));
		((TextView) view.findViewById(R.id.tv_value_2)).setText(R.string.blood_oxygen_unit);
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(TimeUtils.getYearToSecond(mBloodOxygen.getMeasureTime()));
		// The state icon comes from the oxygen module, and a null abnormal flag is passed as -1.
		CloudImageLoader.getInstance().displayImage(
				ModuleProxy.findModule(MCloudDevice.OXY).getRecordStateResourceUri(
						mBloodOxygen.getAbnormal() == null ? -1 : mBloodOxygen.getAbnormal()),
				(ImageView) view.findViewById(R.id.iv_result_icon), CloudImageLoader.normalDisplayImageOptions);
		return view;
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		// The share task is keyed by the server record id, not by the local measure UID.
		GroupHelper.doShareUrlRecordTask(context, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				MCloudDevice.OXY.getTag(), mBloodOxygen.getRecordID(), null, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		// Chat card payload: value1 is the oxygen value, value2 the pulse rate, time the raw
		// measure time, and state the abnormal flag.
		JSONObject content = new JSONObject();
		try {
			content.put("type", MCloudDevice.OXY.getTag());
			content.put("value1", mBloodOxygen.getOxygen());
			content.put("value2", mBloodOxygen.getRate());
			content.put("time", mBloodOxygen.getMeasureTime().longValue());
			content.put("state", mBloodOxygen.getAbnormal());
			content.put("url", shareUrl);
			content.put("report_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted under the current account to the chat partner's server id.
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), content.toString(), Integer.valueOf(2), taskHost);
	}
}
