/*
 * Shows one image from the "url" intent extra in a gesture-enabled view and closes when that view
 * is tapped. The image view is the only view given a click listener, so onClick handles only its
 * id.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sellarel.CloudImageLoader;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.image.GestureImageView;

public class PictureShowActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_show);


        GestureImageView imageView = (GestureImageView) findViewById(R.id.iv_smooth);
        imageView.setOnClickListener(this);
        // Both the extra's presence and a non-null value are checked; if either fails, the view
        // stays blank but can still be tapped to close.
        if (getIntent() != null && getIntent().hasExtra("url")) {
            String url = getIntent().getStringExtra("url");
            if (url != null) {
                CloudImageLoader.getInstance().displayImage(url, imageView);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_smooth:

                finish();
                break;
        }
    }
}
