/*
 * Thin host that passes its launch extras unchanged to a new ServiceFragment.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.mcloud.BaseActivity;

/**
 * 服务号列表的宿主：启动参数（Account:current_account、url、dataid）原样作为ServiceFragment的参数；列表不限类型，可搜索。
 */
public class ServiceActivity extends BaseActivity {

    public static void callMe(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtras(bundle);
        // Starting an Activity from a non-Activity context such as an Application needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws an exception.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.subscribe_activity_service);
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is present.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            Fragment fragment = new ServiceFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
    }
}
