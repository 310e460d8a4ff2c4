/*
 * Hosts one check-sheet list screen, chosen by the type code in the launching intent. callMe
 * stores the type under CHECK_TYPE. onCreate reads it only on a fresh start, shows
 * CheckListFragment for types up to TYPE_CHECK_LIST and PathologyFragment otherwise, and sets the
 * matching title. The left action bar button finishes the activity.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.R;

public class CheckListActivity extends BaseActivity implements View.OnClickListener {

    public final static String CHECK_TYPE = "check_type";
    public static final String TAG = CheckListActivity.class.getSimpleName();
    /**
     * Holds one of the CheckConstant codes. It stays 0 after a restore, because onCreate reads the
     * intent only on a fresh start.
     */
    private int type = 0;//1为检验单，2为检查单，3为病理单
    public static void callMe(Context context, int checkType) {
        Intent intent = new Intent(context, CheckListActivity.class);
        intent.putExtra(CheckListActivity.CHECK_TYPE, checkType);
        context.startActivity(intent);
    }

    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.cloud_toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        ImageButton makeB = (ImageButton) findViewById(com.sellarel.profile.R.id.actionbar_left);
        makeB.setVisibility(View.VISIBLE);
        makeB.setBackgroundResource(com.sellarel.profile.R.drawable.public_ic_back);
        makeB.setOnClickListener(this);
    }

    private void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(com.sellarel.profile.R.id.actionbar_title);
        tvTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_check_list);
        initActionBar();
        // Skipped on recreation, when the fragment manager restores the shown fragment itself. The
        // title is set only on this path as well.
        if (savedInstanceState == null) {
            type = getIntent().getIntExtra(CHECK_TYPE, 0);
            // A missing extra (0) and types 1 and 2 all go to CheckListFragment; 3 and any larger
            // value go to the pathology list.
            if ( type<=CheckConstant.TYPE_CHECK_LIST) {
                replace(CheckListFragment.newInstance(type));
            }else {
                replace(PathologyFragment.newInstance());
            }
            // Any other value, including 0, leaves the title unchanged.
            switch (type) {
                case CheckConstant.TYPE_INSPECTION_SHEET:
                    setTitle("检验单");
                    break;
                case CheckConstant.TYPE_CHECK_LIST:
                    setTitle(getString(com.sellarel.mcloud.kidney.R.string.check_list));
                    break;

                case CheckConstant.TYPE_PATHOLOGY:
                    setTitle("病理单");
                    break;
            }

        }
    }

    /**
     * Commits a replacement of whatever fragment is in the container.
     */
    public void replace(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(com.sellarel.mcloud.kidney.R.id.container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
        }
    }
}
