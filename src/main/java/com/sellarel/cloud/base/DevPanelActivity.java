/*
 * Shows an arbitrary string full-screen as scrollable black text on white. callMe packs the string
 * into the launching intent under KEY_CONTENT, and onCreate reads it back from that intent.
 */
package com.sellarel.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class DevPanelActivity extends Activity {
    public static final String KEY_CONTENT = "key:content";

    /**
     * Starts the activity from the caller's context with content carried as a string extra.
     */
    public static void callMe(Context context, String content) {
        Intent intent = new Intent(context, DevPanelActivity.class);
        intent.putExtra(KEY_CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView root = new ScrollView(getBaseContext());
        root.setBackgroundColor(Color.WHITE);
        // Fill-viewport stretches the TextView to the full height even when the text is short.
        root.setFillViewport(true);
        TextView tv = new TextView(getBaseContext());
        // A missing extra gives null, which TextView displays as empty text.
        tv.setText(getIntent().getStringExtra(KEY_CONTENT));
        tv.setTextColor(Color.BLACK);
        root.addView(tv);

        setContentView(root);
    }
}
