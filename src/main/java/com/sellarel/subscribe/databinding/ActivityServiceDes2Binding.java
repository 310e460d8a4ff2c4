/*
 * Exposes the service description screen's title bar as the toolbar field, built from the root
 * view by ActionbarViews. Because it declares no variables, every data binding override is a
 * no-op: nothing is ever pending and setVariable returns false for any id.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.subscribe.R;

/**
 * Binding of layout activity_service_des_2: its views by id.
 */
public class ActivityServiceDes2Binding extends ViewDataBinding {

    public final ActionbarViews toolbar;

    public ActivityServiceDes2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Shares the root with the rest of the layout, so the bar's ids are looked up in this
        // whole view tree.
        toolbar = new ActionbarViews(root);
        setRootTag(root);
    }

    public static ActivityServiceDes2Binding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityServiceDes2Binding(bindingComponent, view);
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
