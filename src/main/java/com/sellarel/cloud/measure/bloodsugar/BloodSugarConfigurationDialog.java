/*
 * Builds a dialog, anchored to the bottom, that lists the eight blood glucose measurement states
 * (tags 0 to 7) and reports which one the user picks. createDialog inflates the layout and fills
 * measureStateList with each tag and its display text from BloodSugarUtil. postView then binds
 * that list to an adapter and an item click handler. A click writes the chosen state into the
 * proxy config under "measureState", notifies the optional ItemSelectListener and
 * IOnItemObserveListener, and closes the dialog. Both listeners are read at click time, so they
 * only need to be set before the user taps.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.base.util.BloodSugarUtil;
import com.sellarel.cloud.measure.bloodsugar.adapter.BloodGlucoseConfigurationAdapter;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖配置（血糖仪测量状态选择）
 * 
 * @description 实现血糖测量状态的显示、交互
 * 
 * 
 */
public class BloodSugarConfigurationDialog {

    /**
     * Holds the dialog built by createDialog. isShowing and the click handler both see no dialog
     * until createDialog has run with a non-null context.
     */
    Dialog dialog;
    private Context context;
    private ListView lvMeasureState;
    List<BloodGlucoseConfiguration> measureStateList;
    ItemSelectListener itemSelectListener;
    IOnItemObserveListener mItemObserveListener;
    AbstractMeasureProxy<?> proxy;

    /**
     * @param context
     * @param proxy
     */
    public BloodSugarConfigurationDialog(Context context, AbstractMeasureProxy<?> proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    /**
     * 构建dialog
     */
    public Dialog createDialog() {
        // Stays null when context is null, so callers must check the result before showing it.
        Dialog dialog = null;
        if (context != null) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.fragment_bloodsugar_configuration, null);
            lvMeasureState = (ListView) inflate.findViewById(R.id.lv_content);
            initMeasureStateList();
            postView();
            this.dialog = new Dialog(context, R.style.DialogStyleBottomFullScreen);
            Window window = this.dialog.getWindow();
            // Neither the back key nor an outside touch closes it, so the only way out is an item
            // click.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setContentView(inflate);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            // WRAP_CONTENT height with bottom gravity sizes the sheet to the list instead of the
            // screen.
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dialog = this.dialog;
        }
        return dialog;
    }

    /**
     * 初始化血糖状态列表
     */
    private void initMeasureStateList() {
        if (measureStateList == null) {
            measureStateList = new ArrayList<BloodGlucoseConfiguration>();
        }
        // Clearing the reused list keeps a second createDialog call from appending another set of
        // eight entries.
        measureStateList.clear();
        for (int i = 0; i <= 7; i++) {// 0-7 这8个tag
            // Each entry pairs the numeric tag with its resolved string; for example, i = 3 stores
            // state 3 with the text of the resource that BloodSugarUtil returns for 3.
            BloodGlucoseConfiguration bloodGlucoseConfiguration = new BloodGlucoseConfiguration(i, context.getResources().getString(BloodSugarUtil.getMeasureStateDisplay(i)));
            measureStateList.add(bloodGlucoseConfiguration);
        }
    }

    /**
     * 对话框是否显示
     */
    public boolean isShowing() {
        boolean result = false;
        if (dialog != null && dialog.isShowing()) {
            result = true;
        }
        return result;
    }

    /**
     * 事件监听
     */
    private void postView() {
        BloodGlucoseConfigurationAdapter adapter = new BloodGlucoseConfigurationAdapter(context, measureStateList);
        lvMeasureState.setAdapter(adapter);
        lvMeasureState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (measureStateList != null && measureStateList.size() >= position) {
                    if (proxy != null) {
                        // The proxy is updated before the listeners run, so a listener can already
                        // read the new measureState config.
                        proxy.setConfig("measureState", measureStateList.get(position).getMeasureState());
                    }
                    if (itemSelectListener != null) {
                        itemSelectListener.onSelect(measureStateList.get(position).getMeasureState());
                    }
                    if (mItemObserveListener != null) {
                        // onChoosed carries no value; code that needs the chosen tag uses
                        // ItemSelectListener or reads the proxy config.
                        mItemObserveListener.onChoosed();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Closes the dialog after every click, even when the position check above fails.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 测量状态选择后的回调
     * 
     * @param listener
     *            (实现了接口的类)
     */
    public void setOnItemObserveListener(IOnItemObserveListener listener) {
        mItemObserveListener = listener;
    }

    /**
     * 血糖测量状态选择回调接口
     * 
     */
    public interface IOnItemObserveListener {

        public void onChoosed();

    }

    /**
     * 血糖状态配置类
     * 
     */
    public class BloodGlucoseConfiguration {

        /**
         * Tag from 0 to 7 that is saved to the proxy; measureStateDisplay holds the string
         * resolved for that tag.
         */
        private int measureState;
        private String measureStateDisplay;

        public BloodGlucoseConfiguration(int measureState, String measureStateDisplay) {
            this.measureState = measureState;
            this.measureStateDisplay = measureStateDisplay;
        }

        public int getMeasureState() {
            return measureState;
        }

        public void setMeasureState(int measureState) {
            this.measureState = measureState;
        }

        public String getMeasureStateDisplay() {
            return measureStateDisplay;
        }

        public void setMeasureStateDisplay(String measureStateDisplay) {
            this.measureStateDisplay = measureStateDisplay;
        }
    }

    /**
     * Receives the chosen tag directly, unlike IOnItemObserveListener.
     */
    public static interface ItemSelectListener {

        public void onSelect(int measureState);
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }
}
