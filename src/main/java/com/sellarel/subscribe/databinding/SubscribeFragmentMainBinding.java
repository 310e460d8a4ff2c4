/*
 * Wraps the main subscribe fragment layout, a LinearLayout root holding a RecyclerView, with no
 * data variables. It only hands the list view to the caller as rvListService. setVariable,
 * onFieldChange and executeBindings do no binding work, and the dirty flag exists just so
 * hasPendingBindings reports a pending pass until the first executeBindings runs.
 */
package com.sellarel.subscribe.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;

public class SubscribeFragmentMainBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The RecyclerView has no bound value, so it is located by id into slot 1.
        sViewsWithIds.put(R.id.rv_list_service, 1);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    public final android.support.v7.widget.RecyclerView rvListService;
    // dirty flag
    private long mDirtyFlags = -1;

    public SubscribeFragmentMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, and two slots: the root and the list.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rvListService = (android.support.v7.widget.RecyclerView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag. It is set at construction and cleared by the next
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
            // No variables exist here, so every id is rejected with false.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        // Only clears the flag, which ends the pending state reported by hasPendingBindings. No
        // view is changed.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): invalidateAll
    flag mapping end*/
    public static SubscribeFragmentMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeFragmentMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<SubscribeFragmentMainBinding>inflate(inflater, com.sellarel.mcloud.kidney.R.layout.subscribe_fragment_main, root, attachToRoot, bindingComponent);
    }
    public static SubscribeFragmentMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeFragmentMainBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then checked and bound by bind.
        return bind(inflater.inflate(com.sellarel.mcloud.kidney.R.layout.subscribe_fragment_main, null, false), bindingComponent);
    }
    public static SubscribeFragmentMainBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static SubscribeFragmentMainBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException for any view lacking this layout's root tag, showing the tag
        // it found.
        if (!"layout/subscribe_fragment_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SubscribeFragmentMainBinding(bindingComponent, view);
    }
}
