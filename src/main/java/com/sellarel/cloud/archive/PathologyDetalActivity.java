/*
 * Shows one record's uploaded image and measure time, and can offer to delete that record. Callers
 * start it through callMe, which puts the record under the "check" extra and the delete flag under
 * TYPE_DEL. onCreate reads both back, loads the image and time, and builds the toolbar last,
 * because the toolbar's right button depends on the flag. Choosing delete opens a confirmation
 * dialog whose positive button hands the record to the cached controller and closes the screen.
 */
package com.sellarel.cloud.archive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.profile.R;
import com.sellarel.widget.image.GestureImageView;

public class PathologyDetalActivity extends BaseActivity implements View.OnClickListener {
    private GestureImageView imageView;

    CheckListController controller;

    private TextView tvTime;

    CheckListFactor factor;

    /**
     * Stays false until onCreate reads the intent, which happens before initToolBar checks it.
     */
    private boolean isCanDel = false;

    /**
     * Extra key for the delete flag, used by both callMe and onCreate so the writer and reader
     * agree.
     */
    public static String TYPE_DEL = "del";


    public static void callMe(Context context, CheckListFactor data, boolean isCanDel) {

        Intent intent = new Intent(context, PathologyDetalActivity.class);

        // onCreate reads this back with getSerializableExtra under the same "check" key.
        intent.putExtra("check", data);
        intent.putExtra(TYPE_DEL, isCanDel);

        context.startActivity(intent);

    }

    private void initToolBar() {
        TextView title = (TextView) findViewById(R.id.actionbar_title);

        ImageButton btn_left = (ImageButton) findViewById(R.id.actionbar_left);

        ImageButton btn_right = (ImageButton) findViewById(R.id.actionbar_right);

        // With the flag off, the right button is hidden and its click case in onClick can never be
        // reached.
        if (isCanDel) {
            btn_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.home_checklist_icon_dustbin);
            btn_right.setOnClickListener(this);
        } else {
            btn_right.setVisibility(View.GONE);
        }
        btn_left.setImageResource(R.drawable.public_ic_back);

        btn_left.setOnClickListener(this);

        title.setText("病理单");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sellarel.mcloud.kidney.R.layout.activity_pathology_detal);

        imageView = (GestureImageView) findViewById(com.sellarel.mcloud.kidney.R.id.iv_smooth);

        tvTime = (TextView) findViewById(com.sellarel.subscribe.R.id.tv_time);

        // Held for the delete dialog, which passes the record to this controller.
        controller = CheckListProxy.getInstance().getCheckModule().getCacheControllerImpl();

        factor = (CheckListFactor) getIntent().getSerializableExtra("check");

        isCanDel = getIntent().getBooleanExtra(TYPE_DEL, false);

        // A missing record ends the screen at once, and the return also skips the image, time and
        // toolbar setup.
        if (factor == null) {
            finish();
            return;
        }

        String url = factor.getUploadFile();

        // With no upload URL the image view stays empty, but the time is still filled in.
        if (url != null)
            CloudImageLoader.displayImageNormal(url, imageView);

        long t = factor.getMeasureTime();

        // The measure time is formatted from year down to seconds by TimeUtils.
        tvTime.setText(TimeUtils.getYearToSecond(t));

        // Runs last so isCanDel already holds the intent's value.
        initToolBar();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The left toolbar button goes back by closing this screen.
            case R.id.actionbar_left:

                finish();
                break;

            // The right button exists only in delete mode and asks for confirmation before
            // deleting.
            case R.id.actionbar_right:

                showPopupWindow();

                break;
        }
    }

    private void showPopupWindow() {
        // Guards against a null record, though onCreate already finishes in that case.
        if (factor == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(com.sellarel.mcloud.kidney.R.string.delete_checklist_title);
        builder.setMessage(com.sellarel.mcloud.kidney.R.string.delete_check_path_content);
        // Cancelable, so back or an outside tap dismisses the dialog without deleting.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(com.sellarel.mcloud.kidney.R.string.action_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The second argument is null, and finish runs as soon as this call returns.
                controller.deleteCloudCheckList(factor, null);
                finish();
            }
        });
        // The cancel button adds nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();


    }
}
