/*
 * Plain View click listener that finishes whatever Activity it was given.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.view.View;

/**
 * 卡券页的返回
 */
class CouponsBackListener implements View.OnClickListener {

    private final Activity activity;

    CouponsBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
