/*
 * Holds the views of an activity_karte layout: the included title bar, wrapped in an
 * ArchiveActionbarBinding, and the add-record LinearLayout, which is taken from the array that
 * mapBindings fills. bind() accepts only a root tagged as that layout. No variables are bound, so
 * every ViewDataBinding callback is a no-op.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.sellarel.mcloud.kidney.R;

/**
 * Binding of activity_karte: its title bar (actionbar) and the add button llAddRecord; no variables.
 */
public class KarteActivityBinding extends ViewDataBinding {

    /**
     * View id to array slot: ll_add_record goes to slot 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ll_add_record, 1);
    }
    public final ArchiveActionbarBinding actionbar;
    public final LinearLayout llAddRecord;

    public KarteActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 2 covers slots 0 and 1; the title bar is found by id, not through this array.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
        this.actionbar = new ArchiveActionbarBinding(root.findViewById(R.id.action_bar));
        // Slot 1 here must match the entry in sViewsWithIds.
        this.llAddRecord = (LinearLayout) bindings[1];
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

    public static KarteActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any other tag, null included, throws before construction.
        if (!"layout/activity_karte_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new KarteActivityBinding(bindingComponent, view);
    }
}
