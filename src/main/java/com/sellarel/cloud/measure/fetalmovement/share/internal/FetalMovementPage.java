/*
 * Builds the share-dialog page for a single fetal movement measurement taken from TemporaryData,
 * and shares it either as a URL record or as a chat message. prepareData must run first: it loads
 * the FetalMovement stored under its class name. getView then renders the card from that
 * measurement, or a TextView holding a fixed error message. doShareWithUrl looks the measurement
 * up in the fetal movement module's cache to get its record ID, while doSendShareMessage sends the
 * raw values as JSON, so both need the measurement loaded.
 */
package com.sellarel.cloud.measure.fetalmovement.share.internal;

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
import com.sellarel.cloud.measure.fetalmovement.FetalMovementModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FetalMovementPage （胎动历史记录中内部分享 ）
 */
public class FetalMovementPage extends CloudShareDialogPage {
    /**
     * The loaded measurement; null when TemporaryData held no entry, which makes getView show
     * errorAlert.
     */
    private FetalMovement mFetalHeart;
    private String errorAlert;

    public TextView tvFetalHeart, tvLastTime, tvType, tvFetalHeartHint,
            tvFetalHeartUnit, tvContinueTime;
    private TextView tvMovementRightTitle;
    private ImageView IvResultIcon;

    private Context context;

    public FetalMovementPage(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void prepareData() {
        if (TemporaryData.containsKey(FetalMovement.class.getName())) {
            mFetalHeart = (FetalMovement) TemporaryData
                    .get(FetalMovement.class.getName());
            // Writes the same object back under the same key, so the entry is still stored for
            // later readers after this page has taken it.
            TemporaryData.save(FetalMovement.class.getName(), mFetalHeart);
        }else{
            errorAlert = "未获取到胎动数据";
        }
    }

    @Override
    public View getView() {
        View v_ret;

        if(mFetalHeart!=null){
            v_ret = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_fetal_heart, null);

            tvFetalHeart = (TextView) v_ret.findViewById(R.id.tv_value);
            tvLastTime = (TextView) v_ret.findViewById(R.id.tv_measure_time);
            tvType = (TextView) v_ret.findViewById(R.id.tv_measure_type);
            tvFetalHeartHint = (TextView) v_ret.findViewById(com.sellarel.subscribe.R.id.tv_hint);
            tvMovementRightTitle = (TextView) v_ret.findViewById(R.id.tv_movement_title);
            tvFetalHeartUnit = (TextView) v_ret.findViewById(com.sellarel.subscribe.R.id.tv_unit);
            tvContinueTime = (TextView) v_ret.findViewById(R.id.tv_continue_time);
            IvResultIcon = (ImageView) v_ret.findViewById(R.id.iv_result_icon);

            // The measure time is multiplied by 1000 before formatting, so it is handled as
            // seconds and passed on as milliseconds.
            tvLastTime.setText(TimeUtils.getTime(
                    mFetalHeart.getMeasureTime() * 1000,
                    TimeUtils.YY_MM_DD));
            tvContinueTime.setText(getDisplayTimeText(mFetalHeart));

            tvType.setText(R.string.fetal_moven);
            // The right-hand title, which FetalMovementViewHolder shows, is hidden on the share
            // card.
            tvMovementRightTitle.setVisibility(View.GONE);
            tvFetalHeartHint.setText(R.string.average_fetal_movement);
            tvFetalHeartUnit.setText(" "
                    + context.getString(R.string.heart_movement_unit));
            IvResultIcon.setImageResource(R.drawable.ic_fhr_move);

            // A null average shows as 0; otherwise Math.rint rounds to the nearest whole number
            // with ties to the even value, so 2.5 shows 2 and 3.5 shows 4.
            tvFetalHeart.setText(""
                    + ((int) Math.rint(mFetalHeart.getAvgFetal() == null ? 0
                    : mFetalHeart.getAvgFetal())));

        }else{
            TextView tv = new TextView(mContext);
            v_ret = tv;
            tv.setText(errorAlert);
        }

        return v_ret;

    }

    /**
     * 获取测量时长的显示文本
     */
    @Deprecated
    private String getDisplayTimeText(FetalMovement mFetalHeart) {
        // Splits a duration in seconds into hours, minutes and seconds with unit suffixes. Hours
        // and minutes appear only when non-zero, while seconds always appear, padded to two
        // digits. Example: 3725 gives hour 1, minute 125 / 60 = 2 and second 5, so the text is
        // 1时02分05秒. 3605 skips the zero minute and gives 1时05秒. A null measurement or duration
        // gives --.
        String timeStr;
        if (mFetalHeart == null || mFetalHeart.getMeasureDuration() == null) {
            timeStr = "--";
            return timeStr;
        }
        int second = mFetalHeart.getMeasureDuration() % 60;

        int hour = mFetalHeart.getMeasureDuration() / 3600;

        int minute = (mFetalHeart.getMeasureDuration() % 3600) / 60;
        String hourStr = "";
        if (hour != 0) {
            hourStr = hour + "时";
        }
        if (minute != 0) {
            hourStr = hourStr
                    + (minute < 10 ? "0" + minute + "分" : minute + "分");

        }
        timeStr = hourStr + (second < 10 ? "0" + second + "秒" : second + "秒");

        return timeStr;
    }


    @Override
    public void doShareWithUrl(TaskHost host) {

        // The record ID comes from the module created for the current account by class name, then
        // from its cache entry for this measurement's UID, so the measurement must be present in
        // that cache.
        GroupHelper.doShareUrlRecordTask(context, AccountProxy.getInstance()
                        .getCurrentAccount().getAccessToken(),
                MCloudDevice.FM.getTag(), ((FetalMovementModule) CloudMeasureModuleCentreRoot
                        .getInstance()
                        .create(AccountProxy.getInstance().getCurrentAccount(),
                                FetalMovementModule.class.getCanonicalName(),
                                true)).getCacheController().getMeasureFetalMovement(mFetalHeart.getMeasureUID()).getRecordID(), null, null, host);
    }

    @Override
    public void doSendShareMessage(TaskHost host, IChat chat, String shareUrl) {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("type", "fm");
            msgObj.put("value1_avg", mFetalHeart.getAvgFetal());
            // longValue unboxes the measure time, so the message needs a non-null time.
            msgObj.put("time", mFetalHeart.getMeasureTime().longValue());
            msgObj.put("value_duration", mFetalHeart.getMeasureDuration());
            msgObj.put("url", shareUrl);
            // Report type 2 matches the message type passed to doPostItemFromServer below, where
            // the monthly list page uses 4.
            msgObj.put("report_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageController.doPostItemFromServer(context, AccountProxy.getInstance()
                        .getCurrentAccount(),
                chat.getIChatInterlocutorIdServer(), msgObj.toString(),
                Integer.valueOf(2), host);
    }

}
