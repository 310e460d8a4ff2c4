/*
 * Hosts the report screen. callMe starts it with no extras, and onCreate sets the layout, wires
 * the toolbar's back button and places a new TabRecordReportFragment in the fragment container.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;

public class RecordReportActivity extends BaseActivity implements View.OnClickListener{

    public static void callMe(Context packageContext) {

        Intent intent = new Intent(packageContext, RecordReportActivity.class);

        packageContext.startActivity(intent);
    }

    private void initToolBar() {
        TextView title = (TextView) findViewById(R.id.actionbar_title);

        ImageButton btn_left = (ImageButton) findViewById(R.id.actionbar_left);

        btn_left.setImageResource(R.drawable.public_ic_back);

        btn_left.setOnClickListener(this);

        // The title is a fixed literal, not a string resource.
        title.setText("报告单");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_record_report);

        initToolBar();

        // replace leaves only this fragment in the container. onCreate runs again when the
        // activity is recreated, and each run commits a fresh instance.
        getSupportFragmentManager().beginTransaction().replace(com.sellarel.mcloud.kidney.R.id.fragment, TabRecordReportFragment.newInstance()).commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Only the back button has this activity as its listener, so no other case is needed.
            case R.id.actionbar_left:
                finish();
                break;
        }
    }
}
