/*
 * Hosts a single fragment that fills the activity's content area. Callers pass the article
 * arguments through callMe, and onCreate hands the launching intent's extras to that fragment
 * unchanged.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows one recommended article (the bundle's "key_more_url") in CommonResultDetailMoreArticleFragment,
 * which brings its own toolbar.
 */
public class MoreArticlesActivity extends AppCompatActivity {

    public static void callMe(Context context, Bundle bundle) {
        // Every extra in bundle is copied onto the intent, so the fragment receives the same keys.
        context.startActivity(new Intent(context, MoreArticlesActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the earlier
        // fragment, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            Fragment fragment = new CommonResultDetailMoreArticleFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
