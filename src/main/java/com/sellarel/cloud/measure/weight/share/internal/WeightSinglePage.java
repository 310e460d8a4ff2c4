/*
 * Builds the share-dialog page for one weight measurement and sends it on. prepareData first
 * obtains the WeightModule for the current account from CloudMeasureModuleCentreRoot, then pulls a
 * WeightEntity from TemporaryData under its class name or sets an error text. getView shows the
 * measurement's time, weight, BMI and a state icon from the module, or else the error text.
 * doShareWithUrl looks up the record ID through the module's cache and asks GroupHelper for a
 * share URL, and doSendShareMessage posts a JSON card with the values and that URL to the chat
 * partner. prepareData must run first, since every later call reads weightModule or entity.
 */
package com.sellarel.cloud.measure.weight.share.internal;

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
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightSinglePage extends CloudShareDialogPage {

    private WeightEntity entity;
    private String errorAlert;
    private Context context;
    /**
     * Set in prepareData; it supplies the state icon in getView and the cache lookup in
     * doShareWithUrl.
     */
    private WeightModule weightModule;

    public WeightSinglePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View view = null;

        // Null when TemporaryData held no WeightEntity at the time prepareData ran.
        if (entity != null) {

            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_weight_single, null);
            TextView tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
            TextView tvWeightValue = (TextView) view.findViewById(R.id.tv_weight_value);
            TextView tvBmiValue = (TextView) view.findViewById(R.id.tv_bmi_value);

            ImageView ivResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);

            // The measure time is multiplied by 1000, so it is stored in seconds. It goes through
            // TimeUtils.getDate with the YYYYMMDD_HHMMSS pattern to a millisecond timestamp, and
            // is then formatted for display with YYYY_MM_DD_HH_MM_SS.
            long measureStartTime = TimeUtils.getDate(entity.getMeasureTime().longValue() * 1000L, TimeUtils.YYYYMMDD_HHMMSS).getTime();

            String startFormatTime = TimeUtils.getTime(measureStartTime,
                    TimeUtils.YYYY_MM_DD_HH_MM_SS);

            tvMeasureTime.setText(startFormatTime);
            // Appending an empty string turns the weight and BMI values into text.
            tvWeightValue.setText(entity.getWeight() + "");
            tvBmiValue.setText(entity.getBMI() + "");
            ivResultIcon.setImageResource(weightModule.getRecordStateResourceId(entity));
        } else {
            view = new TextView(mContext);
            ((TextView) view).setText(errorAlert);
        }

        return view;
    }

    @Override
    public void prepareData() {
        weightModule = (WeightModule) CloudMeasureModuleCentreRoot.getInstance().create(AccountProxy.getInstance().getCurrentAccount(), WeightModule.class.getCanonicalName(), true);

        if (TemporaryData.containsKey(WeightEntity.class.getName())) {
            entity = (WeightEntity) TemporaryData.get(WeightEntity.class.getName());
        } else {
            errorAlert = context.getResources().getString(R.string.not_acquired_glu_s);
        }
    }

    @Override
    public void doShareWithUrl(final TaskHost host) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String tag = MCloudDevice.WEIGHT.getTag();
        String measureUID = entity.getMeasureUID();
        // The record ID comes from the cached measure entity found by this entity's measureUID,
        // not from the shared entity itself.
        Integer recordID = weightModule.getCacheController().getMeasureEntity(measureUID).getRecordID();

        GroupHelper.doShareUrlRecordTask(context, accessToken, tag, recordID, null, null, host);
    }

    @Override
    public void doSendShareMessage(final TaskHost host, IChat mCurrentIChat, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike the trend page, this card carries raw values rather than text read from
            // views: weight and BMI as strings, the measure time as the stored number, and the
            // abnormal state.
            jsonObject.put("type", MCloudDevice.WEIGHT.getTag());
            jsonObject.put("value1", entity.getWeight().toString());
            jsonObject.put("value2", entity.getBMI().toString());
            jsonObject.put("time", entity.getMeasureTime().longValue());
            jsonObject.put("state", entity.getAbnormal());
            jsonObject.put("url", url);
            jsonObject.put("report_type", 2);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
                mCurrentIChat.getIChatInterlocutorIdServer(), jsonObject.toString(), 2, host);

    }

}
