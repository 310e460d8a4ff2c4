package com.sellarel.cloud.home.recipe;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * The title bar's back button: does what the back key does on the screen (a page back, else close).
 */
public class RecipeBackListener implements View.OnClickListener {

    private final Activity activity;

    public RecipeBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
