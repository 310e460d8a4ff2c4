/*
 * Hosts the settings screen: initUI sets the layout, places a SettingFragment in the container and
 * hides the action bar's title and up button.
 */
package com.sellarel.cloud.setting;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

public class SettingActivity extends BasePermissionActivity {

    public void toSettingFragment(BaseFragment fragmentTag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses add without a back stack entry, so calling this again stacks another fragment in
        // the same container.
        ft.add(R.id.measure_data_container, fragmentTag);
        ft.commit();
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_setting);
        // After recreation the fragment manager restores the existing fragment, so this check
        // avoids adding a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.measure_data_container) == null) {
            SettingFragment fragment = new SettingFragment();
            toSettingFragment(fragment);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
