/*
 * Shares one ear temperature measurement from a share dialog. prepareData takes the record stored
 * before the dialog opens, or keeps an error text when there is none. getView then shows either
 * that text or a card with the value, unit, time and state icon. doShareWithUrl asks for a share
 * link to the record, and doSendShareMessage posts the record with that link as a chat message.
 * Both of these read mEarTemperature, so they depend on prepareData having found a record.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 耳温分享窗体，单次测量。记录由分享前存入TemporaryData（键为EarTemperature的类名）。
 */
public class EarTemperatureSinglePage extends CloudShareDialogPage {

	/**
	 * Text shown in place of the card when prepareData finds no record; it stays null while a
	 * record is present.
	 */
	private String errorAlert;
	/**
	 * Stays null until prepareData finds a stored record; getView tests it for null to choose
	 * between the error text and the card.
	 */
	private EarTemperature mEarTemperature;

	public EarTemperatureSinglePage(Context context) {
		super(context);
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(EarTemperature.class.getName())) {
			mEarTemperature = (EarTemperature) TemporaryData.get(EarTemperature.class.getName());
		} else {
			errorAlert = mContext.getString(R.string.not_acquired_ear);
		}
	}

	@Override
	public View getView() {
		// Without a record, a bare TextView holding the error text replaces the inflated layout.
		if (mEarTemperature == null) {
			TextView textView = new TextView(mContext);
			textView.setText(errorAlert);
			return textView;
		}
		// Fills the single-record layout with the display temperature, a fixed ℃ unit, the measure
		// time to the second, and the icon the ET module picks for this record's state.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
		((TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title)).setText(R.string.ear_temperature);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(mEarTemperature.getTemperatureDisplay());
		((TextView) view.findViewById(R.id.tv_value_2)).setText("℃");
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(TimeUtils.getYearToSecond(mEarTemperature.getMeasureTime()));
		((ImageView) view.findViewById(R.id.iv_result_icon)).setImageResource(
				ModuleProxy.findModule(MCloudDevice.ET).getRecordStateResourceId(mEarTemperature));
		return view;
	}

	/**
	 * 记录id从模块的缓存中按measureUID读取：存入的记录可能早于上传
	 */
	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		// Gets the ear temperature module of the current account from the module centre and casts
		// it to its concrete class to reach its cache controller.
		EarTemperatureModule module = (EarTemperatureModule) CloudMeasureModuleCentreRoot.getInstance().create(
				AccountProxy.getInstance().getCurrentAccount(), EarTemperatureModule.class.getCanonicalName(), true);
		Integer recordId = module.getCacheController().getMeasureEarTemperature(mEarTemperature.getMeasureUID()).getRecordID();
		// The request carries the current account's access token, the ET device tag and the cached
		// record id; the two remaining arguments are passed as null.
		GroupHelper.doShareUrlRecordTask(mContext, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				MCloudDevice.ET.getTag(), recordId, null, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		// The chat payload holds the type tag, the raw temperature, the measure time as a long,
		// the abnormal state, the share url and report_type 2.
		JSONObject content = new JSONObject();
		try {
			content.put("type", MCloudDevice.ET.getTag());
			content.put("value1", mEarTemperature.getTemperature());
			content.put("time", mEarTemperature.getMeasureTime().longValue());
			content.put("state", mEarTemperature.getAbnormal());
			content.put("url", shareUrl);
			content.put("report_type", 2);
		} catch (JSONException e) {
			// A failed put only prints the trace, and the message is still sent with the keys
			// added before the failure.
			e.printStackTrace();
		}
		// The JSON goes out as text to the chat partner's server id, as message type 2, for the
		// current account.
		MessageController.doPostItemFromServer(mContext, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), content.toString(), Integer.valueOf(2), taskHost);
	}
}
