/*
 * Wraps the buy-service screen's root view and exposes its title bar, found by ActionbarViews, as
 * the toolbar field. No variables are declared, so invalidateAll and executeBindings do nothing,
 * hasPendingBindings stays false and setVariable turns down every id.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

/**
 * Binding of layout activity_service_buy: its views by id.
 */
public class ActivityServiceBuyBinding extends ViewDataBinding {

    public final ActionbarViews toolbar;

    public ActivityServiceBuyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The bar's views are looked up under this same root, so the bar's ids must be in this
        // layout or its fields end up null.
        toolbar = new ActionbarViews(root);
        setRootTag(root);
    }

    public static ActivityServiceBuyBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityServiceBuyBinding(bindingComponent, view);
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
}
