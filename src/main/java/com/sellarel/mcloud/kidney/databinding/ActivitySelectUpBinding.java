/*
 * Holds the views of the layout tagged activity_select_up_activity: the included title bar,
 * wrapped in an ArchiveActionbarBinding, plus a preview ImageView and a RecyclerView, both taken
 * from the array that mapBindings fills. bind() checks the root's layout tag first. No variables
 * are bound, so every ViewDataBinding callback is a no-op.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.mcloud.kidney.R;

/**
 * Binding of activity_select_up_activity: its title bar (actionBar), preview, recyclerView; no variables.
 */
public class ActivitySelectUpBinding extends ViewDataBinding {

    /**
     * View id to array slot: preview goes to slot 1 and recycler_view to slot 2.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.preview, 1);
        sViewsWithIds.put(R.id.recycler_view, 2);
    }
    public final ArchiveActionbarBinding actionBar;
    public final ImageView preview;
    public final RecyclerView recyclerView;

    public ActivitySelectUpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 3 must stay above the highest slot in sViewsWithIds, or reading bindings[2] would
        // go out of range.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, null, sViewsWithIds);
        this.actionBar = new ArchiveActionbarBinding(root.findViewById(R.id.action_bar));
        // Slots 1 and 2 here must match the entries in sViewsWithIds.
        this.preview = (ImageView) bindings[1];
        this.recyclerView = (RecyclerView) bindings[2];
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

    public static ActivitySelectUpBinding bind(View view, DataBindingComponent bindingComponent) {
        // The expected tag names the layout activity_select_up_activity, not the class name; a
        // mismatch or a null tag throws.
        if (!"layout/activity_select_up_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySelectUpBinding(bindingComponent, view);
    }
}
