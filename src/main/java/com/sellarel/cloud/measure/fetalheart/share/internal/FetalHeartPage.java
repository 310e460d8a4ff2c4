/*
 * Builds the in-app share card for one fetal heart measurement and sends it as a chat message.
 * prepareData loads the FetalHeart record from TemporaryData or sets a not-acquired error. getView
 * fills the fetal heart layout with the measure date, the duration, the type label and the rounded
 * average rate, or shows a plain TextView with the error. doShareWithUrl gets the server record ID
 * through the fetal heart module's cache and requests a link, and doSendShareMessage posts the
 * record's raw values and that link as JSON. Both share methods read mFetalHeart directly, so they
 * depend on prepareData having found a record.
 */
package com.sellarel.cloud.measure.fetalheart.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.fetalheart.FetalHeartModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个胎心仪结果分享
 */
public class FetalHeartPage extends CloudShareDialogPage {

	private ImageView IvResultIcon;
	private String errorAlert;
	private Context context;

	/**
	 * These public view fields are assigned only by getView and stay null until it runs on a
	 * loaded record.
	 */
	public TextView tvFetalHeart;
	public TextView tvLastTime;
	public TextView tvType;
	public TextView tvFetalHeartHint;
	public TextView tvFetalHeartUnit;
	public TextView tvContinueTime;

	/** 运动状态 */
	private TextView tvMovementRightTitle;

	/**
	 * Loaded by prepareData; when it is null, getView takes the error branch.
	 */
	private FetalHeart mFetalHeart;

	public FetalHeartPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {

		View mview;
		if (mFetalHeart != null) {
			mview = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_fetal_heart, null);
			tvFetalHeart = (TextView) mview.findViewById(R.id.tv_value);
			tvLastTime = (TextView) mview.findViewById(R.id.tv_measure_time);

			tvType = (TextView) mview.findViewById(R.id.tv_measure_type);
			tvFetalHeartHint = (TextView) mview.findViewById(com.sellarel.subscribe.R.id.tv_hint);
			tvMovementRightTitle = (TextView) mview
					.findViewById(R.id.tv_movement_title);
			tvFetalHeartUnit = (TextView) mview.findViewById(com.sellarel.subscribe.R.id.tv_unit);
			tvContinueTime = (TextView) mview.findViewById(R.id.tv_continue_time);

			IvResultIcon = (ImageView) mview.findViewById(R.id.iv_result_icon);

			// Measure time is stored in seconds, so it is multiplied by 1000 for the
			// millisecond-based formatter.
			tvLastTime
					.setText(TimeUtils.getTime(mFetalHeart.getMeasureTime().longValue() * 1000L, TimeUtils.YY_MM_DD));
			tvContinueTime.setText(getDisplayTimeText(mFetalHeart));
			tvType.setText(R.string.module_fetaldoppler);

			// The movement title in the shared layout is hidden on this card.
			tvMovementRightTitle.setVisibility(View.GONE);

			tvFetalHeartHint.setText(R.string.average_fetal_heart_rate);
			tvFetalHeartUnit.setText(" " + context.getString(R.string.heart_rate_unit));
			IvResultIcon.setImageResource(R.drawable.ic_fhr_heart);
			// A null average shows as 0. Otherwise Math.rint rounds to the nearest integer with
			// ties going to the even value, so 139.5 shows 140 and 140.5 also shows 140.
			tvFetalHeart.setText((int) Math.rint(mFetalHeart
					.getAvgFetal() == null ? 0.0d : mFetalHeart
					.getAvgFetal()) + "");
		} else {
			TextView mTextView = new TextView(mContext);
			mview = mTextView;
			mTextView.setText(errorAlert);
		}
		return mview;
	}

	@Deprecated
	private String getDisplayTimeText(FetalHeart result) {
		String showString = "--";
		if (result != null && result.getMeasureDuration() != null) {
			int se = result.getMeasureDuration() % 60;
			int hour = result.getMeasureDuration() / 3600;
			int min = (result.getMeasureDuration() % 3600) / 60;
			showString = "";
			if (hour != 0) {
				showString = showString
						+ hour
						+ this.context.getResources().getString(
								R.string.hour);
			}
			if (min != 0) {
				if (min < 10)
					showString = showString + "0" + min
							+ this.context.getResources().getString(R.string.min);
				else
					showString = showString
							+ min
							+ this.context.getResources().getString(
									R.string.min);
			}
			showString = showString
					+ (se < 10 ? ("0" + se)
							: se + "")
					+ this.context.getResources().getString(
							R.string.Second);
		}
		return showString;
	}

	@Override
	public void prepareData() {
		// The record is stored under FetalHeart's class name and is written back under the same
		// key after it is read.
		if (TemporaryData.containsKey(FetalHeart.class.getName())) {

			mFetalHeart = (FetalHeart) TemporaryData.get(FetalHeart.class
					.getName());
			TemporaryData.save(FetalHeart.class.getName(), mFetalHeart);

		} else {
			// Only set when no record is found, so getView can explain the empty card.
			errorAlert = context.getResources().getString(
					R.string.not_acquired_fhr);
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {

		String access_token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String type = MCloudDevice.FH.getTag();
		String uuid = mFetalHeart.getMeasureUID();
		// Obtains the fetal heart module for the current account from the measure module centre,
		// identified by the module class's canonical name.
		FetalHeartModule module = (FetalHeartModule) CloudMeasureModuleCentreRoot
				.getInstance().create(
						AccountProxy.getInstance().getCurrentAccount(),
						FetalHeartModule.class.getCanonicalName(), true);
		// Looks the record up again in the module's cache by its measure UID and uses that copy's
		// record ID, not the ID held in mFetalHeart.
		final Integer dataid = module.getCacheController()
				.getMeasureFetalHeart(uuid).getRecordID();

		// A record ID with null dates asks for a link covering this single measurement.
		GroupHelper.doShareUrlRecordTask(context, access_token, type, dataid,
				null, null, taskHost);

	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat descriptors, String url) {
		// Sends raw stored values rather than the card's formatted text: the time in seconds and
		// the duration as stored.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("type", "fh");
			jObj.put("value1_avg", mFetalHeart.getAvgFetal());
			jObj.put("time", mFetalHeart.getMeasureTime().longValue());
			jObj.put("value_duration", mFetalHeart.getMeasureDuration());
			jObj.put("url", url);
			// This report type matches the type argument passed to doPostItemFromServer below.
			jObj.put("report_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageController.doPostItemFromServer(context, AccountProxy
				.getInstance().getCurrentAccount(),
				descriptors.getIChatInterlocutorIdServer(), jObj.toString(),
				Integer.valueOf(2), taskHost);
	}
}
