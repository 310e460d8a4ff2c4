/*
 * Holds the views of an activity_add_karte_container layout, which here is only its included title
 * bar, wrapped in an ArchiveActionbarBinding and exposed as actionbar. bind() accepts only a root
 * tagged as that layout. No variables are bound, so each ViewDataBinding callback does nothing.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.sellarel.mcloud.kidney.R;

/**
 * Binding of activity_add_karte_container: its title bar (actionbar); no variables.
 */
public class AddKarteContainerBinding extends ViewDataBinding {

    public final ArchiveActionbarBinding actionbar;

    public AddKarteContainerBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observable local fields.
        super(bindingComponent, root, 0);
        this.actionbar = new ArchiveActionbarBinding(root.findViewById(R.id.action_bar));
        // Stores this binding on the root view so it can be found from that view later.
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

    public static AddKarteContainerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any other tag on the view, null included, throws before construction.
        if (!"layout/activity_add_karte_container_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AddKarteContainerBinding(bindingComponent, view);
    }
}
