/*
 * Shows one Attachment's image full screen, using the local URI when it is set and the remote URI
 * otherwise. Tapping the image closes the screen. When enabled, the delete icon asks for
 * confirmation and then finishes with RESULT_OK and the attachment, so a caller that started it
 * for a result can remove that item. callMe always sets the delete extra, so screens opened
 * through it show no delete icon.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.bean.Attachment;
import com.sellarel.widget.image.GestureImageView;

public class ServiceImgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The extra key for delete mode; any non-empty value hides the delete icon.
     */
    private static final String DELETE_TYPE = "delete";


    private GestureImageView gIv;
    private ImageView iBtnDelete;
    Attachment attachment;

    public static void callMe(Context context, Attachment attachment) {
        Intent intent = new Intent(context, ServiceImgActivity.class);
        intent.putExtra(Attachment.class.getSimpleName(), attachment);
        // The "not_del" value makes callMe open a read-only viewer, and startActivity delivers no
        // result anyway.
        intent.putExtra(DELETE_TYPE, "not_del");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_img);

        iBtnDelete = (ImageView) findViewById(R.id.iv_delete);
        gIv = (GestureImageView) findViewById(R.id.giv_service);

        // The attachment must be present, because the next statement dereferences it; the extra
        // key is the class's simple name.
        attachment = (Attachment) getIntent().getSerializableExtra(Attachment.class.getSimpleName());

        String delType = getIntent().getStringExtra(DELETE_TYPE);

        // For example, an empty local URI and a set remote URI load the remote one.
        String url = TextUtils.isEmpty(attachment.getLocalUri()) ? attachment.getRemoteUri() : attachment.getLocalUri();
        Glide.with(this).load(url).into(new GlideDrawableImageViewTarget(gIv));

        if (TextUtils.isEmpty(delType)) {
            iBtnDelete.setOnClickListener(this);
        } else {
            iBtnDelete.setVisibility(View.GONE);
        }

        gIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_delete) {
            showDelDialog();
        } else if (id == R.id.giv_service) {
            finish();
        }
    }

    private void showDelDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("是否删除当前所选");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result carries the same attachment under the same key it arrived with, so
                // the caller can match it.
                Intent intent = new Intent();
                intent.putExtra(Attachment.class.getSimpleName(), attachment);
                ServiceImgActivity.this.setResult(Activity.RESULT_OK, intent);
                ServiceImgActivity.this.finish();
            }
        });
        // A null listener means cancel only dismisses the dialog.
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
    }
}
