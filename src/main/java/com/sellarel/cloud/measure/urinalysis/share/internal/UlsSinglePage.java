/*
 * Builds the share-dialog page for a single urinalysis measurement and shares it as a URL record
 * or as a chat message. prepareData takes a Urinalysis record from TemporaryData, keyed by its
 * class name, and keeps the list from getShowAbnormalList. getView shows the measure time, a
 * result image chosen from the abnormal flag, and the first three factor items with names, values
 * and state colors. doShareWithUrl looks the record up again in the urinalysis module's cache to
 * get its record ID, and doSendShareMessage packs the same three items into JSON. Both share
 * methods read uls and fItems without a null check, so prepareData must have found a record before
 * they run.
 */
package com.sellarel.cloud.measure.urinalysis.share.internal;

import android.content.Context;
import android.graphics.Color;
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
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UlsSinglePage extends CloudShareDialogPage {


    /**
     * The measurement taken from TemporaryData; null until prepareData finds one.
     */
    private Urinalysis uls;
    private String errorAlert;
    /**
     * Items from uls.getShowAbnormalList(); the view and the message read entries 0, 1 and 2 by
     * position, so the list needs at least three.
     */
    List<Urinalysis.FactorItem> fItems;

    private Context context;

    public UlsSinglePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View ulsContentView = null;
        // Either a missing record or a missing item list falls back to a plain TextView showing
        // errorAlert.
        if (null == uls || fItems == null) {
            ulsContentView = new TextView(mContext);
            ((TextView) ulsContentView).setText(errorAlert);
        } else {
            ulsContentView = LayoutInflater.from(mContext).inflate(R.layout.uls_detail_share, null);
            ImageView ivUlsShare = (ImageView) ulsContentView.findViewById(R.id.iv_uls_share);
            TextView tvTitle = (TextView) ulsContentView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            TextView tvMeasureTime = (TextView) ulsContentView.findViewById(R.id.tv_measure_time);
            TextView tvMicroLeukocyte = (TextView) ulsContentView.findViewById(R.id.tv_uls_name1);
            TextView tvNitrite = (TextView) ulsContentView.findViewById(R.id.tv_uls_name2);
            TextView tvErythrocytes = (TextView) ulsContentView.findViewById(R.id.tv_uls_name3);

            TextView tvMicroLeukocytevalue = (TextView) ulsContentView.findViewById(R.id.tv_uls_value1);
            TextView tvNitritevalue = (TextView) ulsContentView.findViewById(R.id.tv_uls_value2);
            TextView tvErythrocytesvalue = (TextView) ulsContentView.findViewById(R.id.tv_uls_value3);

            // 填充数据
            tvTitle.setText(R.string.module_urinalysis);
            // Measure time is in seconds and is scaled by 1000 to the milliseconds TimeUtils
            // takes, e.g. 1,600,000,000 becomes 1,600,000,000,000.
            tvMeasureTime.setText(TimeUtils.getTime(uls.getMeasureTime().longValue() * 1000L,TimeUtils.YYYY_MM_DD_HH_MM_SS));
            // The record's abnormal flag picks the result image through
            // UrinalysisModule.requireImageResId.
            int reImageResId = UrinalysisModule.requireImageResId(uls.getAbnormal());
            ivUlsShare.setImageResource(reImageResId);

            // Labels use each item's cname field, while doSendShareMessage uses the name field
            // instead.
            tvMicroLeukocyte.setText(fItems.get(0).cname);
            tvNitrite.setText(fItems.get(1).cname);
            tvErythrocytes.setText(fItems.get(2).cname);

            tvMicroLeukocytevalue.setText(fItems.get(0).display);
            tvNitritevalue.setText(fItems.get(1).display);
            tvErythrocytesvalue.setText(fItems.get(2).display);

            // A state of exactly 1 gets the first color and any other state the second; the same
            // rule is repeated for the next two items.
            if (fItems.get(0).state == 1) {
                tvMicroLeukocytevalue.setTextColor(Color.parseColor("#1e1e1e"));
            } else {
                tvMicroLeukocytevalue.setTextColor(Color.parseColor("#eb7805"));
            }

            if (fItems.get(1).state == 1) {
                tvNitritevalue.setTextColor(Color.parseColor("#1e1e1e"));
            } else {
                tvNitritevalue.setTextColor(Color.parseColor("#eb7805"));
            }

            if (fItems.get(2).state == 1) {
                tvErythrocytesvalue.setTextColor(Color.parseColor("#1e1e1e"));
            } else {
                tvErythrocytesvalue.setTextColor(Color.parseColor("#eb7805"));
            }
        }
        return ulsContentView;
    }

    @Override
    public void prepareData() {
        // The key is the Urinalysis class name, so the code that stores the record must use that
        // same key.
        if (TemporaryData.containsKey(Urinalysis.class.getName())) {
            uls = (Urinalysis) TemporaryData.get(Urinalysis.class.getName());
            // getShowAbnormalList supplies the items that getView and doSendShareMessage read by
            // index.
            fItems = uls.getShowAbnormalList();
        } else {
            // Set only when no record is stored; getView shows it in place of the card.
            errorAlert = context.getResources().getString(R.string.not_acquired_ear_s);
        }
    }

    @Override
    public void doShareWithUrl(TaskHost taskHost) {
        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String type = MCloudDevice.URINE.getTag();
        String measureUID = uls.getMeasureUID();
        // Gets the urinalysis module for the current account from the module centre; the cast
        // needs the created module to be a UrinalysisModule.
        UrinalysisModule module = (UrinalysisModule) CloudMeasureModuleCentreRoot.getInstance().create(AccountProxy.getInstance().getCurrentAccount(), UrinalysisModule.class.getCanonicalName(), true);
        // The record is fetched again from the module cache by measure UID, and the record ID
        // taken from that cached copy is what the share request carries.
        Urinalysis mUrinalysis = module.getCacheController().getMeasureUrinalysis(measureUID);
        Integer recordId = mUrinalysis.getRecordID();

        // Only the device type and record ID identify what is shared; the two remaining arguments
        // are passed as null.
        GroupHelper.doShareUrlRecordTask(context, token, type, recordId, null, null, taskHost);
    }

    @Override
    public void doSendShareMessage(TaskHost taskHost, IChat iChat, String url) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", MCloudDevice.URINE.getTag());
            // Each value is the item's name, a colon, then its display text, so an item named A
            // with display B yields "A:B".
            jsonObject.put("value1", fItems.get(0).name + ":" + fItems.get(0).display);
            jsonObject.put("value2", fItems.get(1).name + ":" + fItems.get(1).display);
            jsonObject.put("value3", fItems.get(2).name + ":" + fItems.get(2).display);
            // Time is sent in seconds as stored, without the scaling used for the view.
            jsonObject.put("time", uls.getMeasureTime().longValue());
            jsonObject.put("state", uls.getAbnormal());
            jsonObject.put("url", url);
            jsonObject.put("report_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same posting call as the other share pages, but with 2 rather than 1 as the fourth
        // argument.
        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(), jsonObject.toString(), Integer.valueOf(2), taskHost);

    }


}
