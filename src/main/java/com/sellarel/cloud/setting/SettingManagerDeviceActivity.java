/*
 * Shows the current account's measurement modules in a grid and lets the user confirm, cancel, or
 * open a purchase page from a custom action bar. The account is loaded once in preLoadData. It is
 * then reused to filter the modules given to the adapter and, on confirm, to apply and upload the
 * selected module specifications. Confirming closes the screen only when the asynchronous update
 * reports mode 0. Any other mode shows an error toast and keeps the screen open.
 */
package com.sellarel.cloud.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.inf.IModuleProxyHolder;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.buy.BuyEntranceActivity;
import com.sellarel.cloud.setting.adapter.EquipmentManagerAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.profile.R;

import java.util.List;

/**
 * 设备管理Activity
 */
public class SettingManagerDeviceActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Captured in preLoadData. filterNoCenterModule and every confirm click pass it to the module
     * centre, so it must be set before either runs.
     */
    private Account curAccount;

    /**
     * Starts this screen with no extras; everything it needs is read from the account proxy and
     * the module centre.
     */
    public static void callMe(Context context) {
        Intent intent = new Intent(context, SettingManagerDeviceActivity.class);
        context.startActivity(intent);
    }

    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // Stretches the custom bar view to the bar's full width and height, centring its content.
        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        title.setText(com.sellarel.mcloud.kidney.R.string.setting_device_manager);
        // The title and both buttons all route to onClick. The title has no case there, so its
        // clicks fall to the default branch and do nothing.
        title.setOnClickListener(this);
        ImageButton actionbar_icon_left = (ImageButton) view.findViewById(R.id.actionbar_left);
        actionbar_icon_left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        actionbar_icon_left.setOnClickListener(this);
        ImageButton actionbar_icon_right = (ImageButton) view.findViewById(R.id.actionbar_right);
        actionbar_icon_right.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        actionbar_icon_right.setOnClickListener(this);
        // 设置actionbar为自定义view
        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view sits inside a Toolbar that reserves start and end insets. Zeroing them
        // lets the inflated view reach both edges. The null checks skip this when the view has no
        // parent yet.
        if (actionBar.getCustomView() != null
                && actionBar.getCustomView().getParent() != null) {
            ((android.support.v7.widget.Toolbar) actionBar
                    .getCustomView().getParent())
                    .setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        curAccount = AccountProxy.getInstance().getCurrentAccount();
    }

    @Override
    protected void preInitUI() {
        initActionBar();
    }

    @Override
    protected void initUI() {
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_setting_manager_device);
        GridView gv_equipment = (GridView) findViewById(com.sellarel.mcloud.kidney.R.id.gv_equipment);
        // Modules are filtered for the current account with FILTER_TYPE_SINK_ALL, and the
        // resulting list is handed to the adapter as is.
        List<CloudMeasureModule<?>> filterNoCenterModule = filterNoCenterModule();
        EquipmentManagerAdapter equipmentManagerAdapter = new EquipmentManagerAdapter(filterNoCenterModule);
        LinearLayout ll_shopping = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.ll_buy_entrance);
        ll_shopping.setOnClickListener(this);
        gv_equipment.setAdapter(equipmentManagerAdapter);
    }

    private List<CloudMeasureModule<?>> filterNoCenterModule() {
        return  CloudMeasureModuleCentreRoot.getInstance().filter(curAccount, IModuleProxyHolder.FilterType.FILTER_TYPE_SINK_ALL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_right:
                // The update is sent only when applying the selected specification for the account
                // returns true. On false the click does nothing and the screen stays open.
                if (CloudMeasureModuleCentreRoot.getInstance().applySpecificationForSelected(curAccount)) {
                    // Uploads the specification set for every module of the account; the result
                    // arrives later through the callback.
                    CloudMeasureModuleCentreRoot.getInstance().update(curAccount, CloudMeasureModuleCentreRoot.getInstance().getAllModuleSpcification(curAccount), new ITaskCallback() {

                        @Override
                        public void onComplete(int mode, Object obj) {
                            // The callback can arrive after the user has left, so nothing is done
                            // once the activity is finishing.
                            if (!isFinishing()) {
                                switch (mode) {
                                    case 0:
                                        finish();
                                        break;
                                    default:
                                        // Any non-zero mode is passed, together with the fixed
                                        // code 15, to the error toast. The screen stays open so
                                        // the user can confirm again.
                                        ErrorDialogUtil.showErrorToast(SettingManagerDeviceActivity.this, 15, mode);
                                        break;
                                }
                            }
                        }
                    });
                }

                break;
            case R.id.actionbar_left:
                finish();
                break;
            case com.sellarel.mcloud.kidney.R.id.ll_buy_entrance:
                // The concatenation belongs only to the else branch. When the base URI is null,
                // the fallback address is used as is. Otherwise "/site/buy" is appended, so a base
                // B gives B/site/buy.
                String mUri = NetworkClientManagerProxy.getBaseUri() == null ? "http://www.vendor.example" : NetworkClientManagerProxy.getBaseUri()
                        + "/site/buy";
                BuyEntranceActivity.callMe(SettingManagerDeviceActivity.this, mUri);
                break;
            default:
                break;
        }
    }
}
