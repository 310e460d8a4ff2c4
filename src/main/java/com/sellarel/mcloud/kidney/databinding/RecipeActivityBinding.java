/*
 * Holds the views of an activity_recipe layout, which has no title bar: an empty-state view, a
 * ProgressBar and a CloudWebView, each taken from the array that mapBindings fills in the slots
 * set up in sViewsWithIds. bind() accepts only a root tagged as that layout. No variables are
 * bound, so every ViewDataBinding callback is a no-op.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.mcloud.kidney.R;

/**
 * Binding of activity_recipe: its empty hint, progress bar and web view; no variables.
 */
public class RecipeActivityBinding extends ViewDataBinding {

    /**
     * View id to array slot: empty_layout goes to 1, progress_bar to 2 and web_view to 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.empty_layout, 1);
        sViewsWithIds.put(R.id.progress_bar, 2);
        sViewsWithIds.put(R.id.web_view, 3);
    }
    public final View emptyLayout;
    public final ProgressBar progressBar;
    public final CloudWebView webView;

    public RecipeActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 4 must stay above the highest slot, 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, null, sViewsWithIds);
        // Kept as a plain View, so the empty layout may be any view type; the other two casts
        // require exact types.
        this.emptyLayout = (View) bindings[1];
        this.progressBar = (ProgressBar) bindings[2];
        this.webView = (CloudWebView) bindings[3];
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    public static RecipeActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any other tag, null included, throws before construction.
        if (!"layout/activity_recipe_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecipeActivityBinding(bindingComponent, view);
    }
}
