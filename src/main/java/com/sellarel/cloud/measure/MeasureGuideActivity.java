/*
 * Shows a measurement guide as a full-screen web page under a custom action bar with a back
 * button. callMe puts the guide in the launching Intent. onCreate builds a LinearLayout holding a
 * CloudWebView, reads the guide back as an AbstractMeasureProxy and then builds the bar, whose
 * title comes from that proxy. onStart loads the proxy's guide URL, and onDestroy releases the web
 * view. Without the extra, the page opens with the layout's own title and loads nothing.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.base.controller.module.measure.MeasureGuide;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.profile.R;

/**
 * 测量引导的二级页面转接
 *
 */
public class MeasureGuideActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String KEY_GUIDE_PROXY = "key_guide_proxy";
    private CloudWebView webView;

    private AbstractMeasureProxy proxy;

    /**
     * Static entry point. onCreate casts the stored extra to AbstractMeasureProxy, so the
     * MeasureGuide passed here must be one or that cast throws.
     */
    public static void callMe(Context context, MeasureGuide measureGuide) {
        Intent intent = new Intent(context, MeasureGuideActivity.class);
        intent.putExtra(KEY_GUIDE_PROXY, measureGuide);
        context.startActivity(intent);
    }

    /**
     * init Actionbar
     */
    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        // proxy stays null when the Intent lacked the extra, and the title then keeps whatever the
        // inflated layout defines.
        if (proxy != null) {
            actionBarTitle.setText(proxy.getGuideTitle());
        }
        ImageButton actionBarLeft = (ImageButton) view.findViewById(R.id.actionbar_left);
        actionBarLeft.setImageResource(R.drawable.public_ic_back);
        // The back arrow is routed to onClick, which finishes this activity.
        actionBarLeft.setOnClickListener(this);

        ab.setCustomView(view, lp);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        /**this setting can remove the padding on both side*/
        if (null != ab.getCustomView() && null != ab.getCustomView().getParent()) {
            ((Toolbar) ab.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new CloudWebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        linearLayout.addView(webView);
        setContentView(linearLayout);


        // This read must come before initActionBar, which uses proxy for the title.
        if (getIntent() != null && getIntent().hasExtra(KEY_GUIDE_PROXY)) {
            proxy = (AbstractMeasureProxy) getIntent().getSerializableExtra(KEY_GUIDE_PROXY);
        }
        initActionBar();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back to the activity reloads the guide page.
        if (proxy != null) {
            webView.loadUrl(proxy.getGuideUrl());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view's resources once the activity goes away.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;

            default:
                break;
        }
    }

}
