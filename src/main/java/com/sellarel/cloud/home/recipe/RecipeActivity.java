/*
 * Shows a recipe web page whose address comes from the launching intent's "recipe_url" extra,
 * under an action bar with a title and a back button. The hardware back key walks back through the
 * web view's history and closes the activity only when no history is left.
 */
package com.sellarel.cloud.home.recipe;

import android.databinding.DataBindingUtil;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.kidney.databinding.RecipeActivityBinding;
import com.sellarel.profile.R;

public class RecipeActivity extends BasePermissionActivity {
    RecipeActivityBinding binding;
    String recipeUrl;

    private void initActionBar() {
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        ImageButton leftButton = (ImageButton) findViewById(R.id.actionbar_left);

        title.setText("今日食谱");
        leftButton.setImageResource(R.drawable.public_ic_back);
        leftButton.setOnClickListener(new RecipeBackListener(this));
    }

    @Override
    protected void initUI() {
        super.initUI();
        // loadRecipe and goBackOrFinish reach every view through binding, so it must be set before
        // either of them runs.
        binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.kidney.R.layout.activity_recipe);
        initActionBar();
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        recipeUrl = getIntent().getStringExtra("recipe_url");
        // Without the extra nothing is loaded, and the layout stays as inflated.
        if (recipeUrl != null) {
            loadRecipe();
        }
    }

    public void loadRecipe() {
        binding.emptyLayout.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.webView.setProgressBar(binding.progressBar);
        binding.webView.setVisibility(View.VISIBLE);
        binding.webView.loadUrl(recipeUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed; other keys and other actions go to the
        // superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    goBackOrFinish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackOrFinish() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            finish();
        }
    }
}
