/*
 * Holds the views of an activity_near_check_list layout: the included title bar, wrapped in an
 * ArchiveActionbarBinding, and the list's RecyclerView, which is taken from the array that
 * mapBindings fills. bind() accepts only a root tagged as that layout. No variables are bound, so
 * every ViewDataBinding callback is a no-op that reports nothing pending.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.sellarel.mcloud.kidney.R;

/**
 * Binding of activity_near_check_list: its title bar (actionBar), recyclerView; no variables.
 */
public class ActivityNearCheckListBinding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills; recycler_view goes to
     * slot 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.recycler_view, 1);
    }
    public final ArchiveActionbarBinding actionBar;
    public final RecyclerView recyclerView;

    public ActivityNearCheckListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 2 covers slots 0 and 1; the action bar is found directly by id, not through this
        // array.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
        this.actionBar = new ArchiveActionbarBinding(root.findViewById(R.id.action_bar));
        // Read from slot 1, matching the entry in sViewsWithIds; changing one means changing the
        // other.
        this.recyclerView = (RecyclerView) bindings[1];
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

    public static ActivityNearCheckListBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any root not tagged as activity_near_check_list, null included, throws here.
        if (!"layout/activity_near_check_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityNearCheckListBinding(bindingComponent, view);
    }
}
